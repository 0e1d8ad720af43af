/*
 * Click handler that only dismisses the ConfirmDialog given at construction, leaving the dashboard
 * and any other dialog untouched.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class DismissFirstDialogListener implements View.OnClickListener
{
	final Dashboard dashboard;
	final ConfirmDialog dialog;

	DismissFirstDialogListener(Dashboard dashboard, ConfirmDialog dialog)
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
