/*
 * Applies the preset choice in the repeat dialog: highlights the seventh option, greys the other
 * six, stores recurringType 6 with interval 1, then closes the dialog. The option views come from
 * the owner and are only restyled here.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class RepeatPresetListener implements View.OnClickListener {
	private RecurringDialog dialog;
	private TextView option1;
	private TextView option2;
	private TextView option3;
	private TextView option4;
	private TextView option5;
	private TextView option6;
	private TextView option7;
	
	private final RepeatDialogClickListener owner;
	
	RepeatPresetListener(RepeatDialogClickListener owner, TextView option1,
			TextView option2, TextView option3, TextView option4,
			TextView option5, TextView option6, TextView option7,
			RecurringDialog dialog) {
		this.owner = owner;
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
		// Every other option is set back to gray so that only one option looks selected, whatever
		// was highlighted before.
		option1.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option2.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option3.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option4.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option5.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option6.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.gray_states_round));
		option7.setBackgroundDrawable(owner.activity.getResources().getDrawable(R.drawable.blue_states_round));				
		
		// This type offers no sub-options, so the interval is fixed at 1 here instead of waiting
		// for a second tap.
		owner.activity.recurringType = 6;
		owner.activity.recurringInterval = 1;
		
		this.dialog.dismiss();
	}
}
