package com.ralrino.android.todomapr;

import android.util.Log;
import com.ralrino.android.todomapr.listeners.BillingListener;
import com.ralrino.android.todomapr.listeners.BillingResult;

/* Called when the in-app billing setup has finished
 * 
 * @see com.ralrino.android.todomapr.listeners.BillingListener#onSetupFinished(com.ralrino.android.todomapr.listeners.BillingResult)
 */
class BillingSetupListener implements BillingListener
{
	final Dashboard dashboard;
	
	BillingSetupListener(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
    /**
     * A failed setup is only logged and returns early. A null billingHelper means the dashboard
     * released billing before this callback ran, so nothing more happens.
     */
    @Override
    public void onSetupFinished(BillingResult result) 
    {
        if (!result.isSuccess()) 
        {
            // Oh noes, there was a problem.
        	Log.v("tag", "Problem setting up In-app Billing: " + result);
            return;
        }
        // Have we been disposed of in the meantime? If so, quit.
        if (dashboard.billingHelper == null) return;
    }
}
