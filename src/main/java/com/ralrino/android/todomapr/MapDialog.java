/*
 * A dialog with no title bar that shows the map view layout and closes itself when any view it is
 * set on as listener is clicked.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Shows a map view in a separate dialog
 *
 */
public class MapDialog extends Dialog implements View.OnClickListener {

	public MapDialog(Context context) {
		super(context);
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog_mapview);
	}

	@Override
	public void onClick(View v) {
		MapDialog.this.dismiss();
	}
}
