/*
 * Handles a tap on the Monthly choice in the recurrence dialog. It greys the other four type
 * buttons, highlights Monthly, sets the activity's recurringType to 3 and shows interval buttons
 * 1, 2, 3, 4 and 6 with btn5 hidden. Each shown button gets a listener that stores its number as
 * recurringInterval and dismisses the dialog. So the type is written at once, and the interval
 * only when one of those buttons is tapped.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class MonthlyPanelClickListener implements View.OnClickListener {

	/**
	 * These fields are package-private because the RepeatOption listeners reach outer.activity and
	 * dialog through this object.
	 */
	final RepeatDialogClickListener outer;
	final TextView btnDisabled;
	final TextView btnDaily;
	final TextView btnWeekly;
	final TextView btnMonthly;
	final TextView btnYearly;
	final TextView btn1;
	final TextView btn2;
	final TextView btn3;
	final TextView btn4;
	final TextView btn5;
	final TextView btn6;
	final RecurringDialog dialog;
	
	MonthlyPanelClickListener(final RepeatDialogClickListener outer,
			final TextView btnDisabled, final TextView btnDaily, final TextView btnWeekly, 
			final TextView btnMonthly, final TextView btnYearly, final TextView btn1,
			final TextView btn2, final TextView btn3, final TextView btn4, final TextView btn5,
			final TextView btn6, final RecurringDialog dialog) {
		this.outer = outer;
		this.btnDisabled = btnDisabled;
		this.btnDaily = btnDaily;
		this.btnWeekly = btnWeekly;
		this.btnMonthly = btnMonthly;
		this.btnYearly = btnYearly;
		this.btn1 = btn1;
		this.btn2 = btn2;
		this.btn3 = btn3;
		this.btn4 = btn4;
		this.btn5 = btn5;
		this.btn6 = btn6;
		this.dialog = dialog;
	}

	public void onClick(final View view) {
		this.btnDisabled.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnDaily.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnWeekly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btnMonthly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.blue_states_round));
		this.btnYearly.setBackgroundDrawable(this.outer.activity.getResources().getDrawable(R.drawable.gray_states_round));
		this.btn1.setVisibility(View.VISIBLE);
		this.btn2.setVisibility(View.VISIBLE);
		this.btn3.setVisibility(View.VISIBLE);
		this.btn4.setVisibility(View.VISIBLE);
		// btn5 stays hidden and gets no listener below, so the monthly panel offers no interval of
		// 5.
		this.btn5.setVisibility(View.GONE);
		this.btn6.setVisibility(View.VISIBLE);
		// This is set before any interval is chosen, so if the dialog closes some other way, the
		// earlier recurringInterval stays paired with type 3.
		this.outer.activity.recurringType = 3; // Monthly
		this.btn1.setOnClickListener(new RepeatOptionOneListener(this));
		this.btn2.setOnClickListener(new RepeatOptionTwoListener(this));
		this.btn3.setOnClickListener(new RepeatOptionThreeListener(this));
		this.btn4.setOnClickListener(new RepeatOptionFourListener(this));
		this.btn6.setOnClickListener(new RepeatOptionSixListener(this));
	}
}
