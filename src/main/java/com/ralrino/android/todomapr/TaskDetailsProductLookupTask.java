/*
 * Looks up a scanned barcode off the UI thread. doInBackground passes details.scanResult to
 * AppSettings.lookupProduct. onPostExecute then parses the "status|name" reply on the UI thread
 * and adds the product as a new list item, unless an item with that title already exists.
 */
package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.widget.Toast;

class TaskDetailsProductLookupTask extends AsyncTask {
	
	TaskDetailsProductLookupTask(TodoMaprTaskDetails act) {
        // constructor
		details = act;
    }
	
	final TodoMaprTaskDetails details;

	protected Object doInBackground(Object... args) {
		return lookupBarcode((String[]) args);
    }
	
	protected void onPostExecute(Object result) {
		showLookupResult((String) result);
    }
	
	/**
	 * The arguments are ignored, and the barcode is read from details.scanResult.
	 */
	protected String lookupBarcode(String... args) {
		return AppSettings.lookupProduct(details.scanResult);
     } 

    protected void showLookupResult(String result) {
      	// dismiss can throw IllegalArgumentException if the dialog's window is already gone. The
      	// exception is ignored so that the result is still handled.
      	try {
    		details.progressDialog.dismiss();
    		} 
    	catch (IllegalArgumentException e) {}
                    		
		// split result string into status|product name
		String[] resultParse = result.split("\\|");
		if (resultParse[0].equals("200")) { // product found
			if (details.analyticsEnabled) {
				com.analytics.tracking.EventTracker.logEvent("TaskDetails - Scan - Success");
			}
			String newTitle = resultParse[1];
			if (!(details.database.hasSubtaskTitled(details.rowId,newTitle))) {
				details.addItem(newTitle);
				details.refreshList();
				Toast.makeText(details, newTitle+details.getResources().getString(R.string.AddedToList), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(details, details.getResources().getString(R.string.NewItemAlreadyInList), Toast.LENGTH_SHORT).show();
			}
		} else { // not found
			if (details.analyticsEnabled) {
				com.analytics.tracking.EventTracker.logEvent("TaskDetails - Scan - NotFound");
			}
			Toast.makeText(details, details.getResources().getString(R.string.ProductNotFound), Toast.LENGTH_SHORT).show();
		}
		details.refreshList();
     }
}
