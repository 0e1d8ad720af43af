/*
 * Handles the yearly choice, which offers no sub-options. It draws option5 blue and the other four
 * top-row views gray, stores recurrenceCount 4 with recurrenceType fixed at 1, and closes the
 * dialog at once.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class PrimaryOption4Listener implements View.OnClickListener {
	private final RecurrenceDialogListener parent;
	private final TextView option1;
	private final TextView option2;
	private final TextView option3;
	private final TextView option4;
	private final TextView option5;
	private final RecurringDialog dialog;
		
	PrimaryOption4Listener(RecurrenceDialogListener parent,TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, RecurringDialog dialog) {
		this.parent = parent;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.option5 = option5;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		option1.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option2.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option3.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option4.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option5.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.blue_states_round));	
				
		parent.activity.recurrenceCount = 4;
		// The type has to be above zero, because RecurrenceDialogListener restores the highlighted
		// choice only when both values are positive.
		parent.activity.recurrenceType = 1;
		
		dialog.dismiss();
	}
}
