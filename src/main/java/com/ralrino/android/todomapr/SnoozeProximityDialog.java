/*
 * A dialog without a title that shows the snooze-proximity layout. It is its own click listener
 * and closes itself on any click it receives.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class SnoozeProximityDialog extends Dialog
implements android.view.View.OnClickListener {
	public SnoozeProximityDialog(Context context) {
        super(context);
    	// The no-title feature must be requested before setContentView, or Android throws.
    	super.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.customdialog_snoozeproximity);
    }
	
	@Override
	public void onClick(View view)
	{
		// dismiss this dialog when the user presses the OK button
		dismiss();
	}
}
