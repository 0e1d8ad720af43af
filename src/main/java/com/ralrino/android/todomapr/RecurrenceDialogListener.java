/*
 * Opens the recurrence dialog and wires its buttons. It finds seven top-row views (disabled plus
 * six counts) and six sub-option views. If the activity already holds a positive recurrenceCount
 * and recurrenceType, it grays everything, highlights the stored count and type, and hides the
 * sub-options that do not apply to that count. It then gives each top-row view a listener. The
 * shown listeners write recurrenceCount and recurrenceType back to the activity and dismiss the
 * dialog, and the activity reads those two fields the next time this method runs.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class RecurrenceDialogListener implements View.OnClickListener {
	/**
	 * Package-visible; the option listeners read and write recurrenceCount and recurrenceType
	 * through this field.
	 */
	final TodoMaprNewActivity activity;
	
	RecurrenceDialogListener(TodoMaprNewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {  
		// A new dialog is built on every tap, so highlights, visibility and listeners from an
		// earlier opening never carry over.
		RecurringDialog dialog = new RecurringDialog(activity);
		
		// Each id must name a TextView in the dialog's layout; the casts and the calls below
		// depend on it.
		TextView disabled = (TextView) dialog.findViewById(R.id.txtDisabled);
		TextView daily = (TextView) dialog.findViewById(R.id.btnDaily);
		TextView weekly = (TextView) dialog.findViewById(R.id.btnWeekly);
		TextView monthly = (TextView) dialog.findViewById(R.id.btnMonthly);
		TextView yearly = (TextView) dialog.findViewById(R.id.btnYearly);
		TextView weekday = (TextView) dialog.findViewById(R.id.btnWeekday);
		TextView weekend = (TextView) dialog.findViewById(R.id.btnWeekend);

		TextView option1 = (TextView) dialog.findViewById(R.id.btn1);
		TextView option2 = (TextView) dialog.findViewById(R.id.btn2);
		TextView option3 = (TextView) dialog.findViewById(R.id.btn3);
		TextView option4 = (TextView) dialog.findViewById(R.id.btn4);
		TextView option5 = (TextView) dialog.findViewById(R.id.btn5);
		TextView option6 = (TextView) dialog.findViewById(R.id.btn6);

		// If recurrence is already set, highlight the current selection

		if (activity.recurrenceCount > 0 & activity.recurrenceType > 0) {
			// Everything is grayed first, so after the two switches exactly one count and at most
			// one type are blue.
			disabled.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			daily.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			weekly.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			monthly.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			yearly.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			weekday.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			weekend.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			option1.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			option2.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			option3.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			option4.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			option5.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
			option6.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gray_states_round));	
	
			// Hides the sub-options that do not apply to the count. For example, count 2 keeps
			// only option1 to option3, count 3 hides only option5, and counts 4 to 6 hide all six.
			// A value outside 1 to 6 matches no case and leaves every count view gray.
			switch (activity.recurrenceCount) {
				case 1:
					daily.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					break;
				case 2:
					weekly.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					option4.setVisibility(View.GONE);
					option5.setVisibility(View.GONE);
					option6.setVisibility(View.GONE);
					break;
				case 3:
					monthly.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					option5.setVisibility(View.GONE);
					break;
				case 4:
					yearly.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					option1.setVisibility(View.GONE);
					option2.setVisibility(View.GONE);
					option3.setVisibility(View.GONE);
					option4.setVisibility(View.GONE);
					option5.setVisibility(View.GONE);
					option6.setVisibility(View.GONE);
					break;
				case 5:
					weekday.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					option1.setVisibility(View.GONE);
					option2.setVisibility(View.GONE);
					option3.setVisibility(View.GONE);
					option4.setVisibility(View.GONE);
					option5.setVisibility(View.GONE);
					option6.setVisibility(View.GONE);
					break;
				case 6:
					weekend.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					option1.setVisibility(View.GONE);
					option2.setVisibility(View.GONE);
					option3.setVisibility(View.GONE);
					option4.setVisibility(View.GONE);
					option5.setVisibility(View.GONE);
					option6.setVisibility(View.GONE);
					break;
						
			}
			// The stored type is highlighted even if its view was hidden above. For example, count
			// 4 with type 1 turns option1 blue while it stays GONE.
			switch (activity.recurrenceType) {
				case 1: 
					option1.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					break;
				case 2: 
					option2.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					break;
				case 3: 
					option3.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					break;
				case 4: 
					option4.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					break;
				case 5: 
					option5.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					break;
				case 6: 
					option6.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_states_round));	
					break;
			}

			// These listeners change only recurrenceType and keep the stored count. Tapping count
			// 1 or 3 later replaces them on the sub-options.
			option1.setOnClickListener(new SecondaryOption1Listener(this, dialog));
			option2.setOnClickListener(new SecondaryOption2Listener(this, dialog));
			option3.setOnClickListener(new SecondaryOption3Listener(this, dialog));
			option4.setOnClickListener(new SecondaryOption4Listener(this, dialog));
			option5.setOnClickListener(new SecondaryOption5Listener(this, dialog));
			option6.setOnClickListener(new SecondaryOption6Listener(this, dialog));
		}
			
		// Bound on every opening, whether or not a recurrence is set. Argument order matters
		// because each listener colors views by position: daily arrives as the second view, and
		// PrimaryOption1Listener turns its second view blue.
		disabled.setOnClickListener(new ResetOptionsListener(this, dialog));
		daily.setOnClickListener(new PrimaryOption1Listener(this, disabled, daily, weekly, monthly, yearly, option1, option2, option3, option4, option5, option6, dialog));
		weekly.setOnClickListener(new ChoiceDialogListener(this, disabled, daily, weekly, monthly, yearly, option1, option2, option3, option4, option5, option6, dialog));
		monthly.setOnClickListener(new PrimaryOption3Listener(this, disabled, daily, weekly, monthly, yearly, option1, option2, option3, option4, option5, option6, dialog));
		// Yearly gets only the five top views, since its listener closes the dialog without
		// touching the sub-options.
		yearly.setOnClickListener(new PrimaryOption4Listener(this, disabled, daily, weekly, monthly, yearly, dialog));
		weekday.setOnClickListener(new PrimaryOption5Listener(this, disabled, daily, weekly, monthly, yearly, weekday, weekend, dialog));
		weekend.setOnClickListener(new PrimaryOption6Listener(this, disabled, daily, weekly, monthly, yearly, weekday, weekend, dialog));
		
		// Shown last, once every highlight and listener is in place.
		dialog.show();
		}
}
