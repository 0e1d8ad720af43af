/*
 * Map overlay of place markers that opens an info dialog when a marker is tapped. Items sit in the
 * items list, and ItemizedOverlay reads them back through size and createItem, so populate runs in
 * the constructor and after each addItem. A tap builds a fresh MapDialog from the item's
 * pipe-delimited title. It then wires the call and directions buttons to listeners that use this
 * overlay's context field.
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

public class PlacesOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private MapDialog infoDialog;

	Context context;

	public PlacesOverlay(Drawable marker, Context initContext) {
		// boundCenterBottom sets the marker's bounds so that its bottom centre sits on the map
		// point.
		super(boundCenterBottom(marker));
		context = initContext;
		populate();
	}

	public void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (items.get(i));
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		final OverlayItem item = items.get(index);
		boolean analyticsEnabled = AppSettings.isStatsEnabled(context);

		infoDialog = new MapDialog(context);
		infoDialog.setContentView(R.layout.customdialog_mapview);

		TextView txtNameView = (TextView) infoDialog
				.findViewById(R.id.txtLocationName);
		txtNameView.setTextSize(24.0f);
		TextView txtAddrView = (TextView) infoDialog
				.findViewById(R.id.txtAddressPhone);
		txtAddrView.setTextSize(16.0f);
		ImageView imgCallPhone = (ImageView) infoDialog
				.findViewById(R.id.btnCall);

		Button btnDirections = (Button) infoDialog
				.findViewById(R.id.btnDirections);
		btnDirections.setTextSize(16.0f);

		Button btnMarkCompleted = (Button) infoDialog
				.findViewById(R.id.btnMarkCompleted);
		btnMarkCompleted.setTextSize(16.0f);
		btnMarkCompleted.setVisibility(View.GONE);

		// A title such as "Cafe - errand|5550100|Main St" shows the name "Cafe" with the address
		// above the phone number. The split array goes to CallClickListener, which reads index 1.
		// A title without a pipe opens the dialog with no text set and no buttons wired.
		if (item.getTitle().contains("|")) {
			// parse the title
			String[] title = item.getTitle().split("\\|");
			title[0] = title[0].replaceAll(" - .*", "");
			txtNameView.setText(title[0]);
			txtAddrView.setText(title[2] + "\n" + title[1]);
			
			if(!title[1].equals("") && title[1] != null && !title[1].equals(null)){
				imgCallPhone.setOnClickListener(new CallClickListener(this,title,analyticsEnabled));
			} else {
				imgCallPhone.setVisibility(View.INVISIBLE);
			}

			// get directions click event
			btnDirections.setOnClickListener(new DirectionsClickListener(this,analyticsEnabled, item));
		}

		infoDialog.show();
		return true;
	}
}
