/*
 * Handles the third repeat option: highlights it, shows only the first three sub-option views,
 * stores recurringType 2 and wires those three to set an interval of 1, 2 or 3. The dialog stays
 * open, and recurringInterval keeps its earlier value until a sub-option is tapped.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class RepeatTypeTwoListener implements View.OnClickListener {

	/**
	 * Package-visible so the RepeatTypeTwoOption listeners can dismiss the dialog.
	 */
	final RecurringDialog dialog;
	private final TextView option1;
	private final TextView option2;
	private final TextView option3;
	private final TextView option4;
	private final TextView option5;
	private final TextView subOption1;
	private final TextView subOption2;
	private final TextView subOption3;
	private final TextView subOption4;
	private final TextView subOption5;
	private final TextView subOption6;
	
	/**
	 * Package-visible so the sub-option listeners can write recurringInterval on the owner's
	 * activity.
	 */
	final RepeatDialogClickListener owner;
	
	RepeatTypeTwoListener(RepeatDialogClickListener owner, 
			TextView option1, TextView option2, 
			TextView option3, TextView option4, TextView option5, 
			TextView subOption1, TextView subOption2, TextView subOption3, 
			TextView subOption4, TextView subOption5, TextView subOption6, 
			RecurringDialog dialog) {
		this.owner = owner;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.option5 = option5;
		this.subOption1 = subOption1;
		this.subOption2 = subOption2;
		this.subOption3 = subOption3;
		this.subOption4 = subOption4;
		this.subOption5 = subOption5;
		this.subOption6 = subOption6;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		option1.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option2.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		// Only option3 turns blue; the rest are reset to gray so exactly one option looks chosen.
		option3.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.blue_states_round));
		option4.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option5.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));				
		
		subOption1.setVisibility(View.VISIBLE);
		subOption2.setVisibility(View.VISIBLE);
		subOption3.setVisibility(View.VISIBLE);
		// GONE takes the last three views out of the layout, so the interval can only be 1 to 3
		// for this type; their older listeners stay attached but cannot be tapped while hidden.
		subOption4.setVisibility(View.GONE);
		subOption5.setVisibility(View.GONE);
		subOption6.setVisibility(View.GONE);
		
		owner.activity.recurringType = 2;
		
		// New listeners are made on every click and replace any that RepeatTypeOneListener set on
		// these three views.
		subOption1.setOnClickListener(new RepeatTypeTwoOptionOneListener(this));
		subOption2.setOnClickListener(new RepeatTypeTwoOptionTwoListener(this));
		subOption3.setOnClickListener(new RepeatTypeTwoOptionThreeListener(this));
	}
}
