package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class DashboardVideoHelpClickListener implements View.OnClickListener {
    final Dashboard dashboard;
    /**
     * When this is null, the stored counter is left unchanged.
     */
    final SharedPreferences.Editor editor;
    final HelpDialog dialog;
    DashboardVideoHelpClickListener(final Dashboard dashboard, final SharedPreferences.Editor editor, final HelpDialog dialog){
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
            // commit writes synchronously, so the reset is saved before the dialog closes.
            editor.commit();
        }

        dialog.dismiss();

        Intent videoHelp = new Intent(dashboard, TodoMaprVideoHelp.class);
        videoHelp.putExtra("activity", "Dashboard");
        dashboard.startActivity(videoHelp);

    }
}
