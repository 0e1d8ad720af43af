package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;

// open the MyLists screen
class OpenMyListsListener implements View.OnClickListener 
{
	final Dashboard dashboard;

	OpenMyListsListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	/**
	 * Records the view only when analytics is enabled, then opens the lists screen from the
	 * clicked view's context.
	 */
	@Override
	public void onClick(View v)
	{
		//stats to count view of MyLists
		if (this.dashboard.analyticsEnabled)
		{
			com.a.a.e.a("Dashboard - View - MyLists");	    		
		}
		
		//open the MyLists activity
		Intent intent = new Intent(v.getContext(), TodoMaprMyListsActivity.class);
		this.dashboard.startActivity(intent);
	}
}
