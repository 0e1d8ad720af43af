/*
 * Looks up the activity's barcode through AppSettings.lookupProduct off the UI thread, then adds
 * the found product name as an item. The result is a pipe-separated string whose first field is a
 * status and whose second is the name; only status 200 leads to an add.
 */
package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.widget.Toast;

class NewProximityProductLookupTask extends AsyncTask<String, Void, String> {

	final TodoMaprNewProximityActivity activity;
	
	NewProximityProductLookupTask(TodoMaprNewProximityActivity activity) {
		this.activity=activity;
	}

	@Override protected String doInBackground(String... println) {
	    return fetchProduct(println);
	  }

    @Override
    protected void  onPostExecute (String result) {
   	  showProductResult (result);
    }

    protected String fetchProduct(String... strings) {
    	return (AppSettings.lookupProduct(activity.barcode));
    }

    protected void showProductResult(String result) {
    	try {
	      activity. progressDialog.dismiss();
		  }
        catch (IllegalArgumentException e) {/* do nothing*/
	    	}
    	
 		// The pipe is escaped because split takes a regular expression; for example "200|Milk"
 		// gives ["200", "Milk"].
 		String[] productString = result.split("\\|");
 		
 		if (productString[0].equals("200")) {
 			// The name is checked against the current task's subtasks, so a name already there is
 			// not added again.
 			if (!activity.database.hasSubtaskTitled(activity.taskRowId, productString[1])) {
 		 			activity.addItem(productString[1]);
 		 			activity.refreshTaskCursor();
           	  		Toast.makeText(activity, productString[1]+activity.getResources().getString(R.string.AddedToList), Toast.LENGTH_SHORT).show();
 				}
 				// item is already in list
				else {
 				Toast.makeText(activity, activity.getResources().getString(R.string.NewItemAlreadyInList), Toast.LENGTH_SHORT).show();
 				}
 			}
 		else {
 			Toast.makeText(activity, activity.getResources().getString(R.string.ProductNotFound), Toast.LENGTH_SHORT).show();
 		}
   	 // Refreshes on every outcome, so the list is reloaded even when nothing was added.
   	 activity.refreshTaskCursor();
   	 }
}
