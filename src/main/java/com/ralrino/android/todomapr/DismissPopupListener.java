/*
 * Click handler that dismisses the dashboard's tipsDialog, read when the click happens rather than
 * captured when the listener is built.
 */
package com.ralrino.android.todomapr;

import android.view.View;

/**
 * just closes the tips popup dialog
 *
 */
class DismissPopupListener implements View.OnClickListener
{
	final Dashboard dashboard;

	DismissPopupListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	@Override
	public void onClick(View v)
	{
        dashboard.tipsDialog.dismiss();
	}
}
