/*
 * A title-less dialog showing the customdialog_deletetag layout, which dismisses itself when any
 * view it listens to is clicked.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class DeleteTagDialog extends Dialog implements
		android.view.View.OnClickListener {

	public DeleteTagDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog_deletetag);
	}

	@Override
	public void onClick(View arg0) {
		dismiss();
	}
}
