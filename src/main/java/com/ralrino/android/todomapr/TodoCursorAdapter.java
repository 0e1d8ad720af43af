package com.ralrino.android.todomapr;

import android.database.Cursor;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class TodoCursorAdapter extends SimpleCursorAdapter {

	private final TodoMaprEditActivity activity;
	
	TodoCursorAdapter(TodoMaprEditActivity activity,
			Cursor currentCursor,
			String[] whereColumns,
			int[] whereValues) {
		super(activity, R.layout.todolist_row, currentCursor, whereColumns, whereValues);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent's getView moves the adapter's cursor to position; the reads below from
		// activity.listCursor land on the right row only if it is that same cursor.
		View row = super.getView(position, convertView, parent);
		
		TextView title = (TextView) row.findViewById(R.id.todolistRowTitle);
		CheckBox checkBoxCompleted = (CheckBox) row.findViewById(R.id.todolistRowCheckbox);
		title.setText(activity.listCursor.getString(activity.listCursor.getColumnIndexOrThrow("title")));
		
		// Only the value 1 counts as checked; any other value shows the unchecked drawable.
		if (activity.listCursor.getInt(activity.listCursor.getColumnIndexOrThrow("completed")) == 1) {
			checkBoxCompleted.setChecked(true);
			checkBoxCompleted.setButtonDrawable(R.drawable.checkbox_checked);
		} else {
			checkBoxCompleted.setChecked(false);			
			checkBoxCompleted.setButtonDrawable(R.drawable.checkbox_unchecked);
		}
		
		if (activity.listCursor.getInt(activity.listCursor.getColumnIndexOrThrow("completed")) == 0) {
			// Replacing the flags outright clears a strike-through left on a recycled row; any
			// value other than 0 strikes the title, so 2 would show unchecked yet struck through.
			title.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			title.setTextColor(activity.getResources().getColor(R.color.black));
		} else {
			title.setPaintFlags(title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			title.setTextColor(activity.getResources().getColor(R.color.darkgray));
		}		
		
		return row;
	}
}
