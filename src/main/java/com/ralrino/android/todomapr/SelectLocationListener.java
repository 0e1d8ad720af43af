/*
 * Returns the looked-up place to the calling activity by putting its five pipe-separated parts
 * into the result intent (name, address, phone, latitude, longitude). It then dismisses the dialog
 * and finishes the map activity with RESULT_OK.
 */
package com.ralrino.android.todomapr;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class SelectLocationListener implements View.OnClickListener {
	
	final PlaceLookupTask task;
	
	SelectLocationListener(PlaceLookupTask task) {
		this.task = task;
	}
	
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("name", task.overlay.resultParts[0]);
		data.putExtra("vicinity", task.overlay.resultParts[1].replaceAll(", United.*", ""));
		data.putExtra("phone", task.overlay.resultParts[2]);
		data.putExtra("lat", task.overlay.resultParts[3]);
		data.putExtra("lng", task.overlay.resultParts[4]);
		
		((Activity) LocationsMapViewActivity.appContext).setResult(Activity.RESULT_OK, data);
		task.overlay.resultDialog.dismiss();
		((Activity) LocationsMapViewActivity.appContext).finish();
	}
}
