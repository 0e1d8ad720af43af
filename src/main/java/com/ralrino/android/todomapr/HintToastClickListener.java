/*
 * Shows a context hint as a long toast pinned near the top of the screen, with the text chosen
 * from the dashboard's current mode.
 */
package com.ralrino.android.todomapr;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class HintToastClickListener implements View.OnClickListener {
    final Dashboard dashboard;

    HintToastClickListener(final Dashboard dashboard){
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {

        // display a hint tip as a toast at the top of the screen
        String toastText = dashboard.getResources().getString(R.string.ShortOnTimeTitle);

        // Search mode takes priority over add-destination mode; if neither is set, the default
        // short-on-time title text stays.
        if(dashboard.searchMode) {
            toastText = dashboard.getResources().getString(R.string.EnterSearchTerm);
        }
        else if (dashboard.addDestinationMode) {
            toastText = dashboard.getResources().getString(R.string.ShortOnTimeTask);
        }

        TextView tv = new TextView(view.getContext());
        tv.setBackgroundColor(view.getResources().getColor(R.color.maprblue));
        tv.setBackgroundResource(R.drawable.frameborder_opaque);
        tv.setTextColor(Color.BLACK);

        tv.setPadding(10,10,10,10);
        tv.setText(toastText);

        // A toast with a custom view lets the hint keep its own background, padding and black
        // text.
        Toast toast = new Toast(view.getContext());
        // The toast is anchored to the top edge, shifted 40 pixels down and not shifted sideways.
        toast.setGravity(Gravity.TOP, 0, 40);

        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(tv);
        toast.show();
    }
}
