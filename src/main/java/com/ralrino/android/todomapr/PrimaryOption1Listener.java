/*
 * Handles the daily choice in the recurrence dialog. It draws the second of the five top-row views
 * blue and the other four gray, shows all six sub-option views and stores recurrenceCount 1 on the
 * activity. It then binds the six sub-options to PrimarySub1–6 listeners, each of which stores a
 * recurrenceType and closes the dialog. The dialog stays open after this tap, so if no sub-option
 * is then picked, whatever recurrenceType was already stored is kept.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class PrimaryOption1Listener implements View.OnClickListener {
	/**
	 * Package-visible so the PrimarySub listeners can reach the activity and the dialog through
	 * this object.
	 */
	final RecurrenceDialogListener parent;
	private final TextView option1;
	private final TextView option2;
	private final TextView option3;
	private final TextView option4;
	private final TextView option5;
	private final TextView option6;
	private final TextView option7;
	private final TextView option8;
	private final TextView option9;
	private final TextView option10;	
	private final TextView option11;		
	final RecurringDialog dialog;
		
	PrimaryOption1Listener(RecurrenceDialogListener parent,TextView option1, TextView option2, TextView option3, TextView option4, TextView option5, TextView option6, TextView option7, TextView option8, TextView option9, TextView option10, TextView option11,  RecurringDialog dialog) {
		this.parent = parent;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.option5 = option5;
		this.option6 = option6;
		this.option7 = option7;
		this.option8 = option8;
		this.option9 = option9;
		this.option10 = option10;
		this.option11= option11;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Colors go by position in the caller's argument list, where option2 is the daily view;
		// reordering the constructor arguments changes which view turns blue.
		option1.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option2.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.blue_states_round));	
		option3.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option4.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
		option5.setBackgroundDrawable(parent.activity.getResources().getDrawable(R.drawable.gray_states_round));	
			
		// All six sub-options are made visible, undoing any GONE set when the dialog opened with
		// another count (yearly, for example, hides all six).
		option6.setVisibility(View.VISIBLE);	
		option7.setVisibility(View.VISIBLE);	
		option8.setVisibility(View.VISIBLE);	
		option9.setVisibility(View.VISIBLE);	
		option10.setVisibility(View.VISIBLE);	
		option11.setVisibility(View.VISIBLE);	
		
		parent.activity.recurrenceCount = 1;
		
		// These listeners replace the ones RecurrenceDialogListener installed; tapping option6
		// through option11 stores types 1 through 6 in that order.
		option6.setOnClickListener(new PrimarySub1Listener(this));
		option7.setOnClickListener(new PrimarySub2Listener(this));
		option8.setOnClickListener(new PrimarySub3Listener(this));
		option9.setOnClickListener(new PrimarySub4Listener(this));
		option10.setOnClickListener(new PrimarySub5Listener(this));
		option11.setOnClickListener(new PrimarySub6Listener(this));
	}	
}
