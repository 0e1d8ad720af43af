/*
 * Click handler that zeroes the stored trouble-failure count, closes the help dialog and then
 * opens the help forum page through a VIEW intent.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class TroubleForumListener implements View.OnClickListener {
  final Dashboard dashboard;
	final SharedPreferences.Editor editor;
	final HelpDialog dialog;
	
	TroubleForumListener(Dashboard dashboard, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.dashboard = dashboard;
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		
		// reset to zero until user runs into error again
		if (editor != null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		
    dialog.dismiss();
  	// view help forum
    Uri uri = Uri.parse("http://www.tasks.example/vanilla/categories/questions");
  	// The intent is started from the dashboard, so the viewing app opens above it; if no app can
  	// handle it, the platform throws ActivityNotFoundException.
  	dashboard.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
