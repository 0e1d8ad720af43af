/*
 * Submits the widget's entry when Enter is pressed in the field this listener watches.
 */
package com.ralrino.android.todomapr;

import android.view.KeyEvent;
import android.view.View;

class WidgetEnterKeyListener implements View.OnKeyListener {
    final WidgetLocationEntryActivityDialog dialog;

    WidgetEnterKeyListener(final WidgetLocationEntryActivityDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN keeps a single press, which sends both down and up events,
        // from adding the task twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    dialog.addTask();
                    // Returning true consumes Enter; every other key returns false, so the field
                    // still handles it.
                    return true;
            }
        }
        return false;
    }
}
