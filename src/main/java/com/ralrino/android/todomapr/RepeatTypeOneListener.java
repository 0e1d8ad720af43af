/*
 * Handles the second repeat option: highlights it, shows all six sub-option views, stores
 * recurringType 1 and wires each sub-option to set an interval from 1 to 6. The dialog stays open
 * after this click, so recurringInterval keeps its earlier value until a sub-option is tapped. The
 * sub-option listeners close the dialog and reach the activity through this object's
 * package-visible dialog and owner fields.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class RepeatTypeOneListener implements View.OnClickListener {

	/**
	 * Package-visible so the RepeatTypeOneOption listeners can dismiss the dialog.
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
	
	RepeatTypeOneListener(RepeatDialogClickListener owner, 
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
		// Only option2 turns blue; the others are reset to gray so exactly one option looks
		// chosen.
		option1.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option2.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.blue_states_round));
		option3.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option4.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option5.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		
		// All six are shown because this type offers intervals 1 to 6, while RepeatTypeTwoListener
		// hides the last three.
		subOption1.setVisibility(View.VISIBLE);
		subOption2.setVisibility(View.VISIBLE);
		subOption3.setVisibility(View.VISIBLE);
		subOption4.setVisibility(View.VISIBLE);
		subOption5.setVisibility(View.VISIBLE);
		subOption6.setVisibility(View.VISIBLE);
		
		owner.activity.recurringType = 1;

		// New listeners are made on every click and replace any set earlier, for example by
		// RepeatTypeTwoListener on the first three views; tapping subOption4 then sets interval 4.
		subOption1.setOnClickListener(new RepeatTypeOneOptionOneListener(this));
		subOption2.setOnClickListener(new RepeatTypeOneOptionTwoListener(this));
		subOption3.setOnClickListener(new RepeatTypeOneOptionThreeListener(this));
		subOption4.setOnClickListener(new RepeatTypeOneOptionFourListener(this));
		subOption5.setOnClickListener(new RepeatTypeOneOptionFiveListener(this));
		subOption6.setOnClickListener(new RepeatTypeOneOptionSixListener(this));
	}
}
