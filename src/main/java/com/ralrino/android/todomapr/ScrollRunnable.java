package com.ralrino.android.todomapr;

import android.view.View;

class ScrollRunnable implements Runnable {
	private final TodoMaprEditProximityActivity activity;
	
	ScrollRunnable(TodoMaprEditProximityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Scroll to the top of the ScrollView.
		activity.scrollView.fullScroll(View.FOCUS_UP);			
	}
}
