/*
 * Toggles six detail labels on a by-date map screen between shown and hidden on each click, and
 * swaps the arrow icon to match. The open or closed state is kept in the activity's shared
 * initialized flag, not here. That flag must agree with the labels' starting visibility. If the
 * flag starts false while the labels are visible, the first click shows labels that are already
 * shown, so it changes nothing visible.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class ByDateDetailsToggleListener implements View.OnClickListener {

	private final MapViewActivityByDate activity;
	private final TextView arrowView;
	private final TextView firstDetail;
	private final TextView secondDetail;
	private final TextView thirdDetail;
	private final TextView fourthDetail;
	private final TextView fifthDetail;
	private final TextView sixthDetail;

	ByDateDetailsToggleListener(MapViewActivityByDate activity, TextView arrowView,
			TextView firstDetail, TextView secondDetail,
			TextView thirdDetail, TextView fourthDetail,
			TextView fifthDetail, TextView sixthDetail) {
		this.activity = activity;
		this.arrowView = arrowView;
		this.firstDetail = firstDetail;
		this.secondDetail = secondDetail;
		this.thirdDetail = thirdDetail;
		this.fourthDetail = fourthDetail;
		this.fifthDetail = fifthDetail;
		this.sixthDetail = sixthDetail;
	}

	@Override
	public void onClick(View v) {
		// A true flag means the labels are currently shown, so this branch collapses them. GONE
		// also removes their layout space, unlike INVISIBLE.
		if (activity.initialized) {
			arrowView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.down_arrow, 0, 0, 0);
			firstDetail.setVisibility(View.GONE);
			secondDetail.setVisibility(View.GONE);
			thirdDetail.setVisibility(View.GONE);
			fourthDetail.setVisibility(View.GONE);
			fifthDetail.setVisibility(View.GONE);
			sixthDetail.setVisibility(View.GONE);

			// The flag is flipped after the views change, so the next click takes the other
			// branch.
			activity.initialized = false;
		}
		else {
			arrowView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.up_arrow, 0, 0, 0);
			firstDetail.setVisibility(View.VISIBLE);
			secondDetail.setVisibility(View.VISIBLE);
			thirdDetail.setVisibility(View.VISIBLE);
			fourthDetail.setVisibility(View.VISIBLE);
			fifthDetail.setVisibility(View.VISIBLE);
			sixthDetail.setVisibility(View.VISIBLE);

			activity.initialized = true;
		}
	}

}
