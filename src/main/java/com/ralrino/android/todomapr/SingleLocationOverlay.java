/*
 * Shows markers for single places and opens a reduced dialog on tap. Items come in through
 * addItem, and populate lets ItemizedOverlay read them through size and createItem. onTap reuses
 * the standard dialog layout with only the title and a directions button, and it skips showing the
 * dialog for the user's own location.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class SingleLocationOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private MapDialog dialog;
	Context context;
	
    public SingleLocationOverlay(Drawable marker, Context context) {
        super(boundCenterBottom(marker));
        this.context = context;
        populate();
    }

    public void addItem(OverlayItem item) {
        items.add(item);
        // populate must follow each list change for ItemizedOverlay to draw the new marker and
        // route taps to it.
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    protected boolean onTap(int i) {
        OverlayItem item = items.get(i);
        boolean loggingEnabled = AppSettings.isStatsEnabled(context);

        dialog = new MapDialog(context);
        dialog.setContentView(R.layout.customdialog_mapview);

        TextView txtLocationName = (TextView) dialog.findViewById(R.id.txtLocationName);
        txtLocationName.setTextSize(24.0f);
        txtLocationName.setText(item.getTitle());
        ((TextView) dialog.findViewById(R.id.txtAddressPhone)).setVisibility(View.GONE);
        ((ImageView) dialog.findViewById(R.id.btnCall)).setVisibility(View.GONE);
        Button btnDirections = (Button) dialog.findViewById(R.id.btnDirections);
        btnDirections.setTextSize(16.0f);
        ((Button) dialog.findViewById(R.id.btnMarkCompleted)).setVisibility(View.GONE);
		btnDirections.setOnClickListener(new SingleLocationDirectionsClickListener(this, loggingEnabled, item));

        // A title containing the MyLocation string gets no popup, though its dialog is still
        // built.
        if (!item.getTitle().contains(context.getResources().getString(R.string.MyLocation))) {
        	dialog.show();
        }

        // Returns true in both cases, so a tap on the own-location marker is consumed without
        // showing anything.
        return true;
    }

}
