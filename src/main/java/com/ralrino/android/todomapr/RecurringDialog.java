/*
 * A dialog with no title that shows the customdialog_recurring layout; as its own click listener
 * it closes itself, while RecurrenceDialogListener wires the layout's views to other listeners.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class RecurringDialog extends Dialog implements View.OnClickListener {

	    public RecurringDialog(Context context) {
	        super(context);

	        // No dialog title
	        requestWindowFeature(Window.FEATURE_NO_TITLE);	        
	        // Comes after the window feature request, which Android requires to be made before
	        // content is set.
	        setContentView(R.layout.customdialog_recurring);
	    }
	
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
