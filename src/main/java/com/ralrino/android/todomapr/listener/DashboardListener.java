package com.ralrino.android.todomapr.listener;

/**
 * Told when the network connectivity has changed.
 */
public interface DashboardListener {
	void onConnectivityChanged();
}
