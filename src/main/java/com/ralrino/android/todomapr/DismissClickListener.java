package com.ralrino.android.todomapr;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Dialog listener for the Dismiss button of the tag alarm dialog
 *
 */
class DismissClickListener implements OnClickListener {
	final EditProximitySaveListener owner;
	final DeleteTagDialog dialog;
	
	DismissClickListener(EditProximitySaveListener c, DeleteTagDialog d) {
		owner=c;
		dialog=d;
	}

	/**
	 * "Dismiss" button clicked.  Dismiss the dialog with no other action
	 */
	@Override
	public void onClick(View v) {
		// Unlike the other two buttons, this leaves the tag text in the field, so it can still be
		// edited.
		dialog.dismiss();
	}
}
