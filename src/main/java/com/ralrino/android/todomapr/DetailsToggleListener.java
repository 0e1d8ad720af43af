/*
 * Switches six detail text views between shown and hidden, and swaps the arrow icon to match. The
 * activity's enabled flag is the shared record of the current state.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

final class DetailsToggleListener implements View.OnClickListener {
	
	final MapViewActivity activity;
	/**
	 * All six views are handled alike, so adding a seventh needs a new field, a constructor
	 * parameter and a line in both branches.
	 */
	final TextView toggleArrow, detailView1, detailView2, detailView3, detailView4, detailView5, detailView6;
	
	DetailsToggleListener (MapViewActivity activity, TextView toggleArrow, TextView detailView1, TextView detailView2, TextView detailView3,
			TextView detailView4, TextView detailView5, TextView detailView6) {
		
		this.activity = activity;
		this.toggleArrow = toggleArrow;
		this.detailView1 = detailView1;
		this.detailView2 = detailView2;
		this.detailView3 = detailView3;
		this.detailView4 = detailView4;
		this.detailView5 = detailView5;
		this.detailView6 = detailView6;
	}
	
	public void onClick(View v) {
		// The flag is flipped at the end of each branch so the next tap takes the other branch,
		// and any other code that writes enabled changes what the next tap does.
		if (activity.enabled) { // Toggle details collapsed
			toggleArrow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_arrow, 0, 0, 0);
			detailView1.setVisibility(TextView.GONE);
			detailView2.setVisibility(TextView.GONE);
			detailView3.setVisibility(TextView.GONE);
			detailView4.setVisibility(TextView.GONE);
			detailView5.setVisibility(TextView.GONE);
			detailView6.setVisibility(TextView.GONE);
			activity.enabled = false;
		} else { // Toggle details visible
			toggleArrow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_arrow, 0, 0, 0);
			detailView1.setVisibility(TextView.VISIBLE);
			detailView2.setVisibility(TextView.VISIBLE);
			detailView3.setVisibility(TextView.VISIBLE);
			detailView4.setVisibility(TextView.VISIBLE);
			detailView5.setVisibility(TextView.VISIBLE);
			detailView6.setVisibility(TextView.VISIBLE);
			activity.enabled = true;
		}
	}
}
