/*
 * Handles a tap on the Yearly choice. It highlights that button, greys the other four basic type
 * buttons, stores recurringType 4 with recurringInterval 1 and closes the dialog. The Weekday and
 * Weekend buttons are not held here, so their backgrounds are left unchanged.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class YearlyClickListener implements View.OnClickListener {

	private final RepeatDialogClickListener outer;
	private final TextView btnDisabled;
	private final TextView btnDaily;
	private final TextView btnWeekly;
	private final TextView btnMonthly;
	private final TextView btnYearly;
	private final RecurringDialog dialog;
	
	YearlyClickListener(final RepeatDialogClickListener outer,
			final TextView btnDisabled, final TextView btnDaily, final TextView btnWeekly, 
			final TextView btnMonthly, final TextView btnYearly, 
			final RecurringDialog dialog) {
		this.outer = outer;
		this.btnDisabled = btnDisabled;
		this.btnDaily = btnDaily;
		this.btnWeekly = btnWeekly;
		this.btnMonthly = btnMonthly;
		this.btnYearly = btnYearly;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		this.btnDisabled.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnDaily.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnWeekly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnMonthly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnYearly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.blue_states_round));
		this.outer.activity.recurringType = 4; // Yearly
		// Interval 1 is set in the same tap because reopening the dialog restores the choice only
		// when both values are above zero; type 4 then hides every interval button.
		this.outer.activity.recurringInterval = 1; 
		this.dialog.dismiss();
	}
}
