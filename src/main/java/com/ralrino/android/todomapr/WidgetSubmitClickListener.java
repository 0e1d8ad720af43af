/*
 * Passes a click on the submit control to the widget's addTask, the same entry point the Enter key
 * uses.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class WidgetSubmitClickListener implements View.OnClickListener {
    final WidgetLocationEntryActivityDialog dialog;

    WidgetSubmitClickListener(final WidgetLocationEntryActivityDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.addTask();
    }
}
