/*
 * Handles the call button in a map place dialog. It takes the phone number from element 1 of the
 * parsed title parts and opens the dialer with it only if it passes a digit check.
 */
package com.ralrino.android.todomapr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.regex.Pattern;

class CallClickListener implements View.OnClickListener {
	final PlacesOverlay owner;
	final String[] numberParts;
	final boolean analyticsEnabled;
	
	CallClickListener (PlacesOverlay owner, String[] numberParts, boolean analyticsEnabled) {
		this.owner = owner;
		this.numberParts = numberParts;
		this.analyticsEnabled = analyticsEnabled;
	}
	
	@Override
	public void onClick(View v) {
		String destNum = AppSettings.stripPhoneFormatting(numberParts[1]);
		// After stripPhoneFormatting, the whole string must be ten or more digits: "5550100199"
		// passes, while "5550100" or anything with a non-digit left fails.
		boolean validNumber = Pattern.compile("\\d{10,}").matcher(
				destNum).matches();
		Intent intent = null;

		if (validNumber) {
			try {
				if (analyticsEnabled)
					com.a.a.e.a("MapProximity - Call - Success");

				// ACTION_DIAL fills in the dialer rather than placing the call; if no activity
				// handles it, the CallFailed toast is shown.
				intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + destNum));
				owner.context.startActivity(intent);
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(
						owner.context,
						owner.context.getResources().getString(
								R.string.CallFailed),
						Toast.LENGTH_SHORT).show();
				if (analyticsEnabled)
					com.a.a.e.a("MapProximity - Call - Failed");
			}
		} else {
			Toast.makeText(
					owner.context,
					owner.context.getResources().getString(
							R.string.NoValidNumber),
					Toast.LENGTH_SHORT).show();
			if (analyticsEnabled)
				com.a.a.e.a("MapProximity - Call - Invalid");
		}
	}
}
