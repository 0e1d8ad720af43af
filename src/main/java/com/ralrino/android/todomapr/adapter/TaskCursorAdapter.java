/*
 * Binds task rows from a database cursor into the My Tasks list, with a group header above the
 * first row of each group plus subtitle, date and time text, completion styling and icons.
 * Grouping is fixed in the constructor from two preferences: todayOrAll "6" groups by due label,
 * otherwise taskOrder "1" or "2" groups by title initial and any other value groups by date.
 * Headers are chosen by peeking at the previous cursor row, so the cursor must be sorted by that
 * key. Rows cache their views in a TaskViewHolder tag and get click, checkbox and context-menu
 * listeners, and scheduleAlarm and isAlarmUpcoming serve the checkbox listener.
 */
package com.ralrino.android.todomapr.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralrino.android.todomapr.R;
import com.ralrino.android.todomapr.TodoMaprMyTasksActivity;
import com.ralrino.android.todomapr.TaskDatabase;
import com.ralrino.android.todomapr.AppSettings;
import com.ralrino.android.todomapr.receivers.TodoMaprAlarmReceiver;

import java.util.Calendar;

public class TaskCursorAdapter extends SimpleCursorAdapter {
  /**
   * Reassigned on every bindView call to the holder of the row just bound; TaskCheckListener
   * restyles its views through this field.
   */
  TaskViewHolder viewHolder;
  private final LayoutInflater inflater;
  /**
   * Both preference strings are read once at construction, so a changed preference only takes
   * effect in a new adapter.
   */
  private String taskOrder;
  private String todayOrAll;
  /**
   * Package-visible so TaskCheckListener can read and update task state by row id.
   */
  TaskDatabase database;
  Context context;

  // flag to group by date or not, will be set on construction
  private boolean groupByDate;

  public TaskCursorAdapter(TaskDatabase database, Context context, int layout, Cursor cursor, String[] from, int[] to) {
    super(context, layout, cursor, from, to);
    inflater = LayoutInflater.from(context);
    this.database = database;
    this.context = context;

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults are "3" and "5", so with neither preference set the list groups by date.
    taskOrder = prefs.getString("taskOrder", "3");
    todayOrAll = prefs.getString("todayOrAll", "5");

    // Only "1" and "2" select title-initial grouping; for example, "3" or any unknown value gives
    // groupByDate true.
    if (taskOrder.equals("1") || taskOrder.equals("2")) {
      groupByDate = false;
    } else {
      groupByDate = true;
    }
  }

