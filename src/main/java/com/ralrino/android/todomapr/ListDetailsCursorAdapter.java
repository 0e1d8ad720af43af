package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class ListDetailsCursorAdapter extends SimpleCursorAdapter {
    final TodoMaprListDetails details; // Reference to the parent activity
    
    ListDetailsCursorAdapter(TodoMaprListDetails c, Cursor cursor, String[] from, int[] to) {
		super(c, R.layout.todolist_row, cursor, from, to);
		details=c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    // super.getView moves the adapter's own cursor to this position. The title below is read from
    // details.cursor, so it matches the row only when that is the same cursor given to the
    // constructor.
    View v = super.getView(position, convertView, parent);
        
        TextView itemText = (TextView) v.findViewById(R.id.todolistRowTitle);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);
        
        /*
         * Get the item from the database.  
         */
        itemText.setText(details.cursor.getString(details.cursor.getColumnIndexOrThrow("title")));
        // GONE, unlike INVISIBLE, also frees the space the check box would take, so the title can
        // use the full row width.
        checkBox.setVisibility(CheckBox.GONE);
        
        return v;
    }
}
