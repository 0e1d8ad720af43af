/*
 * Button handler that adds the entered item through details.addEnteredItem, the same call
 * TaskDetailsKeyListener makes on Enter.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class ScanClickListener implements android.view.View.OnClickListener {

	ScanClickListener(TodoMaprTaskDetails detailsAct) {
        // constructor

		details = detailsAct;
    }

	final TodoMaprTaskDetails details;
	
	public void onClick(View v) {
    	details.addEnteredItem();
    }

};
