package com.ralrino.android.todomapr;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * OnClickListener that asks whether a tag alarm applies to this task only or to all tasks with the tag
 *
 */
class EditProximitySaveListener implements OnClickListener {
	final TodoMaprEditProximityActivity activity; // Reference to the parent activity
	
	EditProximitySaveListener(TodoMaprEditProximityActivity c) {
		activity=c;
	}

	@Override
	public void onClick(View v) {
		/*
		 * If a known tag has been entered, the user will be asked which tasks the tag alarm attaches to.  Otherwise, the field is cleared
		 */
		if (activity.tagsInput.getText().toString().equals("") || !activity.database.hasTag(activity.tagsInput.getText().toString())) {
			activity.tagsInput.setText("");
		} else {
			// The tag text stays in the field on purpose, because the dialog's button listeners
			// read it when they are clicked.
			final DeleteTagDialog dialog = new DeleteTagDialog(activity);
			Button b1 = (Button) dialog.findViewById(R.id.btnThisTask);
			Button b2 = (Button) dialog.findViewById(R.id.btnAllTasks);
			Button b3 = (Button) dialog.findViewById(R.id.btnDismiss);

			// Each button listener holds the dialog so that it can dismiss it.
			b1.setOnClickListener(new ThisTaskClickListener(this, dialog));
			b2.setOnClickListener(new AllTasksClickListener(this, dialog));
			b3.setOnClickListener(new DismissClickListener(this, dialog));
			dialog.show();
		}
	}
}
