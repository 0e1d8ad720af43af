/*
 * Title-less dialog with the customdialog_snooze layout that dismisses itself when used as a
 * view's click listener.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class SnoozeDialog extends Dialog implements
android.view.View.OnClickListener {

	public SnoozeDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android requires window features to be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog_snooze);
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}
}
