package com.ralrino.android.todomapr;

import android.util.Log;
import com.ralrino.android.todomapr.listeners.BillingListener;
import com.ralrino.android.todomapr.listeners.BillingResult;

// Callback for when the in-app billing setup has finished
class BillingCheckListener implements BillingListener
{
	final Dashboard dashboard;
	
	BillingCheckListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
    /**
     * Same checks as BillingSetupListener: a failure is logged and returns early, and a null
     * billingHelper also ends the callback.
     */
    @Override
    public void onSetupFinished(BillingResult result) 
    {
        if (!result.isSuccess()) 
        {
            // Oh noes, there was a problem.
        	Log.v("tag", "Problem setting up In-app Billing: " + result);
            return; //don't do anything else
        }
        // Have we been disposed of in the meantime? If so, quit.
        if (dashboard.billingHelper == null) return;
    }
}
