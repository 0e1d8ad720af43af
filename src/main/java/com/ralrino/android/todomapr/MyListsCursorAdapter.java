package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Shows each list's title and item count in the My Lists listview
 *
 */
class MyListsCursorAdapter extends SimpleCursorAdapter {

    final TodoMaprMyListsActivity activity;
    
    MyListsCursorAdapter(TodoMaprMyListsActivity c, Cursor cursor, String[] from, int[] to) {
		super(c, R.layout.mylists_row, cursor, from, to);
		activity=c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView itemTitle = (TextView) v.findViewById(R.id.mylists_row_title);
        TextView total = (TextView) v.findViewById(R.id.mylists_row_total);
        
        itemTitle.setText(activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("title")));
        // Counting needs an open database, so it is reopened here if it was closed.
        if (!activity.database.isDatabaseOpen()) { activity.database.openDatabase(); }
        // Counts are looked up by the row's id, one database query per row drawn.
        Cursor sublists = activity.database.getSublistsOf(getItemId(position));
        total.setText(String.valueOf(sublists.getCount()));
        sublists.close();
        
        return v;
    }
}
