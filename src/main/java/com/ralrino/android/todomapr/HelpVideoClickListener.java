package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class HelpVideoClickListener implements View.OnClickListener {
    final AddressQueryTask query;
    final SharedPreferences.Editor editor;
    final HelpDialog dialog;
    
    HelpVideoClickListener (AddressQueryTask query, SharedPreferences.Editor editor, HelpDialog dialog) {
        this.query = query;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (editor != null) { // clear count of failed queries
            editor.putInt("userFailsMyTasks", 0); //$NON-NLS-1$
            editor.commit();
        }
        dialog.dismiss();
        Intent intent = new Intent(query.activity, TodoMaprVideoHelp.class);
        // The "activity" extra carries "My Tasks" as the label of the calling screen.
        intent.putExtra("activity", "My Tasks"); //$NON-NLS-1$ //$NON-NLS-2$
        query.activity.startActivity(intent);
    }
}
