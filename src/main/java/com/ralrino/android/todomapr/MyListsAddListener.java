package com.ralrino.android.todomapr;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * OnClickListener for the Add button
 *
 */
class MyListsAddListener implements OnClickListener {
	final TodoMaprMyListsActivity activity; // Reference to the parent activity
	
	MyListsAddListener(TodoMaprMyListsActivity c) {
		activity=c;
	}

	@Override
	public void onClick(View v) {
		// This takes the same path as pressing Enter in the Add field.
		activity.submitListName();
	}
}
