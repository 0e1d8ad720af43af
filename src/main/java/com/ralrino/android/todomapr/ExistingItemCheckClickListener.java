/*
 * Handles a click next to the tag field. When the typed tag already exists in the database, it
 * opens a DeleteTagDialog with three choice buttons; otherwise it just clears the field. The three
 * choice listeners get this object as their parent and reach the activity through it.
 */
package com.ralrino.android.todomapr;

import android.view.View;
import android.widget.Button;

class ExistingItemCheckClickListener implements View.OnClickListener {

	final TodoMaprNewProximityActivity activity;

	ExistingItemCheckClickListener(TodoMaprNewProximityActivity activity)
	{
		this.activity = activity;
	}
    public void onClick(View v) {
    	// The empty check comes first, so the database is not queried for a blank tag.
    	if (!activity.tagsInput.getText().toString().equals("")  && 
 		        activity.database.hasTag(activity.tagsInput.getText().toString())) {
 		   DeleteTagDialog dialog = new DeleteTagDialog(activity);
 		   Button thisTaskChoice = (Button) dialog.findViewById(R.id.btnThisTask);
 		   Button allTasksChoice = (Button) dialog.findViewById(R.id.btnAllTasks);
 		   Button cancelChoice = (Button) dialog.findViewById(R.id.btnDismiss);
 		   
    	   thisTaskChoice.setOnClickListener(new ThisTaskChoiceListener(this, dialog));
    	   allTasksChoice.setOnClickListener(new AllTasksChoiceListener(this, dialog));
    	   cancelChoice.setOnClickListener(new DismissChoiceListener(this, dialog));

    	   // Show is called only after all three buttons have their listeners.
    	   dialog.show();
    	   }
      	   else
   		   {
   		   activity.tagsInput.setText("");
   		   }
    	}
    }
