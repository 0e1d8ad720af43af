/*
 * Handles the help dialog's opt-out link. It sets the flag that stops AddressQueryTask from
 * showing help again, removes the failure count and closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.view.View;

class DisableHelpClickListener implements View.OnClickListener {
    final AddressQueryTask query;
    final SharedPreferences.Editor editor;
    final HelpDialog dialog;
    
    DisableHelpClickListener (AddressQueryTask query, SharedPreferences.Editor editor, HelpDialog dialog) {
        this.query = query;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (editor != null) { // stop showing help and clear count of failed queries
            editor.putBoolean("dontshowagainHavingTrouble", true); //$NON-NLS-1$
            // Once the key is removed, later reads fall back to their default of 0.
            editor.remove("userFailsMyTasks"); //$NON-NLS-1$
            editor.commit();
        }
        dialog.dismiss();
    }
}
