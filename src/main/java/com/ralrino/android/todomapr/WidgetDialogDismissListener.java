/*
 * Closes the confirmation dialog without adding a task, leaving the widget's input as it was.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class WidgetDialogDismissListener
        implements View.OnClickListener {
    final WidgetLocationEntryActivityDialog widget;
    final ConfirmDialog dialog;

    WidgetDialogDismissListener(final WidgetLocationEntryActivityDialog widget,final ConfirmDialog dialog){
        this.widget = widget;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        // This only dismisses the dialog; nothing is written to the task database.
        dialog.dismiss();
    }
}
