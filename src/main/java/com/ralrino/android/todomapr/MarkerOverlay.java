/*
 * Keeps the route's markers in a list and, when one is tapped, builds a MapDialog whose layout and
 * buttons depend on the marker title. addItem appends to the list and calls populate, so the base
 * overlay reads the list back through size and createItem. The dialog and context fields are
 * handed to the click listeners through this overlay. queryLocations opens TaskDatabase, marks a
 * matching task completed for the stored date, and closes it again.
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

/**
 * Markers of the optimal route map, whose tap opens a dialog shaped by the marker title's format
 * (the same formats as DateMapOverlay).
 */
public class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	/**
	 * Replaced by a new dialog on every tap, so the listeners given this overlay can reach the
	 * dialog that is showing now.
	 */
	MapDialog dialog;
	Context context;

	public MarkerOverlay(Drawable marker, Context context) {
		// boundCenterBottom places the bottom centre of the drawable on the marker's point.
		// Calling populate at once, with an empty list, makes the base overlay start from size 0.
		super(boundCenterBottom(marker));
		this.context = context;
		populate();
	}

	public void addItem(OverlayItem item) {
		items.add(item);
		// populate must follow each add, because it makes the base overlay call size and
		// createItem again. Without it the new marker would be neither drawn nor tappable.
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
	 * Marks the task with this name and address completed for the stored selectedDate, else today.
	 */
	protected boolean queryLocations(String location, String task) {
		TaskDatabase taskDatabase = new TaskDatabase(context);
		taskDatabase.openDatabase();
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_PRIVATE);
		// When selectedDate was never stored, today's date is used. The result of
		// completeMapTaskMatch is returned unchanged.
		boolean ret = taskDatabase.completeMapTaskMatch(prefs.getString("selectedDate", AppSettings.getTodayDate()), location, task);
		// Each call opens and closes its own database connection.
		taskDatabase.close();
		return ret;
	}

	/**
	 * "|" in the title marks a task with name, phone and address fields, "~" a call-only stop or
	 * (with "_" in the name) the final destination, and anything else the starting location.
	 */
	@Override
	protected boolean onTap(int i) {
		OverlayItem item = items.get(i);
		String[] fields;
		boolean loggingEnabled = AppSettings.isStatsEnabled(context);

		dialog = new MapDialog(context);
		dialog.setContentView(R.layout.customdialog_mapview);
		TextView txtLocationName = (TextView) dialog.findViewById(R.id.txtLocationName);
		txtLocationName.setTextSize(24.0f);
		TextView txtAddressPhone = (TextView) dialog.findViewById(R.id.txtAddressPhone);
		txtAddressPhone.setTextSize(16.0f);
		ImageView btnCall = (ImageView) dialog.findViewById(R.id.btnCall);
		Button btnDirections = (Button) dialog.findViewById(R.id.btnDirections);
		btnDirections.setTextSize(16.0f);
		Button btnMarkCompleted = (Button) dialog.findViewById(R.id.btnMarkCompleted);
		btnMarkCompleted.setTextSize(16.0f);

		if (item.getTitle().contains("|")) {
			// A task stop: "name|phone|address".
			fields = item.getTitle().split("\\|");
			// Everything from the first " - " on is dropped. For example, "Bank - errands|555|Main
			// St" shows the name "Bank". The code reads fields[1] and fields[2], so the title must
			// have all three parts.
			fields[0] = fields[0].replaceAll(" - .*", "");
			txtLocationName.setText(fields[0]);
			txtAddressPhone.setText(fields[2] + "\n" + fields[1]);
			// With an empty phone the call button is hidden. INVISIBLE keeps its space in the
			// layout.
			if (!fields[1].equals("")) {
				btnCall.setOnClickListener(new OptimalCallClickListener(this, fields, loggingEnabled));
			} else {
				btnCall.setVisibility(View.INVISIBLE);
			}
			btnMarkCompleted.setOnClickListener(new OptimalCompleteClickListener(this, item, loggingEnabled));
			btnDirections.setOnClickListener(new OptimalDirectionsClickListenerAlt(this, loggingEnabled, item));
		} else if (item.getTitle().contains("~")) {
			fields = item.getTitle().split("\\~");
			fields[0] = fields[0].replaceAll(" - .*", "");
			txtAddressPhone.setText(fields[2] + "\n" + fields[1]);
			// setContentView replaces the views looked up above, so every view this branch uses is
			// found again in the start/end layout.
			if (fields[0].contains("_")) {
				// The final destination: "_name~ ~ ".
				dialog.setContentView(R.layout.customdialog_mapview_startend);
				TextView txtCallLabel = (TextView) dialog.findViewById(R.id.txtLocationNameSE);
				txtCallLabel.setText(context.getResources().getString(R.string.FinalDestination));
				txtCallLabel.setTextSize(24.0f);
				txtAddressPhone = (TextView) dialog.findViewById(R.id.txtAddressPhoneSE);
				txtAddressPhone.setTextSize(16.0f);
				// The underscores are removed for display. For example, "_Home" shows "Home".
				txtAddressPhone.setText(fields[0].replaceAll("_", ""));
				Button btnDirectionsSE = (Button) dialog.findViewById(R.id.btnDirectionsSE);
				btnDirectionsSE.setText(context.getResources().getString(R.string.Directions));
				btnDirectionsSE.setTextSize(16.0f);
				btnDirectionsSE.setOnClickListener(new OptimalDirectionsClickListener(this, loggingEnabled, item));
			} else {
				txtLocationName.setText(fields[0]);
				// GONE removes the complete button and its space, so these stops cannot be marked
				// completed from this dialog.
				btnMarkCompleted.setVisibility(View.GONE);
				btnCall.setOnClickListener(new OptimalCallNoLogClickListener(this, fields, loggingEnabled));
				btnDirections.setOnClickListener(new OptimalDirectionsClickListenerAlt(this, loggingEnabled, item));
			}
		} else {
			// The starting location: a Close button only.
			dialog.setContentView(R.layout.customdialog_mapview_startend);
			TextView txtCallLabel = (TextView) dialog.findViewById(R.id.txtLocationNameSE);
			txtCallLabel.setText(context.getResources().getString(R.string.CurrentLocation));
			txtCallLabel.setTextSize(24.0f);
			txtAddressPhone = (TextView) dialog.findViewById(R.id.txtAddressPhoneSE);
			txtAddressPhone.setTextSize(16.0f);
			txtAddressPhone.setText("");
			btnDirections = (Button) dialog.findViewById(R.id.btnDirectionsSE);
			btnDirections.setText(context.getResources().getString(R.string.Close));
			btnDirections.setTextSize(16.0f);
			// The single button of the start/end layout serves as Close here.
			btnDirections.setOnClickListener(new OptimalDismissClickListener(this));
		}

		dialog.show();
		// Returning true reports the tap as handled.
		return true;
	}

}
