/*
 * Handles a tap on the Weekdays choice. It highlights that button and greys the five other type
 * buttons and the Weekend button. It then stores recurringType 5 with recurringInterval 1 in the
 * edit activity and closes the dialog. Unlike the Monthly handler, it offers no interval choice,
 * so the interval is fixed at 1 in the same tap.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class WeekdayClickListener implements View.OnClickListener {

	/**
	 * Gives access to the edit activity whose recurrence fields this listener writes and whose
	 * resources supply the button backgrounds.
	 */
	private final RepeatDialogClickListener outer;
	private final TextView btnDisabled;
	private final TextView btnDaily;
	private final TextView btnWeekly;
	private final TextView btnMonthly;
	private final TextView btnYearly;
	private final TextView btnWeekday;
	private final TextView btnWeekend;
	private final RecurringDialog dialog;
	
	WeekdayClickListener(final RepeatDialogClickListener outer,
			final TextView btnDisabled, final TextView btnDaily, final TextView btnWeekly, 
			final TextView btnMonthly, final TextView btnYearly, final TextView btnWeekday, 
			final TextView btnWeekend, final RecurringDialog dialog) {
		this.outer = outer;
		this.btnDisabled = btnDisabled;
		this.btnDaily = btnDaily;
		this.btnWeekly = btnWeekly;
		this.btnMonthly = btnMonthly;
		this.btnYearly = btnYearly;
		this.btnWeekday = btnWeekday;
		this.btnWeekend = btnWeekend;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		this.btnDisabled.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnDaily.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnWeekly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnMonthly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnYearly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnWeekday.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.blue_states_round));
		this.btnWeekend.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.outer.activity.recurringType = 5; // Weekdays
		// The interval is set as well to keep the pair valid, because the dialog only restores a
		// selection when both values are above zero.
		this.outer.activity.recurringInterval = 1;
		this.dialog.dismiss();
	}
}
