/*
 * Closes the no-network dialog without adding a task or changing the widget's input.
 */
package com.ralrino.android.todomapr;

import android.view.View;

class WidgetSecondDialogDismissListener
        implements View.OnClickListener {
    final WidgetLocationEntryActivityDialog widget;
    final NoNetworkDialog dialog;

    WidgetSecondDialogDismissListener(final WidgetLocationEntryActivityDialog widget,final NoNetworkDialog dialog){
        this.widget = widget;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        // Only the dialog is touched; the task database is left alone.
        dialog.dismiss();
    }
}
