package com.ralrino.android.todomapr;

import android.view.View;

/**
 * closes the tips popup and then shows the tips again
 *
 */
class DismissPopupRefreshListener implements View.OnClickListener
{
	final Dashboard dashboard;

	DismissPopupRefreshListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	/**
	 * Dismisses first, so the old popup is gone before showTips displays the tips again.
	 */
	@Override
	public void onClick(View v)
	{
        dashboard.tipsDialog.dismiss();
		dashboard.showTips();
	}
}
