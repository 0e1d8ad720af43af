package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;

// open the MyTasks screen
class OpenMyTasksListener implements View.OnClickListener 
{
	final Dashboard dashboard;

	OpenMyTasksListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	/**
	 * Records the view only when analytics is enabled, then opens the tasks screen from the
	 * clicked view's context.
	 */
	@Override
	public void onClick(View v)
	{
		//stats to count view of MyTasks
		if (this.dashboard.analyticsEnabled)
		{
			com.a.a.e.a("Dashboard - View - MyTasks");	    		
		}
		
		//open the MyTasks activity
		Intent intent = new Intent(v.getContext(), TodoMaprMyTasksActivity.class);
		this.dashboard.startActivity(intent);
	}
}
