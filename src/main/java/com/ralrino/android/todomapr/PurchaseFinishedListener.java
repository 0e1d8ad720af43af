/*
 * Handles the end of an in-app purchase on the dashboard. A failure shows an error toast. A
 * completed remove-ads purchase is saved to preferences and hides the ad banner straight away.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralrino.android.todomapr.listeners.BillingResult;
import com.ralrino.android.todomapr.listeners.PurchaseInfo;
import com.ralrino.android.todomapr.listeners.PurchaseListener;

class PurchaseFinishedListener implements PurchaseListener {
    final Dashboard dashboard;

    PurchaseFinishedListener(final Dashboard dashboard){
        this.dashboard = dashboard;
    }

	@Override
	public void onPurchaseFinished(BillingResult result, PurchaseInfo info) {
		// Nothing happens when the dashboard has no billing helper.
		if(dashboard.billingHelper != null) {
			// A failure returns early; a successful purchase of any SKU other than removeads
			// changes nothing.
			if (result.isFailure()) {
				Log.v("tag", "Error purchasing: " + result);
				Toast.makeText(
					dashboard,
					dashboard.getResources().getString(R.string.error_purchasing),
					Toast.LENGTH_SHORT).show();
				return;
			}
			//this is the purchase code for remove ads
			else if (info.getSku().equals("todomapr.removeads")) {

				// The package name plus "_preferences" is the file that default shared preferences
				// use, so the flag is stored there.
				SharedPreferences userSettings = dashboard.getSharedPreferences(dashboard.getPackageName()+"_preferences",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = userSettings.edit();
				editor.putBoolean("removeads", true);
				editor.commit();
				//hide the ads that had previously been shown to the user
				dashboard.adView.setVisibility(View.GONE);
				dashboard.adsRemoved = true;
			}
		}
	}
}
