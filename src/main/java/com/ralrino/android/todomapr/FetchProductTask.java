/*
 * Looks up a scanned product off the UI thread and adds it to the current task's list. The
 * background step passes activity.scanResult to AppSettings.lookupProduct, ignoring the execute
 * arguments, and the reply is handled on the UI thread after the progress dialog closes.
 */
package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.widget.Toast;

class FetchProductTask extends AsyncTask {
	
	TodoMaprNewActivity activity;
	
	FetchProductTask(TodoMaprNewActivity activity) {
		this.activity = activity;
	}
	
    @Override
	protected Object doInBackground(Object[] params) {
    	return fetchProduct((String[]) params);
    }

    @Override
	protected void onPostExecute(Object result) {  
		showProductResult((String) result);
    }

	protected String fetchProduct(String... params) {

		return AppSettings.lookupProduct(activity.scanResult);

	}
	
    protected void showProductResult(String result) {
        	
    	try {
    		activity.progressDialog.dismiss();
    	} catch (IllegalArgumentException e) {
    		
    	}

		// Split takes a regex, so the pipe is escaped; "200|Milk" gives action[0] "200" and item
		// name "Milk", and a 200 reply must carry that second field.
		String[] action = result.split("\\|");
		
		if (action[0].equals("200")) {
			// A name already in the task's list is not added twice.
			if(!activity.database.hasSubtaskTitled(activity.rowId, action[1])) {
				activity.addItem(action[1]);
				activity.refreshCursor();
				Toast.makeText(activity, action[1] + activity.getResources().getString(R.string.AddedToList), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.NewItemAlreadyInList), Toast.LENGTH_SHORT).show();
			}
			
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.ProductNotFound), Toast.LENGTH_SHORT).show();
		}
		
		activity.refreshCursor();
    	
    }
}
