/*
 * When the view is clicked, opens the activity's managed dialog with id 1 through showDialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final TodoMaprNewActivity activity;
    
    ShowDialogClickListener (TodoMaprNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(1);
    }
}
