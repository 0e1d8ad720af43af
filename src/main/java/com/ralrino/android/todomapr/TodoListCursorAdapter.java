package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class TodoListCursorAdapter extends SimpleCursorAdapter {
	
	TodoMaprNewActivity activity;

	TodoListCursorAdapter(TodoMaprNewActivity activity, Cursor c, String[] from, int[] to) {
		super(activity, 
	        	R.layout.todolist_row,
	        	c,
	        	from,
	        	to);
		this.activity = activity;
	}
	
	public View getView(int pos, View inView, ViewGroup parent) {
	        View v = super.getView(pos, inView, parent);
	        	        
	        TextView title = (TextView) v.findViewById(R.id.todolistRowTitle);
	        CheckBox completed = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);

            title.setText(activity.todoCursor.getString(activity.todoCursor.getColumnIndexOrThrow("title")));

	             if (activity.todoCursor.getInt(activity.todoCursor.getColumnIndexOrThrow("completed")) == 1)  {
	                    	
	            	 completed.setChecked(true);
	            	 completed.setButtonDrawable(R.drawable.checkbox_checked);
	             } else {
	            	 completed.setChecked(false);
	            	 completed.setButtonDrawable(R.drawable.checkbox_unchecked);
	             }

	             if (activity.todoCursor.getInt(activity.todoCursor.getColumnIndexOrThrow("completed")) == 0) {
	            	 // Assigning fresh flags rather than OR-ing clears a strike-through left on a
	            	 // recycled row view.
	            	 title.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			         title.setTextColor(activity.getResources().getColor(R.color.black));
	             } else {
	            	 title.setPaintFlags(title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	            	 title.setTextColor(activity.getResources().getColor(R.color.darkgray));
	             }
	            	        	     
	    return v;
	 
	}
}
