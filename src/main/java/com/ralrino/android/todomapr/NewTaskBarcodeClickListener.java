package com.ralrino.android.todomapr;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Barcode button of the new task screen: starts the barcode scanner app. Its result comes back to the
 * screen's onActivityResult as request 10 with the code in the "SCAN_RESULT" extra.
 */
class NewTaskBarcodeClickListener implements OnClickListener {
	final TodoMaprNewActivity activity;

	NewTaskBarcodeClickListener(TodoMaprNewActivity c) {
		activity=c;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 10);
	}
}
