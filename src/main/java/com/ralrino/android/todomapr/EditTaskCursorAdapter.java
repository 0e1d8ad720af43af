package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class EditTaskCursorAdapter extends SimpleCursorAdapter {
    final TodoMaprEditProximityActivity activity; // Reference to the parent activity
    
	EditTaskCursorAdapter(TodoMaprEditProximityActivity c, Cursor cursor, String[] from, int[] to) {
		super(c, R.layout.todolist_row, cursor, from, to);
		activity=c;
	}

    /**
     * This reads activity.cursor, not a cursor argument, so activity.cursor must be the cursor
     * this adapter was built with. super.getView has already moved that cursor to position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
    
		// Get the text view and check box for this line item
        TextView itemText = (TextView) v.findViewById(R.id.todolistRowTitle);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);
        
        /*
         * Get the item from the database.  
         */
        itemText.setText(activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("title")));
        
    	// Manage the completeness state of the task.  Strike through completed items, black text for uncompleted items
    	if (activity.cursor.getInt(activity.cursor.getColumnIndexOrThrow("completed")) == 1) {
    		checkBox.setChecked(true);
    		checkBox.setButtonDrawable(R.drawable.checkbox_checked);
    	} else {
    		checkBox.setChecked(false);
    		checkBox.setButtonDrawable(R.drawable.checkbox_unchecked);
    	}
		
		if (activity.cursor.getInt(activity.cursor.getColumnIndexOrThrow("completed")) == 0) {
			// The flags are replaced rather than combined, because a recycled row may still carry
			// strikethrough from a completed item.
			itemText.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			itemText.setTextColor(activity.getResources().getColor(R.color.black));
		} else {
			itemText.setPaintFlags(itemText.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			itemText.setTextColor(activity.getResources().getColor(R.color.darkgray));
		}
		
        return v;
    }
}
