/*
 * Click handler that only dismisses the NoNetworkDialog passed to its constructor, with no task
 * stored and nothing else changed.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DismissSecondDialogListener implements View.OnClickListener
{
	final Dashboard dashboard;
	final NoNetworkDialog dialog;

	DismissSecondDialogListener(Dashboard dashboard, NoNetworkDialog dialog)
	{
		this.dashboard = dashboard;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		this.dialog.dismiss();
	}
}
