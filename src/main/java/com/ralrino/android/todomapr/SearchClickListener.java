package com.ralrino.android.todomapr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Handles the search dialog's confirm button by storing the term and starting SearchResultsTask.
 */
class SearchClickListener implements DialogInterface.OnClickListener {

	private final MapViewActivitySearchAlongRoute activity;
	private final EditText input;

	SearchClickListener(MapViewActivitySearchAlongRoute activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	/**
	 * Spaces in the term become '+' for the query, and the progress message shows the term in that
	 * form. The progress dialog is indeterminate and cannot be cancelled; SearchResultsTask
	 * dismisses it.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// get the text entered in the textbox
		activity.searchTerm = input.getText().toString().replace(" ", "+");

		// show a progress dialog while the search is being conducted
		activity.progressDialog = ProgressDialog.show(activity,
				activity.getResources().getString(R.string.SearchAlongRoute),
				activity.getResources().getString(R.string.SearchingFor,
						activity.searchTerm), true, false);

		// Find the search results
		SearchResultsTask findResults = new SearchResultsTask(activity);
		findResults.execute(new String[0]);
	}

}
