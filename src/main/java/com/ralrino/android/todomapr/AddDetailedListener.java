/*
 * Opens the clicked view's context menu on click; when the dashboard's analyticsEnabled flag is
 * set it first calls com.a.a.e.a with a label.
 */
package com.ralrino.android.todomapr;

import android.view.View;

//add a detailed task
class AddDetailedListener implements View.OnClickListener 
{
	final Dashboard dashboard;

	AddDetailedListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	@Override
	public void onClick(View v)
	{
		if (this.dashboard.analyticsEnabled)
		{
			com.a.a.e.a("Dashboard - Add - AddDetailed");
		}
		
		v.showContextMenu();
	}
}
