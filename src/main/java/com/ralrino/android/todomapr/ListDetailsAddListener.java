package com.ralrino.android.todomapr;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * OnClickListener for the Add button
 *
 */
class ListDetailsAddListener implements OnClickListener {
    final TodoMaprListDetails details; // Reference to the parent activity
    
    ListDetailsAddListener(TodoMaprListDetails c) {
	details=c;
    }

    @Override
    public void onClick(View v) {
	// This takes the same path as pressing Enter in the Add field.
	details.addItem();
    }
}
