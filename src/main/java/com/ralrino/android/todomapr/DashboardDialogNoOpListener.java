package com.ralrino.android.todomapr;

import android.content.DialogInterface;

/**
 * dialog button listener that does nothing when clicked
 *
 */
class DashboardDialogNoOpListener implements DialogInterface.OnClickListener
{
	final Dashboard dashboard;

	DashboardDialogNoOpListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	/**
	 * Left empty so the button only closes the dialog; the dashboard field is never read in this
	 * class.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
