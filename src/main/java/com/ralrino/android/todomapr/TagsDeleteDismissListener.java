/*
 * Closes the tag delete dialog without changing any tag, task or the tag field.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class TagsDeleteDismissListener implements View.OnClickListener {
	private DeleteTagDialog dialog;
	private TagsDeleteClickListener parent;
	TagsDeleteDismissListener(TagsDeleteClickListener parent, DeleteTagDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