  /**
   * super.bindView first fills the from/to column mappings, and the code below then sets the
   * header, text, styling, icons and listeners on top of them.
   */
  @Override
  public void bindView(View row, Context context, Cursor cursor) {
    // Stays null for the first row or when the previous row can't be reached, and null makes the
    // row start a new group.
    String prevDate = null;
    super.bindView(row, context, cursor);

    // ui elements
    viewHolder = (TaskViewHolder) row.getTag();
    viewHolder = (TaskViewHolder) row.getTag();
    // Views are looked up only for a row that has no holder yet; recycled rows reuse the holder
    // stored in their tag.
    if (viewHolder == null) {
      viewHolder = new TaskViewHolder();
      viewHolder = new TaskViewHolder();

      // Each id must exist in the mytasks_row layout, or the field stays null and its first use
      // below throws.
      viewHolder.rowLayout = (RelativeLayout) row.findViewById(R.id.mytasksRowRLayout01);
      viewHolder.dateHeader = (TextView) row.findViewById(R.id.mytasks_row_dateTitleHeader);
      viewHolder.titleText = (TextView) row.findViewById(R.id.mytasks_row_title);
      viewHolder.addressText = (TextView) row.findViewById(R.id.mytasks_row_address);
      viewHolder.timeText = (TextView) row.findViewById(R.id.mytasks_row_time);
      viewHolder.dateText = (TextView) row.findViewById(R.id.mytasks_row_date);
      viewHolder.alarmIcon = (ImageView) row.findViewById(R.id.mytasks_row_alarm);
      viewHolder.recurringIcon = (ImageView) row.findViewById(R.id.mytasks_row_recurring);
      viewHolder.notesIcon = (ImageView) row.findViewById(R.id.mytasks_row_notes);
      viewHolder.todoListIcon = (ImageView) row.findViewById(R.id.mytasks_row_todolist);
      viewHolder.categoryIcon = (ImageView) row.findViewById(R.id.mytasks_row_category);
      viewHolder.pinIcon = (ImageView) row.findViewById(R.id.mytasks_row_pin);
      viewHolder.checkBox = (CheckBox) row.findViewById(R.id.mytasks_row_checkbox);
      viewHolder.gtasksFrame = (FrameLayout) row.findViewById(R.id.mytasks_gtasks_ff01);

      // Storing the holder in the tag lets later binds of this row view skip the findViewById
      // calls.
      row.setTag(viewHolder);
      row.setTag(viewHolder);
    }



    // setting list_row group header
    if (todayOrAll.equals("6")) {
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // grouped by due label
      // ---------------------------------------------------------------------------------------------------------------------------------------

      // updating list_row group header
      String curDateStr = AppSettings.getDueLabel(cursor.getString(cursor.getColumnIndexOrThrow("timeDate")), context);
      String prevHeader = "";
      // The first row has no predecessor, so it skips the peek and always shows its header.
      if (cursor.getPosition() > 0) {
        if (cursor.moveToPrevious()) {
          prevDate = cursor.getString(cursor.getColumnIndexOrThrow("timeDate"));
          prevHeader = AppSettings.getDueLabel(prevDate, context);
          // Stepping back to the current row is required, because every later column read in
          // bindView uses this cursor position.
          cursor.moveToNext();
        }
      }

      // hide the header when the previous row has the same due label
      if (prevDate != null && curDateStr.equals(prevHeader)) {
        // Hidden only when both rows give the same label; for example, two Overdue tasks in a row
        // show the header once, above the first one.
        viewHolder.dateHeader.setVisibility(View.GONE);
      } else {
        viewHolder.dateHeader.setVisibility(View.VISIBLE);
        viewHolder.dateHeader.setText(curDateStr);

        // The label is compared with the localized Overdue string, and only that label is drawn
        // red; every other label is dark gray.
        if (curDateStr.equals(context.getResources().getString(R.string.Overdue))) {
          viewHolder.dateHeader.setTextColor(Color.RED);
        } else {
          viewHolder.dateHeader.setTextColor(context.getResources().getColor(R.color.darkgray));
        }
        // Typeface and size are set every time the header is shown, so a recycled row view always
        // gets the same header style.
        viewHolder.dateHeader.setTypeface(null, Typeface.BOLD);
        viewHolder.dateHeader.setTextSize(14);
      }
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // end grouped by due label
      // ---------------------------------------------------------------------------------------------------------------------------------------
    } else if (groupByDate) {
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // grouped by date
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // updating list_row group header
      String currentDate = cursor.getString(cursor.getColumnIndexOrThrow("timeDate")).split(" ")[0];
      // Only the part of timeDate before the first space is compared, so tasks on the same day at
      // different times share one header.
      if (cursor.getPosition() > 0) {
        if (cursor.moveToPrevious()) {
          prevDate = cursor.getString(cursor.getColumnIndexOrThrow("timeDate")).split(" ")[0];
          cursor.moveToNext();
        }
      }

      // Tasks without a due date (1970/1971) go under "No Due Date"; the header is hidden
      // when the previous row has the same date.
      if (prevDate == null && (currentDate.contains("1970") || currentDate.contains("1971"))) {
        // The first row gets No Due Date when its date contains 1970 or 1971; later undated rows
        // share it through the equality check below.
        viewHolder.dateHeader.setVisibility(View.VISIBLE);
        viewHolder.dateHeader.setText(context.getResources().getString(R.string.NoDueDate));
        viewHolder.dateHeader.setTextSize(14);
      } else if (prevDate != null && prevDate.equals(currentDate)) {
        viewHolder.dateHeader.setVisibility(View.GONE);
      } else {
        // Reached for a first row that has a date, or whenever the date differs from the previous
        // row; an undated row after a dated one still gets No Due Date.
        viewHolder.dateHeader.setVisibility(View.VISIBLE);
        // don't reformat tasks without date nor time
        if (currentDate.contains("1970") || currentDate.contains("1971")) {
          viewHolder.dateHeader.setText(context.getResources().getString(R.string.NoDueDate));
        } else {
          // formatDueDate receives only the date part, without the time.
          viewHolder.dateHeader.setText(AppSettings.formatDueDate(currentDate, context));
        }
        viewHolder.dateHeader.setTextSize(14);
      }
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // end grouped by date
      // ---------------------------------------------------------------------------------------------------------------------------------------
    } else {
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // grouped by first letter of title
      // ---------------------------------------------------------------------------------------------------------------------------------------
      Character currentFirstLetter = cursor.getString(cursor.getColumnIndexOrThrow("title")).toLowerCase().charAt(0);
      // Lower-casing and then upper-casing the first character maps "apple" and "Apple" to A, so
      // both share one header; titles must be non-empty, since charAt(0) throws on an empty
      // string.
      currentFirstLetter = Character.toUpperCase(currentFirstLetter);

      // Null marks the first row, which always shows its letter header.
      Character prevFirstLetter = null;
      if (cursor.getPosition() > 0) {
        if (cursor.moveToPrevious()) {
          prevFirstLetter = cursor.getString(cursor.getColumnIndexOrThrow("title")).toLowerCase().charAt(0);
          prevFirstLetter = Character.toUpperCase(prevFirstLetter);
          // Moves back to the current row before the remaining column reads.
          cursor.moveToNext();
        }
      }

      // hide the header when the previous row starts with the same letter
      if (prevFirstLetter != null && prevFirstLetter.equals(currentFirstLetter)) {
        viewHolder.dateHeader.setVisibility(View.GONE);
      } else {
        viewHolder.dateHeader.setVisibility(View.VISIBLE);
        viewHolder.dateHeader.setText(currentFirstLetter.toString());
        viewHolder.dateHeader.setTextSize(14);
      }
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // end grouped by first letter of title
      // ---------------------------------------------------------------------------------------------------------------------------------------
    }

    // setting meta details into view
    viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndex("title")));
    // Tasks of type 1 show the description instead of the location. So do type 0 tasks without
    // coordinates.
    if (cursor.getInt(cursor.getColumnIndexOrThrow("taskType")) == 1) {
      viewHolder.addressText.setText(cursor.getString(cursor.getColumnIndex("description")));
    } else if (cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat")) == 0 && cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng")) == 0
        && cursor.getInt(cursor.getColumnIndexOrThrow("taskType")) == 0) {
      viewHolder.addressText.setText(cursor.getString(cursor.getColumnIndex("description")));
    } else {
      // Every other row, for example a type 0 task with coordinates, shows the location column.
      viewHolder.addressText.setText(cursor.getString(cursor.getColumnIndex("location")));
    }

    // Set on every row, but hidden below for date-grouped rows whose date contains 1971 and for
    // title-grouped rows with no due date.
    viewHolder.timeText.setText(AppSettings.formatTime12Hour(cursor.getString(cursor.getColumnIndexOrThrow("timeDate"))));
    if (todayOrAll.equals("6")) {
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // grouped by due label
      // ---------------------------------------------------------------------------------------------------------------------------------------
      viewHolder.dateText.setVisibility(View.VISIBLE);

      String dateText = AppSettings.getDatePart(cursor.getString(cursor.getColumnIndexOrThrow("timeDate")));
      // Both 1970 and 1971 dates show No Due Date; in this mode the time text stays visible.
      if (dateText.contains("1970") || dateText.contains("1971")) {
        viewHolder.dateText.setText(context.getResources().getString(R.string.NoDueDate));
      } else {
        viewHolder.dateText.setText(dateText);
      }
    } else if (groupByDate) {
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // grouped by date
      // ---------------------------------------------------------------------------------------------------------------------------------------
      viewHolder.dateText.setVisibility(View.GONE);
      // In date mode the date is shown in the header, so dateText is hidden; only 1971 hides the
      // time, while a 1970 row still shows it.
      if (AppSettings.getDatePart(cursor.getString(cursor.getColumnIndexOrThrow("timeDate"))).contains("1971")) {
        viewHolder.timeText.setVisibility(View.GONE);
      } else {
        viewHolder.timeText.setVisibility(View.VISIBLE);
      }
    } else {
      // ---------------------------------------------------------------------------------------------------------------------------------------
      // grouped by first letter of title
      // ---------------------------------------------------------------------------------------------------------------------------------------
      viewHolder.dateText.setVisibility(View.VISIBLE);
      String dateText = AppSettings.getDatePart(cursor.getString(cursor.getColumnIndexOrThrow("timeDate")));
      // In title mode each row shows its own date because the header is only a letter, and undated
      // rows also hide the time.
      if (dateText.contains("1970") || dateText.contains("1971")) {
        viewHolder.dateText.setText(context.getResources().getString(R.string.NoDueDate));
        viewHolder.timeText.setVisibility(View.GONE);
      } else {
        viewHolder.dateText.setText(dateText);
        viewHolder.timeText.setVisibility(View.VISIBLE);
      }
    }

    // icon flags and colors
    if (cursor.getInt(cursor.getColumnIndexOrThrow("map")) == 1) {
      // The map flag takes priority, so a mapped row gets the map pin whatever its date.
      viewHolder.pinIcon.setImageResource(R.drawable.map_pin_new_tiny);
    } else if (cursor.getString(cursor.getColumnIndex("timeDate")).contains("1971")) {
      // The proximity icon needs both a date containing 1971 and proximity 1; a 1971 row with
      // proximity 0 gets no icon.
      if (cursor.getInt(cursor.getColumnIndexOrThrow("proximity")) == 1) {
        viewHolder.pinIcon.setImageResource(R.drawable.proximity);
      } else {
        // Resource id 0 clears the image.
        viewHolder.pinIcon.setImageResource(0);
      }
    } else {
      viewHolder.pinIcon.setImageResource(0);
    }

    // Incomplete rows reset their paint flags to plain anti-aliased text, which removes any
    // strike-through left by a recycled completed row; completed rows add strike-through to the
    // existing flags.
    if (cursor.getInt(cursor.getColumnIndexOrThrow("completed")) == 0) {
      // fill in row selector background
      viewHolder.rowLayout.setBackgroundResource(R.drawable.list_states);
      viewHolder.titleText.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
      viewHolder.titleText.setTextColor(TodoMaprMyTasksActivity.appContext.getResources().getColor(R.color.black));
      viewHolder.timeText.setTextColor(TodoMaprMyTasksActivity.appContext.getResources().getColor(R.color.darkgray));
    } else {
      // fill in row background
      viewHolder.rowLayout.setBackgroundResource(R.drawable.taskitemborder_completed);
      viewHolder.titleText.setPaintFlags(viewHolder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      viewHolder.titleText.setTextColor(TodoMaprMyTasksActivity.appContext.getResources().getColor(R.color.darkgray));
      viewHolder.timeText.setTextColor(TodoMaprMyTasksActivity.appContext.getResources().getColor(R.color.darkgray));
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------
    // icons
    // ---------------------------------------------------------------------------------------------------------------------------------------
    // alarm
    long rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    // notifyFlag picks the icon: 0 audible, 1 vibrate, 2 silent. The icon shows only when the task
    // also has a notification id above 0, so flag 1 with id 0 hides it.
    int notifyFlag = database.getTaskNotification(rowId);
    if (notifyFlag == 0 && database.getNotificationId(rowId) > 0) {
      // Each branch sets both the image and the visibility, so a recycled row never keeps the
      // previous task's icon.
      viewHolder.alarmIcon.setImageResource(R.drawable.icon_audible);
      viewHolder.alarmIcon.setVisibility(View.VISIBLE);
    } else if (notifyFlag == 1 && database.getNotificationId(rowId) > 0) {
      viewHolder.alarmIcon.setImageResource(R.drawable.icon_vibrate);
      viewHolder.alarmIcon.setVisibility(View.VISIBLE);
    } else if (notifyFlag == 2 && database.getNotificationId(rowId) > 0) {
      viewHolder.alarmIcon.setImageResource(R.drawable.icon_silent);
      viewHolder.alarmIcon.setVisibility(View.VISIBLE);
    } else {
      viewHolder.alarmIcon.setVisibility(View.GONE);
    }

    // recurring
    if (database.hasRecurrence(rowId)) {
      viewHolder.recurringIcon.setImageResource(R.drawable.icon_recurring);
      viewHolder.recurringIcon.setVisibility(View.VISIBLE);
    } else {
      viewHolder.recurringIcon.setVisibility(View.GONE);
    }

    // notes
    try {
      // An empty description hides the notes icon; a null description makes the equals call throw
      // NullPointerException, which the catch below turns into the same hidden state.
      if (!cursor.getString(cursor.getColumnIndexOrThrow("description")).equals("")
          && !cursor.getString(cursor.getColumnIndexOrThrow("description")).equals(null)) {
        viewHolder.notesIcon.setImageResource(R.drawable.icon_notes);
        viewHolder.notesIcon.setVisibility(View.VISIBLE);
      } else {
        viewHolder.notesIcon.setImageResource(R.drawable.icon_notes);
        viewHolder.notesIcon.setVisibility(View.GONE);
      }
    } catch (NullPointerException exception) {
      viewHolder.notesIcon.setImageResource(R.drawable.icon_notes);
      viewHolder.notesIcon.setVisibility(View.GONE);
    }

    // todo list
    if (!database.hasSubtasks(rowId)) {
      // The drawable is set in both branches, and only the visibility depends on whether the task
      // has subtasks.
      viewHolder.todoListIcon.setImageResource(R.drawable.icon_todolist);
      viewHolder.todoListIcon.setVisibility(View.GONE);
    } else {
      viewHolder.todoListIcon.setImageResource(R.drawable.icon_todolist);
      viewHolder.todoListIcon.setVisibility(View.VISIBLE);
    }

    // tag
    if (!database.getTag(rowId).equals("")) {
      // Any non-empty tag shows the tag icon; getTag must return a non-null string here, since
      // equals is called on its result.
      viewHolder.categoryIcon.setImageResource(R.drawable.icon_tag);
      viewHolder.categoryIcon.setVisibility(View.VISIBLE);
    } else {
      viewHolder.categoryIcon.setImageResource(R.drawable.icon_tag);
      viewHolder.categoryIcon.setVisibility(View.GONE);
    }

    // gtasks indicator
    if (cursor.getInt(cursor.getColumnIndexOrThrow("taskType")) == 1 || database.hasTaskIdNotNull(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))) {
      // The frame shows for type 1 tasks or for any task the database reports a non-null task id
      // for.
      viewHolder.gtasksFrame.setVisibility(View.VISIBLE);
    } else {
      viewHolder.gtasksFrame.setVisibility(View.GONE);
    }

    // checkBox complete indicator
    if (cursor.getInt(cursor.getColumnIndexOrThrow("completed")) == 1) {
      // The checkbox state is set on every bind so a recycled row never keeps the previous task's
      // check; completed rows also clear the pin icon chosen above.
      viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_checked);
      viewHolder.checkBox.setChecked(true);
      viewHolder.pinIcon.setImageResource(0);
      getCursor().requery();
    } else {
      viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_unchecked);
      viewHolder.checkBox.setChecked(false);
      getCursor().requery();
    }
    // A new listener is created on each bind and bound to this row's _id, so a recycled view
    // toggles the task it now shows.
    viewHolder.checkBox.setOnClickListener(new TaskCheckListener(TaskCursorAdapter.this, rowId, context));
    // ---------------------------------------------------------------------------------------------------------------------------------------
    // end icons
    // ---------------------------------------------------------------------------------------------------------------------------------------

    row.setOnClickListener(new TaskClickListener(TaskCursorAdapter.this, rowId, context));

    // context menu for each item
    row.setOnCreateContextMenuListener(new TaskContextMenuListener(this));
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // The view built by the super call is discarded; the row returned is a fresh mytasks_row
    // inflated against the parent for layout params but not attached to it.
    super.newView(context, cursor, parent);
    return inflater.inflate(R.layout.mytasks_row, parent, false);
  }

  final void scheduleAlarm(long rowId) {
    Calendar calendar = Calendar.getInstance();
    String due = database.getTimeDate(rowId);

    int reminderMins = database.getReminder(rowId);
    String task = database.getTaskTitle(rowId);
    String location = database.getTaskLocation(rowId);
    int notification = database.getTaskNotification(rowId);
    int notificationId = database.getNotificationId(rowId);

    // date parts
    String[] dateTime = due.split("-");
    // timeDate must have the form year-month-day hour:minute; for example "Y-M-D 14:30" splits
    // into {Y, M, "D 14:30"}, then into D and "14:30", then into hour 14 and minute 30. Any other
    // form throws while indexing or parsing.
    String[] dateTimeArray = dateTime[2].split(" ");
    String[] timeArray = dateTimeArray[1].split(":");

    // calendar with new daily and time
    calendar.set(Integer.parseInt(dateTime[0]), Integer.parseInt(dateTime[1]) - 1, Integer.parseInt(dateTimeArray[0]), Integer.parseInt(timeArray[0]),
        Integer.parseInt(timeArray[1]));

    // The month is zero-based in Calendar, hence the -1 above, and seconds and milliseconds keep
    // the current time's values. Negating reminderMins moves the alarm earlier: a task due at
    // 14:30 with 15 reminder minutes fires at 14:15.
    int minutesBefore = -reminderMins;
    calendar.add(Calendar.MINUTE, minutesBefore);

    // build intent
    Intent intent = new Intent(TodoMaprMyTasksActivity.appContext, TodoMaprAlarmReceiver.class);
    intent.putExtra("title", task);
    intent.putExtra("location", location);
    intent.putExtra("notification", notification);
    intent.putExtra("notificationId", notificationId);

    // notificationId also serves as the request code, so each id maps to its own PendingIntent,
    // and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(TodoMaprMyTasksActivity.appContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) TodoMaprMyTasksActivity.appContext.getSystemService(Context.ALARM_SERVICE);
    // Setting an alarm with a matching PendingIntent replaces any earlier alarm for it instead of
    // adding a second one.
    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
  }

  /**
   * Make sure the timer has not expired yet otherwise it is useless
   * 
   * @param rowId
   * @return true if timer has not expired, false otherwise
   */
  final boolean isAlarmUpcoming(long rowId) {
    // Uses the same parsing as scheduleAlarm, so it has the same timeDate format requirement and
    // computes the same fire time.
    String due = database.getTimeDate(rowId);

    int reminderMins = database.getReminder(rowId);
    Calendar nowCal = Calendar.getInstance();
    Calendar dueCal = Calendar.getInstance();

    // date parts
    String[] dateTime = due.split("-");
    String[] dateTimeArray = dateTime[2].split(" ");
    String[] timeArray = dateTimeArray[1].split(":");

    // calendar with new daily and time
    dueCal.set(Integer.parseInt(dateTime[0]), Integer.parseInt(dateTime[1]) - 1, Integer.parseInt(dateTimeArray[0]), Integer.parseInt(timeArray[0]),
        Integer.parseInt(timeArray[1]));

    int minutesBefore = -reminderMins;
    dueCal.add(Calendar.MINUTE, minutesBefore);

    // only schedule if not yet passed
    if (dueCal.compareTo(nowCal) == 1) {
      // Calendar.compareTo returns 1 only when the reminder time is later than now, for example a
      // reminder 15 minutes ahead.
      return true;
    }

    // An equal or earlier reminder time counts as expired, so no alarm is rescheduled for it.
    return false;
  }
}
