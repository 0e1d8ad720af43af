package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

	 class NewProximityTodoListCursorAdapter extends SimpleCursorAdapter {

		NewProximityTodoListCursorAdapter(TodoMaprNewProximityActivity act, Cursor c, String[] from, int[] to) {
			super(act, R.layout.todolist_row, c, from, to);
			activity = act;
	    }
		
		final TodoMaprNewProximityActivity activity;

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    
	    View v = super.getView(position, convertView, parent);
	    TextView t = (TextView) v.findViewById(R.id.todolistRowTitle);
		CheckBox cb = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);
	    // Values come from activity.taskCursor at its current row. super.getView moves the
	    // adapter's cursor to position, so rows line up only when both are the same cursor.
	    t.setText(activity.taskCursor.getString(activity.taskCursor.getColumnIndexOrThrow("title")));
	    if (activity.taskCursor.getInt(activity.taskCursor.getColumnIndexOrThrow("completed"))==1) {
	    	cb.setChecked(true);
	    	cb.setButtonDrawable(R.drawable.checkbox_checked);
	    } else {
	    		cb.setChecked(false);
	    		cb.setButtonDrawable(R.drawable.checkbox_unchecked);
	    }
	    // The checkbox tests for 1 but the styling tests for 0, so any other value shows an
	    // unchecked box with a struck-through title.
	    if (activity.taskCursor.getInt(activity.taskCursor.getColumnIndexOrThrow("completed"))==0) {
	    	// Setting the flags outright clears strike-through left on a recycled row view.
	    	t.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
	    	t.setTextColor(activity.getResources().getColor(R.color.black));
	    } else {
		    t.setPaintFlags(t.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
		    t.setTextColor(activity.getResources().getColor(R.color.darkgray));
	    }
		return v;
	    }
	}
