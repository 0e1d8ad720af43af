package com.ralrino.android.todomapr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Handles a tap on a calendar day: it opens My Tasks for that date or returns the date to the
 * caller, then closes.
 */
class DateItemClickListener implements AdapterView.OnItemClickListener {
  final TodoMaprCalendarActivity activity;
  
  DateItemClickListener(TodoMaprCalendarActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    TextView date = (TextView) v.findViewById(R.id.date);
    // Empty cells are filler with no date and are ignored; instanceof is also false for null.
    if (date instanceof TextView && !date.getText().equals("")) {
      Intent intent = new Intent();
      String day = date.getText().toString();
      // Pads single digits, so "7" becomes "07" and the date reads "yyyy-MM-dd".
      if (day.length() == 1) {
        day = "0" + day;
      }
      // Check whether we are opening myTasks view or returning
      // values to the My Tasks view
      boolean fromWidget = false;
      Bundle extras = activity.getIntent().getExtras();
      if (extras != null) {
        fromWidget = extras.getBoolean("fromWidget", false);
      }
      // From the widget there is no caller waiting for a result, so My Tasks is opened directly.
      if (fromWidget) {
        // Create intent to show the selected date
        Intent iCal = new Intent(v.getContext(), TodoMaprMyTasksActivity.class);
        iCal.putExtra("date", DateFormat.format("yyyy-MM", activity.calendar) + "-" + day);
        activity.startActivity(iCal);
      } else {
        // Send intent to return the selected date
        intent.putExtra("date", DateFormat.format("yyyy-MM", activity.calendar) + "-" + day);
        // The caller gets the date under the "date" extra.
        activity.setResult(Activity.RESULT_OK, intent);
      }
      // Close the calendar
      activity.finish();
    }
  }
}
