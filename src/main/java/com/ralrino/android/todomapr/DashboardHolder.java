package com.ralrino.android.todomapr;

import com.ralrino.android.todomapr.listener.DashboardListener;

// Holds a reference to the Dashboard it listens for.
class DashboardHolder
	implements DashboardListener
{
	/**
	 * Keeps the given Dashboard in a final field set only here.
	 */
	DashboardHolder(Dashboard basicDashboard)
	{
		dashboard = basicDashboard;
	}

	final Dashboard dashboard;

	@Override
	public void onConnectivityChanged()
	{
		dashboard.updateNotification();
	}
}
