/*
 * Runs the new-point activity's address lookup on a background thread and reports the outcome on
 * the UI thread. findPlace returns -1 when lookupPending is set, and otherwise returns the value
 * of lookupAddress. showLookupResult closes the progress dialog and, on -1, shows a not-found
 * toast.
 */
package com.ralrino.android.todomapr;

import android.os.AsyncTask;
import android.widget.Toast;

class NewPointPlacesLookupTask extends AsyncTask<String, Void, Integer> {
	
	final TodoMaprNewPointActivity activity;
	
	NewPointPlacesLookupTask(TodoMaprNewPointActivity activity) {
		this.activity=activity;
	}

  @Override protected Integer doInBackground(String... println) {
      return findPlace(println); 
  }
  
  // onPostExecute displays the results of the AsyncTask.
  @Override
  protected void  onPostExecute (Integer result) {
	  showLookupResult (result);
  }

protected Integer findPlace(String... strings) {
  
  	// Attaching the cancel listener here lets a cancel of the progress dialog set lookupPending.
  	activity.progressDialog.setOnCancelListener(new LookupCancelListener(this));
  	
  	if (activity.lookupPending)
  		return -1;
  	else { 
  		return(activity.lookupAddress());
  		}
   	 }
	  
protected void showLookupResult(Integer result) {
   	
  	// Dismiss can throw IllegalArgumentException if the dialog's window is no longer attached;
  	// that case is ignored so the result handling still runs.
  	try {
	    activity. progressDialog.dismiss();
	    }
      catch (IllegalArgumentException e) {/* do nothing*/
	    	}
  	
	if (result==-1) {
		Toast.makeText(activity, activity.getResources().getString(R.string.DestNotFound), 
				Toast.LENGTH_SHORT).show();
		activity.map.b();
	}
	// Runs for every result, found or not, when analyticsEnabled is set.
	if (activity.analyticsEnabled) { com.a.a.e.a("PlacesAPI - Query - PlacesLookup"); }
   	 }


  }
