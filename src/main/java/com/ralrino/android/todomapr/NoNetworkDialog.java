/*
 * Dialog with no title that shows the no-network layout; it is its own click listener, so any view
 * given it as listener closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class NoNetworkDialog extends Dialog implements View.OnClickListener
{
	public NoNetworkDialog(Context context)
	{
		super(context);
		// Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.customdialog_nonetwork);
	}

	@Override
	public void onClick(View _v)
	{
		dismiss();
	}
}
