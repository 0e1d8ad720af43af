package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;

//open the MapTracker
class OpenMapTrackerListener implements View.OnClickListener 
{
	final Dashboard dashboard;

	OpenMapTrackerListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	/**
	 * Records the view only when analytics is enabled, then starts the map tracker from the
	 * clicked view's context.
	 */
	@Override
	public void onClick(View v)
	{
		//stats to count views of the map
		if (this.dashboard.analyticsEnabled)
		{
			com.a.a.e.a("Dashboard - View - MapTracker");	    		
		}
		
		//open the MapTracker
		Intent mapIntent = new Intent(v.getContext(), TodoMaprMapTracker.class);
		this.dashboard.startActivity(mapIntent);
	}
}
