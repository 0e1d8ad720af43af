package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * An AsycnTask thread to look up a scanned barcode
 *
 */
class ScanProductTask extends AsyncTask {
	final TodoMaprEditProximityActivity activity; // Reference to the parent activity

	ScanProductTask(TodoMaprEditProximityActivity c) {
		activity=c;
	}

	/**
	 * This runs off the UI thread. The params are ignored and the barcode is read from
	 * activity.scanResult.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return fetchProduct((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}
	
	/*
	 * Look up the scanned barcode
	 */
    protected String fetchProduct(String...strings) {
    	return AppSettings.lookupProduct(activity.scanResult);
    }
    
    /*
     * The result that came back from the lookup
     */
    protected void handleResult(String result) {
	// dismiss can throw IllegalArgumentException once the dialog is no longer attached to a
	// window. The exception is ignored so the lookup result is still handled.
	try {
		activity.progressDialog.dismiss();
	} catch (IllegalArgumentException e) {
		// No-op
	}

	//	String result: response code | product title
    	String[] results = result.split("\\|");
    	
    	// A 200 response code means the product was found
    	if (results[0].equals("200")) {
    	    if (activity.analyticsEnabled) { com.a.a.e.a("Edit - Scan - Success"); }
    	    // For a result such as "200|Milk", results[1] is "Milk". A title that is already on
    	    // this task only shows a toast.
    	    if (!activity.database.hasSubtaskTitled(activity.rowId, results[1])) {
			activity.addItem(results[1]);
			activity.refreshCursor();
			Toast.makeText(activity, results[1]+" "+activity.getResources().getString(R.string.AddedToList), Toast.LENGTH_SHORT).show();
    	    } else {
    		Toast.makeText(activity, activity.getResources().getString(R.string.NewItemAlreadyInList), Toast.LENGTH_SHORT).show();
    	    }
    	} else {
    		Toast.makeText(activity, activity.getResources().getString(R.string.ProductNotFound), Toast.LENGTH_SHORT).show();
    	    if (activity.analyticsEnabled) { com.a.a.e.a("Edit - Scan - NotFound"); }
    	}
    	
		activity.refreshCursor();
	}
}
