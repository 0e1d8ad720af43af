/*
 * A dialog without a title that only shows the US/metric tips layout.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class UsMetricTipsDialog extends Dialog {
	public UsMetricTipsDialog(Context context) {
        super(context);
        // The no-title feature request has to come before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.tips_usmetric);

    }
}
