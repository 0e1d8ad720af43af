/*
 * Holds the markers of the date-based task map and builds a popup dialog when one is tapped. Items
 * come in through addItem, and populate lets ItemizedOverlay read them back through size and
 * createItem. onTap picks the dialog from the item title: a '|' title is a task, a '~' title is a
 * call-only stop or final destination, and anything else is the starting location. The listeners
 * read the shared context and dialog fields, and task completion comes back through markCompleted.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class DateMapOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	/**
	 * Replaced on every tap and read by the dismiss listeners, so it refers to the most recently
	 * built dialog.
	 */
	MapDialog dialog;
	Context context;
	private TaskDatabase taskDatabase;
	
    public DateMapOverlay(Drawable marker, Context context) {
        super(boundCenterBottom(marker));
        this.context = context;
        // populate runs on the empty list as well, so the overlay is ready before the first
        // addItem.
        populate();
    }

    public void addItem(OverlayItem item) {
        items.add(item);
        // ItemizedOverlay works from what populate last read, so every list change must be
        // followed by populate, or the new marker is neither drawn nor tappable.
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

    /**
     * Opens a new TaskDatabase for each call and completes the task that matches the stored
     * selected date (today from AppSettings when none is stored), the location and the task. It
     * then closes the database and returns the result.
     */
    protected boolean markCompleted(String location, String task) {
        taskDatabase = new TaskDatabase(context);
        taskDatabase.openDatabase();
    	SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
        Boolean ret = taskDatabase.completeMapTaskMatch(prefs.getString("selectedDate", AppSettings.getTodayDate()), location, task);
        taskDatabase.close();
    	return ret;
    }

    @Override
    protected boolean onTap(int i) {
        OverlayItem item = items.get(i);
        TextView txtLocationName;
        TextView txtCallLabel;
        TextView txtAddressPhone;
        ImageView btnCall;
        Button btnDirections;
        Button btnMarkCompleted;
        String[] fields;
        // Set to false only for the starting location, which gets a Close button instead of
        // directions.
        boolean wantDirections = true;
		boolean loggingEnabled = AppSettings.isStatsEnabled(context);

		// Each tap builds a new dialog with the standard layout. Some branches below switch to the
		// start/end layout and look up that layout's views again.
		dialog = new MapDialog(context);
        dialog.setContentView(R.layout.customdialog_mapview);

        txtLocationName = (TextView) dialog.findViewById(R.id.txtLocationName);
        txtLocationName.setTextSize(24.0f);

        txtAddressPhone = (TextView) dialog.findViewById(R.id.txtAddressPhone);
        txtAddressPhone.setTextSize(16.0f);

        btnCall = (ImageView) dialog.findViewById(R.id.btnCall);

        btnDirections = (Button) dialog.findViewById(R.id.btnDirections);
        btnDirections.setTextSize(16.0f);

        btnMarkCompleted = (Button) dialog.findViewById(R.id.btnMarkCompleted);
        btnMarkCompleted.setTextSize(16.0f);

        if (item.getTitle().contains("|")) {
        	// We have a normal task tap
        	fields = item.getTitle().split("\\|");
            // Cuts everything from the first " - " onward, so "Target - Groceries" shows as
            // "Target". Only this local array changes; the item title does not.
            fields[0] = fields[0].replaceAll(" - .*", "");
            txtLocationName.setText(fields[0]);
            txtAddressPhone.setText(fields[2] + "\n" + fields[1]);
        	// An empty phone field hides the call button but keeps its space, because INVISIBLE is
        	// used rather than GONE.
        	if (!fields[1].equals("")) {
	            btnCall.setOnClickListener(new DateCallClickListener(this, fields, loggingEnabled));
	        } else {
	        	btnCall.setVisibility(View.INVISIBLE);
	        }
        	btnMarkCompleted.setOnClickListener(new DateCompleteClickListener(this, item, loggingEnabled));
        } else if (item.getTitle().contains("~")) {
        	// We have a call only tap
        	fields = item.getTitle().split("\\~");
            // '~' titles split into name, phone and a third field just as '|' titles do, so they
            // also need at least three parts.
            fields[0] = fields[0].replaceAll(" - .*", "");
            txtAddressPhone.setText(fields[2] + "\n" + fields[1]);
            // An underscore in the name marks the final destination. It gets the start/end layout,
            // a fixed label, and the name with its underscores removed as text.
            if (fields[0].contains("_")) {
            	// We have a final destination tap
            	dialog.setContentView(R.layout.customdialog_mapview_startend);
            	txtCallLabel = (TextView) dialog.findViewById(R.id.txtLocationNameSE);
            	txtCallLabel.setText(context.getResources().getString(R.string.FinalDestination));
            	txtCallLabel.setTextSize(24.0f);
            	txtAddressPhone = (TextView) dialog.findViewById(R.id.txtAddressPhoneSE);
            	txtAddressPhone.setTextSize(16.0f);
                Button btnDirectionsSE = (Button) dialog.findViewById(R.id.btnDirectionsSE);
                btnDirectionsSE.setText(context.getResources().getString(R.string.Directions));
                btnDirectionsSE.setTextSize(16.0f);
            	txtAddressPhone.setText(fields[0].replaceAll("_", ""));
        		btnDirectionsSE.setOnClickListener(new DateDirectionsClickListener(this, loggingEnabled, item));
            } else {
            	// We have a regular task tap
                txtLocationName.setText(fields[0]);
                // Call-only stops cannot be completed, so the complete button is removed from the
                // layout.
                btnMarkCompleted.setVisibility(View.GONE);
            }
            btnCall.setOnClickListener(new DateCallClickListenerAlt(this, fields, loggingEnabled));
        } else {
        	// We have a tap at starting location
        	wantDirections = false;
        	dialog.setContentView(R.layout.customdialog_mapview_startend);
        	txtCallLabel = (TextView) dialog.findViewById(R.id.txtLocationNameSE);
        	txtCallLabel.setText(context.getResources().getString(R.string.CurrentLocation));
        	txtCallLabel.setTextSize(24.0f);
        	txtAddressPhone = (TextView) dialog.findViewById(R.id.txtAddressPhoneSE);
        	txtAddressPhone.setTextSize(16.0f);
        	txtAddressPhone.setText("");
            btnDirections = (Button) dialog.findViewById(R.id.btnDirectionsSE);
            btnDirections.setText(context.getResources().getString(R.string.Close));
            btnDirections.setTextSize(16.0f);
    		btnDirections.setOnClickListener(new DateDismissClickListener(this));
        }

        // Determine which dialog view is being used (standard or own location)
        if (wantDirections) {
    		// Task and call-only taps connect the standard-layout directions button to the route
    		// listener for this item.
    		btnDirections.setOnClickListener(new DateDirectionsClickListenerAlt(this, loggingEnabled, item));
        } else {
        	// The starting-location dialog is set up again with the start/end layout, and its
        	// Close button gets the Alt dismiss listener.
        	dialog.setContentView(R.layout.customdialog_mapview_startend);
        	txtCallLabel = (TextView) dialog.findViewById(R.id.txtLocationNameSE);
        	txtCallLabel.setText(context.getResources().getString(R.string.CurrentLocation));
        	txtCallLabel.setTextSize(24.0f);
        	txtAddressPhone = (TextView) dialog.findViewById(R.id.txtAddressPhoneSE);
        	txtAddressPhone.setTextSize(16.0f);
        	txtAddressPhone.setText("");
            btnDirections = (Button) dialog.findViewById(R.id.btnDirectionsSE);
            btnDirections.setTextSize(16.0f);
            btnDirections.setText(context.getResources().getString(R.string.Close));
    		btnDirections.setOnClickListener(new DateDismissClickListenerAlt(this));
       }
        
        dialog.show();
        // Returning true tells ItemizedOverlay that the tap was handled.
        return true;
    }

}
