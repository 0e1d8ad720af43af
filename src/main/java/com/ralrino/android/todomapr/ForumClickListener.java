/*
 * Handles the forum choice in the help dialog: it resets the stored trouble counter, closes the
 * dialog and opens the questions forum page in an app that handles web links.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class ForumClickListener implements View.OnClickListener {
    final Dashboard dashboard;
    /**
     * Null means no preferences editor is open, so the counter reset is skipped.
     */
    final SharedPreferences.Editor editor;
    final HelpDialog dialog;

    ForumClickListener(final Dashboard dashboard, final SharedPreferences.Editor editor, final HelpDialog dialog){
        this.dashboard = dashboard;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Perform action on click

        // if we've got an editor open, reset the help launch count
        if(editor != null) {
            editor.putInt("userFailsHavingTrouble", 0);
            editor.commit();
        }
        dialog.dismiss();

        Uri uri = Uri.parse("http://www.tasks-forum.example/vanilla/categories/questions");
        // The system resolves ACTION_VIEW with an http URI to an app that can show web pages.
        Intent launcher = new Intent(Intent.ACTION_VIEW, uri);
        dashboard.startActivity(launcher);

    }
}
