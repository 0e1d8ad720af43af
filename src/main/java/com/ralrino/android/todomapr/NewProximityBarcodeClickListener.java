package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Barcode button of the new proximity task screen: starts the barcode scanner app. Its result comes back to the
 * screen's onActivityResult as request 10 with the code in the "SCAN_RESULT" extra.
 */
class NewProximityBarcodeClickListener implements OnClickListener {
	final TodoMaprNewProximityActivity activity;

	NewProximityBarcodeClickListener(TodoMaprNewProximityActivity c) {
		activity=c;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 10);
	}
}
