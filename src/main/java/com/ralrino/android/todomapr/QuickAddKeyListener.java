package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

//quick add a task by pressing the Enter soft keyboard button
class QuickAddKeyListener implements View.OnKeyListener 
{
	final Dashboard dashboard;

	QuickAddKeyListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	/**
	 * Reacts only to Enter key-down and returns true to consume it. The key-up and all other keys
	 * return false and pass on.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean isConsumed = false;
		
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) 
	    {
			if (dashboard.analyticsEnabled)
			{
				com.a.a.e.a("Dashboard - Add - QuickAdd");
			}
			dashboard.onQuickAdd();
			
	        //consume the key events
	        isConsumed = true;
	    }
	    
	    return isConsumed;
	}
}
