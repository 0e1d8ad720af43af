/*
 * Opens the recurrence dialog for the task being edited and wires up its buttons. Each tap builds
 * a fresh RecurringDialog and looks up the seven type buttons and the six interval buttons. When
 * the activity already holds both a type and an interval, it paints that selection blue and hides
 * the interval buttons that do not apply. The type buttons always get listeners that write back
 * into the activity's shared recurrence fields; the interval buttons get listeners here only in
 * the preselected case.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class RepeatDialogClickListener implements View.OnClickListener {

    /**
     * Shared with every child listener, which read and write recurringType, recurringInterval and
     * recurringCleared on it.
     */
    final TodoMaprEditActivity activity;
    
    RepeatDialogClickListener(final TodoMaprEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {        

		// A new dialog is built on each tap, so listeners from an earlier opening never carry
		// over.
		final RecurringDialog recDialog = new RecurringDialog(this.activity);
		final TextView btnDisabled = (TextView) recDialog.findViewById(R.id.txtDisabled);
		final TextView btnDaily = (TextView) recDialog.findViewById(R.id.btnDaily);
		final TextView btnWeekly = (TextView) recDialog.findViewById(R.id.btnWeekly);
		final TextView btnMonthly = (TextView) recDialog.findViewById(R.id.btnMonthly);
		final TextView btnYearly = (TextView) recDialog.findViewById(R.id.btnYearly);
		final TextView btnWeekday = (TextView) recDialog.findViewById(R.id.btnWeekday);
		final TextView btnWeekend = (TextView) recDialog.findViewById(R.id.btnWeekend);
		final TextView btn1 = (TextView) recDialog.findViewById(R.id.btn1);
		final TextView btn2 = (TextView) recDialog.findViewById(R.id.btn2);
		final TextView btn3 = (TextView) recDialog.findViewById(R.id.btn3);
		final TextView btn4 = (TextView) recDialog.findViewById(R.id.btn4);
		final TextView btn5 = (TextView) recDialog.findViewById(R.id.btn5);
		final TextView btn6 = (TextView) recDialog.findViewById(R.id.btn6);

		// Set on every opening, before the user has made any choice.
		this.activity.recurringCleared = true;

		// Check to see if selections have already been made
		if (this.activity.recurringType > 0 & this.activity.recurringInterval > 0) {
			// Reached only when both type and interval are above zero; for example, type 0 or
			// interval 0 skips all highlighting and leaves the interval buttons without listeners.
			// All thirteen buttons are first reset to grey so that only the stored choice ends up
			// blue.
			btnDisabled.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btnDaily.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btnWeekly.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btnMonthly.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btnYearly.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btnWeekday.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btnWeekend.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btn1.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btn2.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btn3.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btn4.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btn5.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));
			btn6.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.gray_states_round));

			// Types 1 to 6 map to daily, weekly, monthly, yearly, weekdays and weekends. Each case
			// highlights its button and hides the interval buttons outside its range: weekly keeps
			// btn1 to btn3, and monthly drops only btn5. Any other value leaves every button grey
			// and visible.
			switch (this.activity.recurringType) {
				case 1: // Daily
					btnDaily.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
					break;
				case 2: // Weekly
					btnWeekly.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
					btn4.setVisibility(View.GONE);
					btn5.setVisibility(View.GONE);
					btn6.setVisibility(View.GONE);
					break;
				case 3: // Monthly
					btnMonthly.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
					btn5.setVisibility(View.GONE);
					break;
				// Yearly, weekdays and weekends hide all six interval buttons; the Yearly and
				// Weekday listeners fix the interval at 1 themselves.
				case 4: // Yearly
					btnYearly.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
					btn1.setVisibility(View.GONE);
					btn2.setVisibility(View.GONE);
					btn3.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
					btn5.setVisibility(View.GONE);
					btn6.setVisibility(View.GONE);
					break;
				case 5: // Weekdays
					btnWeekday.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
					btn1.setVisibility(View.GONE);
					btn2.setVisibility(View.GONE);
					btn3.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
					btn5.setVisibility(View.GONE);
					btn6.setVisibility(View.GONE);
					break;
				case 6: // Weekends
					btnWeekend.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
					btn1.setVisibility(View.GONE);
					btn2.setVisibility(View.GONE);
					btn3.setVisibility(View.GONE);
					btn4.setVisibility(View.GONE);
					btn5.setVisibility(View.GONE);
					btn6.setVisibility(View.GONE);
					break;
			}
			
			// Highlights the button whose number equals the stored interval. With type 2 and
			// interval 3, Weekly and btn3 turn blue and btn4 to btn6 are hidden. An interval above
			// 6 highlights nothing.
			switch (this.activity.recurringInterval) {
			case 1:
				btn1.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
				break;
			case 2:
				btn2.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
				break;
			case 3:
				btn3.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
				break;
			case 4:
				btn4.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
				break;
			case 5:
				btn5.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
				break;
			case 6:
				btn6.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.blue_states_round));
				break;
			}

			// Interval listeners are attached only in this preselected case. Otherwise btn1 to
			// btn6 get listeners only when a type button's listener, such as the Monthly one,
			// runs.
			btn1.setOnClickListener(new RepeatFirstOptionListener(this, recDialog));

			btn2.setOnClickListener(new RepeatIntervalTwoListener(this, recDialog));

			btn3.setOnClickListener(new RepeatIntervalThreeListener(this, recDialog));

			btn4.setOnClickListener(new RepeatIntervalFourListener(this, recDialog));

			btn5.setOnClickListener(new RepeatIntervalFiveListener(this, recDialog));

			btn6.setOnClickListener(new RepeatIntervalSixListener(this, recDialog));

		}

		// Type listeners are attached on every opening, whether or not a selection already
		// existed.
		btnDisabled.setOnClickListener(new RepeatNoneListener(this, recDialog));

		btnDaily.setOnClickListener(new RepeatTypeOneListener(this, btnDisabled, btnDaily, btnWeekly, btnMonthly, btnYearly, btn1, btn2, btn3, btn4, btn5, btn6,
				
						recDialog));

		btnWeekly.setOnClickListener(new RepeatTypeTwoListener(this, btnDisabled, btnDaily, btnWeekly, btnMonthly, btnYearly, btn1, btn2, btn3, btn4, btn5, btn6,
				recDialog));

		btnMonthly.setOnClickListener(new MonthlyPanelClickListener(this, btnDisabled, btnDaily, btnWeekly, btnMonthly, btnYearly, btn1, btn2, btn3, btn4,
				btn5, btn6, recDialog));

		// The Yearly, Weekday and Weekend listeners receive only type buttons and no interval
		// buttons.
		btnYearly.setOnClickListener(new YearlyClickListener(this, btnDisabled, btnDaily, btnWeekly, btnMonthly, btnYearly,
				recDialog));

		btnWeekday.setOnClickListener(new WeekdayClickListener(this, btnDisabled, btnDaily, btnWeekly, btnMonthly, btnYearly, btnWeekday,
				btnWeekend, recDialog));

		btnWeekend.setOnClickListener(new RepeatPresetListener(this, btnDisabled, btnDaily, btnWeekly, btnMonthly, btnYearly, btnWeekday, btnWeekend,
				recDialog));

		// Shown last, after every listener is attached.
		recDialog.show();
    }

}
