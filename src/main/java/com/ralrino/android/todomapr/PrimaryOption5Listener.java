/*
 * Handles the weekday choice, which offers no sub-options. Of the seven top-row views passed in,
 * only option6 is drawn blue. It stores recurrenceCount 5 with recurrenceType fixed at 1 and
 * closes the dialog at once.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class PrimaryOption5Listener implements View.OnClickListener {
	private final RecurrenceDialogListener parent;
	private final TextView option1;
	private final TextView option2;
	private final TextView option3;
	private final TextView option4;
	private final TextView option5;
	private final TextView option6;
	private final TextView option7;
	private final RecurringDialog dialog;
		
	PrimaryOption5Listener(RecurrenceDialogListener parent,TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, TextView option6, TextView option7, RecurringDialog dialog) {
		this.parent = parent;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.option5 = option5;
		this.option6 = option6;
		this.option7 = option7;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The five count views plus both option6 and option7 are reset, so the weekday and weekend
		// entries never both look selected; RecurrenceDialogListener passes weekday as option6.
		option1.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option2.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option3.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option4.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option5.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option6.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.blue_states_round));
		option7.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	

		parent.activity.recurrenceCount = 5;
		// A nonzero type lets the reopened dialog highlight count 5. The type is stored, but its
		// sub-option view is hidden then, because RecurrenceDialogListener hides all six
		// sub-options for this count.
		parent.activity.recurrenceType = 1;
		
		dialog.dismiss();
	}
}
