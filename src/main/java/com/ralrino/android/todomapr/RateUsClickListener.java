package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * This class provides the callback behavior for when the user chooses to rate the
 * application from the "Rate Us" dialog window. It takes the user to the marketplace
 * entry for rating the application.
 */
final class RateUsClickListener implements View.OnClickListener {
	
	final RateUsDialog dialog;
	final Context context;
	final SharedPreferences.Editor prefsEditor;
	
	/**
	 * @param dialog the dialog containing the clickable buttons
	 * @param prefsEditor the SharedPreferences editor used to store the flag
	 * that keeps this dialog from showing again
	 * @param context the application context
	 */
	RateUsClickListener(RateUsDialog dialog,
			SharedPreferences.Editor prefsEditor,
			Context context) {
		this.dialog = dialog;
		this.prefsEditor = prefsEditor;
		this.context = context;
	}
	
	/**
	 * Overrides the standard onClick method. Dismisses the dialog, saves a
	 * flag to not show this dialog again, and takes the user to the marketplace.
	 * 
	 * @see android.view.View.OnClickListener
	 */
	@Override
	public void onClick(View view){
		// Dismiss first so the dialog is gone when the user comes back from the market.
		dialog.dismiss();
		// The flag is stored and committed before the market intent starts. commit() writes
		// synchronously, so the flag stays saved even if the process ends while the user is away.
		prefsEditor.putBoolean("dontshowagainRateUs", true);
		prefsEditor.commit();
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.ralrino.android.todomapr")));
	}
}
