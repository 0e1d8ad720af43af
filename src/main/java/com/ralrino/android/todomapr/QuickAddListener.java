/*
 * Click handler that hands straight to the dashboard's onQuickAdd, the same call
 * QuickAddKeyListener makes on Enter.
 */
package com.ralrino.android.todomapr;

import android.view.View;

//quick add a task
class QuickAddListener implements View.OnClickListener 
{
	final Dashboard dashboard;

	QuickAddListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	@Override
	public void onClick(View v)
	{
		dashboard.onQuickAdd();
	}
}
