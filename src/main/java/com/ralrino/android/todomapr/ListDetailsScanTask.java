package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * An AsycnTask thread to look up a scanned barcode
 *
 */
class ListDetailsScanTask extends AsyncTask {
    final TodoMaprListDetails details; // Reference to the parent activity

    ListDetailsScanTask(TodoMaprListDetails c) {
	details=c;
    }

    /**
     * This runs off the UI thread. The params are ignored and the barcode is read from
     * details.scanResult.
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
	return AppSettings.lookupProduct(details.scanResult);
    }
    
    /*
     * The result that came back from the lookup
     */
    protected void handleResult(String result) {
	// dismiss can throw IllegalArgumentException once the dialog has left its window. It is
	// ignored so the result is still handled.
	try {
		details.progressDialog.dismiss();
	} catch (IllegalArgumentException e) {
		// No-op
	}

	//	String result: response code | product title
    	String[] results = result.split("\\|");
    	
    	// A 200 response code means the product was found
    	if (results[0].equals("200")) {
    	    if (details.analyticsEnabled) { com.a.a.e.a("ListDetails - Scan - Success"); }
    	    // For example, "200|Milk" adds "Milk" to details.listId, but only if no item with that
    	    // title is already there.
    	    if (!details.database.hasTodoListTitle(details.listId, results[1])) {
    	    	details.database.insertTodoList(details.listId, results[1]);
    	    	details.refreshCursor();
    	    	Toast.makeText(details, results[1]+details.getResources().getString(R.string.AddedToList), Toast.LENGTH_SHORT).show();
    	    } else {
    		Toast.makeText(details, "Item already exists in list.", Toast.LENGTH_SHORT).show();
    	    }
    	} else {
    		Toast.makeText(details, details.getResources().getString(R.string.ProductNotFound), Toast.LENGTH_SHORT).show();
    	    if (details.analyticsEnabled) { com.a.a.e.a("ListDetails - Scan - NotFound"); }
    	}
    	
    	details.refreshCursor();
	}
}
