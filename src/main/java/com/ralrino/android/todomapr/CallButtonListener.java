/*
 * Handles a tap on the call button of a place dialog by taking the place's phone field, stripping
 * its formatting and opening the dialer only when ten or more digits remain. An invalid number or
 * a dial failure shows a short toast instead, and each outcome records an event when statistics
 * are enabled.
 */
package com.ralrino.android.todomapr;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CallButtonListener implements View.OnClickListener {
	
	final PlaceLookupTask task;
	
	CallButtonListener(PlaceLookupTask task) {
		this.task = task;
	}
	
	public void onClick(View v) {
		Intent callIntent;
		String phone = AppSettings
				.stripPhoneFormatting(task.overlay.resultParts[2]);

		// matches() tests the whole string, so any non-digit character left after stripping fails,
		// and "5551234567" passes while a nine-digit number does not.
		Pattern r = Pattern.compile("\\d{10,}");			
		Matcher m = r.matcher(phone);
		
		if (m.matches()) {
			try {
				if (task.overlay.isStatsEnabled()) {
					com.a.a.e.a("LocationsMap - Call - Success");
				}
				
				callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + phone));
				LocationsMapViewActivity.appContext.startActivity(callIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(LocationsMapViewActivity.appContext, 
						LocationsMapViewActivity.appContext.getResources()
								.getString(R.string.CallFailed),
						Toast.LENGTH_SHORT)
						.show();
				
				if (task.overlay.isStatsEnabled()) {
					com.a.a.e.a("LocationsMap - Call - Failed");
				}
			}
		} else {
			Toast.makeText(LocationsMapViewActivity.appContext, 
					LocationsMapViewActivity.appContext.getResources()
							.getString(R.string.NoValidNumber),
					Toast.LENGTH_SHORT)
					.show();
			
			if (task.overlay.isStatsEnabled()) {
				com.a.a.e.a("LocationsMap - Call - Invalid");
			}
		}
	}
}
