/*
 * When tapped, sets the stored userFailsHavingTrouble value to 0 if an editor was supplied, closes
 * the help dialog, then opens a forum web page through an ACTION_VIEW intent started from the
 * activity.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class ForumLinkListener implements View.OnClickListener {
	private final TodoMaprNewActivity activity;
	private final SharedPreferences.Editor editor;
	private final HelpDialog dialog;
	
	ForumLinkListener(TodoMaprNewActivity activity, SharedPreferences.Editor editor, HelpDialog dialog) {
		this.activity = activity;
		this.editor = editor;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// The editor may be null; then only the stored value is left alone, and the dialog still
		// closes and the page still opens.
		if (editor != null) {
			editor.putInt("userFailsHavingTrouble", 0);
			editor.commit();
		}
		
			dialog.dismiss();
			
			Uri uri = Uri.parse("http://forum.example/vanilla/categories/questions");
		
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			
		}
}
