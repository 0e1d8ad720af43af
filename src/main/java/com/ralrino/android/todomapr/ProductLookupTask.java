/*
 * Looks up the activity's scanResult on a worker thread through AppSettings.lookupProduct, then on
 * the UI thread closes the progress dialog and handles the reply. The reply is a pipe-separated
 * string: a status first, then a product name.
 */
package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.widget.Toast;

class ProductLookupTask extends AsyncTask<String, Void, String> {
	private final TodoMaprEditActivity activity;
	
	ProductLookupTask(TodoMaprEditActivity activity) {
		this.activity = activity;
	}
	
    /**
     * The varargs are ignored; the scanned value is read from the activity instead.
     */
    protected String doInBackground(String... blah) {
        return lookupInBackground(blah);
    }
	
    protected void onPostExecute(String response) {
    	showResult(response);
    }
	
    protected String lookupInBackground(String... blah) {
    	return AppSettings.lookupProduct(activity.scanResult);
    }
    
    protected void showResult(String response) {
		try {
			// Catching IllegalArgumentException lets the result still be shown when the dialog's
			// window has already gone.
			activity.progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			// Dialog is no longer attached; nothing to dismiss
		}
	
		// For example, "200|Milk" splits into status "200" and name "Milk"; any other status
		// counts as not found.
		String[] responseParts = response.split("\\|");
		
		if (responseParts[0].equals("200")) {
			if (activity.trackingEnabled) {
				com.a.a.e.a("Edit - Scan - Success");
			}
			// A name that is already a subtask of rowId is not added a second time; the user sees
			// a notice instead.
			if (!activity.database.hasSubtaskTitled(activity.rowId, responseParts[1])) {
				activity.addItemText(responseParts[1]);
				activity.refreshList();
				Toast.makeText(activity, responseParts[1] + " " + activity.getResources().getString(R.string.AddedToList), 
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.NewItemAlreadyInList),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.ProductNotFound), 
					Toast.LENGTH_SHORT).show();

			if (activity.trackingEnabled) {
				com.a.a.e.a("Edit - Scan - NotFound");
			}
		}			

		// Runs on every path, so the list is reloaded whatever the lookup returned.
		activity.refreshList();
	
   }
}
