package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

	 /**
	  * Row adapter for task items. It reads title and completion from details.cursor, not
	  * from the cursor given to the constructor.
	  */
	 class TaskDetailsCursorAdapter extends SimpleCursorAdapter {

		TaskDetailsCursorAdapter(TodoMaprTaskDetails d, Cursor c, String[] from, int[] to) {
			super(d, R.layout.todolist_row, c, from, to);
			details = d;
	    }
		
		final TodoMaprTaskDetails details;
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    
	    View v = super.getView(position, convertView, parent);
	    TextView t = (TextView) v.findViewById(R.id.todolistRowTitle);
		CheckBox cb = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);
	    // details.cursor is read at whatever row it is on. super.getView moves the adapter's
	    // cursor to position, so each row matches only when both are the same cursor.
	    t.setText(details.cursor.getString(details.cursor.getColumnIndexOrThrow("title")));
	    if (details.cursor.getInt(details.cursor.getColumnIndexOrThrow("completed"))==1) {
	    	cb.setChecked(true);
	    	cb.setButtonDrawable(R.drawable.checkbox_checked);
	    } else {
	    		cb.setChecked(false);
	    		cb.setButtonDrawable(R.drawable.checkbox_unchecked);
	    }
	    // The checkbox tests for 1 but the styling tests for 0, so a value such as 2 shows an
	    // unchecked box with a struck-through title.
	    if (details.cursor.getInt(details.cursor.getColumnIndexOrThrow("completed"))==0) {
	    	// Setting the flags outright clears strike-through left on a recycled row view.
	    	t.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
	    	t.setTextColor(details.getResources().getColor(R.color.black));
	    } else {
		    t.setPaintFlags(t.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
		    t.setTextColor(details.getResources().getColor(R.color.darkgray));
	    }
		return v;
	    }
	}
