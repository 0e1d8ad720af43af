/*
 * Drives one choice in the recurrence dialog. A click marks the view passed as clinicButton with
 * the blue drawable and the other four choices gray, reveals the three option views, hides the
 * three hidden views and sets the activity's recurrenceCount to 2. It then wires each option view
 * to a listener that holds this object, so a later option tap reaches the activity through state,
 * records recurrenceType and closes the dialog.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.TextView;

class ChoiceDialogListener implements android.view.View.OnClickListener {
	
	final RecurringDialog dialog;
	final RecurrenceDialogListener state;
	final TextView firstChoiceView;
	final TextView firstOptionView;
	final TextView secondChoiceView;
	final TextView secondOptionView;
	final TextView thirdOptionView;
	final TextView thirdChoiceView;
	final TextView fourthChoiceView;
	final TextView fifthChoiceView;
	final TextView firstHiddenView;
	final TextView secondHiddenView;
	final TextView thirdHiddenView;
	
	/**
	 * The views passed as pggButton, clinicButton, hospitalButton and wellButton become the second
	 * to fifth choices, in that order.
	 */
	ChoiceDialogListener(RecurrenceDialogListener state, TextView firstChoiceView, TextView pggButton, TextView clinicButton, TextView hospitalButton, TextView wellButton, TextView firstOptionView, TextView secondOptionView, TextView thirdOptionView, 
			TextView firstHiddenView, TextView secondHiddenView, TextView thirdHiddenView, RecurringDialog dialog) {
		this.state = state;
		this.firstChoiceView = firstChoiceView;
		this.secondChoiceView = pggButton;
		this.thirdChoiceView = clinicButton;
		this.fourthChoiceView = hospitalButton;
		this.fifthChoiceView = wellButton;
		this.firstOptionView = firstOptionView;
		this.secondOptionView = secondOptionView;
		this.thirdOptionView = thirdOptionView;
		this.firstHiddenView = firstHiddenView;
		this.secondHiddenView = secondHiddenView;
		this.thirdHiddenView = thirdHiddenView;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		
		// Highlight the third choice, show its options and hide the others
		firstChoiceView.setBackgroundDrawable(state.activity.getResources().getDrawable(R.drawable.gray_states_round));
		secondChoiceView.setBackgroundDrawable(state.activity.getResources().getDrawable(R.drawable.gray_states_round));
		thirdChoiceView.setBackgroundDrawable(state.activity.getResources().getDrawable(R.drawable.blue_states_round));
		fourthChoiceView.setBackgroundDrawable(state.activity.getResources().getDrawable(R.drawable.gray_states_round));
		fifthChoiceView.setBackgroundDrawable(state.activity.getResources().getDrawable(R.drawable.gray_states_round));
		firstOptionView.setVisibility(View.VISIBLE);
		secondOptionView.setVisibility(View.VISIBLE);
		thirdOptionView.setVisibility(View.VISIBLE);
		firstHiddenView.setVisibility(View.GONE);
		secondHiddenView.setVisibility(View.GONE);
		thirdHiddenView.setVisibility(View.GONE);
		// Count and type are set apart: recurrenceCount is fixed now, while recurrenceType keeps
		// its old value until an option listener runs.
		state.activity.recurrenceCount = 2;
		// New listeners are attached on every click, replacing any set by an earlier click.
		firstOptionView.setOnClickListener(new ChoiceOneClickListener(this));
		secondOptionView.setOnClickListener(new ChoiceTwoClickListener(this));
		thirdOptionView.setOnClickListener(new ChoiceThreeClickListener(this));
	}
}
