/*
 * Shows the customdialog_havingtrouble layout as a dialog without a title bar that closes itself
 * when clicked.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class HelpDialog extends Dialog implements
        android.view.View.OnClickListener {

	public HelpDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog_havingtrouble);
	}

	@Override
	public void onClick(View v) {
		 dismiss();
	}
}
