/*
 * Binds the rows of a task's checklist. Each row shows an item title and a checkbox: completed
 * items are checked, struck through and grey, and open items are plain and black.
 */
package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class TaskDetailsProximityTodoListCursorAdapter extends SimpleCursorAdapter {
    final TodoMaprTaskDetailsProximity proximity;

    TaskDetailsProximityTodoListCursorAdapter(final TodoMaprTaskDetailsProximity proximity, final Cursor c,final String[] from,final int[] to){
        super(proximity, R.layout.todolist_row, c, from, to);
        this.proximity = proximity;
    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent) {

        // super.getView reuses or inflates the row and runs the column bindings before the title
        // and checkbox are overridden below.
        View v = super.getView(pos, inView, parent);

        TextView tv = (TextView) v.findViewById(R.id.todolistRowTitle);
        CheckBox cb = (CheckBox) v.findViewById(R.id.todolistRowCheckbox);

        // This reads proximity.cursor, which must sit on this row's record. That holds when it is
        // the cursor this adapter was built with, because super.getView moves that cursor.
        tv.setText(proximity.cursor.getString(proximity.cursor.getColumnIndexOrThrow("title")));

        // Only a completed value of 1 checks the box; any other value leaves it unchecked.
        if(proximity.cursor.getInt(proximity.cursor.getColumnIndexOrThrow("completed")) == 1)
        {
            cb.setChecked(true);
            cb.setButtonDrawable(R.drawable.checkbox_checked);
        }
        else
        {
            cb.setChecked(false);
            cb.setButtonDrawable(R.drawable.checkbox_unchecked);
        }

        if(proximity.cursor.getInt(proximity.cursor.getColumnIndexOrThrow("completed")) == 0) {
            // Replacing the flags outright clears any strike-through left on a recycled row.
            tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
            tv.setTextColor(proximity.getResources().getColor(R.color.black));
        }

        else{
            tv.setPaintFlags(tv.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            tv.setTextColor(proximity.getResources().getColor(R.color.darkgray));
        }

        return(v);
    }
}
