package com.ralrino.android.todomapr.adapter;

import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one My Tasks row, kept on the row's tag by TaskCursorAdapter.
 */
class TaskViewHolder {
  RelativeLayout rowLayout;
  TextView dateHeader, titleText, addressText, timeText, dateText;
  ImageView alarmIcon, recurringIcon, notesIcon, todoListIcon, categoryIcon, pinIcon;
  CheckBox checkBox;
  FrameLayout gtasksFrame;
}
