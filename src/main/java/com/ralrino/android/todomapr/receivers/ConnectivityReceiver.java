package com.ralrino.android.todomapr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrino.android.todomapr.listener.DashboardListener;

/**
 * Registered by Dashboard for CONNECTIVITY_CHANGE; passes each change to the listener, which
 * refreshes Dashboard's status notification.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private DashboardListener listener;

	public ConnectivityReceiver() {
	}

	public void setListener(DashboardListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onConnectivityChanged();
		}
	}
}
