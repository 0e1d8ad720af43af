package com.ralrino.android.todomapr.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.ralrino.android.todomapr.R;
import com.ralrino.android.todomapr.TodoMaprMyTasksActivity;
import com.ralrino.android.todomapr.AppSettings;

/**
 * Checkbox handler that flips a task's completed state in the database and restores or cancels its
 * alarm and proximity alert. It then restyles the row and refreshes the widgets.
 */
class TaskCheckListener implements View.OnClickListener {
  final TaskCursorAdapter adapter;
  final long rowId;
  final Context context;

  TaskCheckListener(TaskCursorAdapter adapt, long id, Context cntxt) {
	adapter = adapt;
	rowId = id;
	context = cntxt;
  }
  
  @Override
  public void onClick(View v) {
	// toggle the completed state of the task
	boolean isZeroCoords = false;
	if (adapter.database.isCompleted(rowId)) {
	  // Reopening a task: tasks at zero coordinates only clear their flags. Other 1971 tasks get
	  // their proximity flag and geofence back, and the rest go back to map-only.
	  if (adapter.database.hasZeroCoordinates(rowId)) {
		adapter.database.resetTaskFlags(rowId);
		adapter.database.markTaskUpdatedAt(rowId, AppSettings.currentTimeMillis());
	  } else {
		// task unarchived and has proximity alert
		if (adapter.database.getTimeDate(rowId).contains("1971")) {
		  adapter.database.resetTaskFlags(rowId);
		  adapter.database.setProximityFlag(rowId);
		  // if no notification id is set yet, create a new one
		  Integer notificationId = adapter.database.getMaxNotificationId();
		  Integer notificationIdNew;

		  // The new id is the highest id plus one, or 1 when there is none or the highest is 0.
		  // For example, a highest id of 7 gives 8.
		  if (notificationId == null || notificationId == 0) {
			notificationIdNew = 1;
		  } else {
			notificationIdNew = notificationId + 1;
		  }

		  adapter.database.setNotificationId(notificationIdNew, rowId);
		  AppSettings.registerProximityAlert(context, adapter.database, rowId);
		} else {
		  adapter.database.markMapOnly(rowId);
		}
		adapter.database.markTaskUpdatedAt(rowId, AppSettings.currentTimeMillis());
	  }

	  // if the status was completed but we are unchecking the box, re-schedule the alarm if it hasn't expired
	  if (adapter.isAlarmUpcoming(rowId)) {
		int notificationId = adapter.database.getNotificationId(rowId);
		// if no notification id is set yet, create a new one
		if (notificationId == 0) {
		  // Same max-plus-one rule, without the null check above.
		  notificationId = adapter.database.getMaxNotificationId();
		  notificationId = notificationId + 1;
		}
		adapter.database.setNotificationId(notificationId, rowId);
		adapter.scheduleAlarm(rowId);
	  }

	  // mark as incomplete
	  adapter.viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_unchecked);
	  adapter.viewHolder.checkBox.setChecked(false);

	  // fill in row background
	  adapter.viewHolder.rowLayout.setBackgroundResource(R.drawable.list_states);
	  adapter.viewHolder.titleText.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

	  adapter.viewHolder.titleText.setTextColor(TodoMaprMyTasksActivity.appContext.getResources().getColor(R.color.black));
	  adapter.viewHolder.timeText.setTextColor(TodoMaprMyTasksActivity.appContext.getResources().getColor(R.color.darkgray));

	  if (adapter.database.getTimeDate(rowId).contains("1971")) {
		// proximity alert
		adapter.viewHolder.pinIcon.setImageResource(R.drawable.proximity);
	  } else {
		 // regular map task
		adapter.viewHolder.pinIcon.setImageResource(R.drawable.map_pin_new_tiny);
	  }
	} else {
		String timeDate = "";

		// cancel alarm as needed, recurring and proximity alerts require logic below
		if (adapter.database.hasZeroCoordinates(rowId)) {
		  // completing task that isn't displayed on the map
		  adapter.database.markCompletedOffMap(rowId);
		  adapter.database.markTaskUpdatedAt(rowId, AppSettings.currentTimeMillis());
		  isZeroCoords = true;
		} else {
		  adapter.database.markCompleted(rowId);
		  timeDate = adapter.database.getTimeDate(rowId);

		  // 1971 tasks carry a proximity alert. The flag is cleared, the geofence removed and the
		  // notification id freed.
		  if (timeDate.contains("1971")) {
			adapter.database.clearProximityFlag(rowId);
			// remove geofence for passed in row id
			AppSettings.unregisterProximityAlert(context, adapter.database, rowId);
			adapter.database.setNotificationId(0, rowId);
		  }

		  adapter.database.markTaskUpdatedAt(rowId, AppSettings.currentTimeMillis());
		}

		// retrieve notification id
		int notificationId = adapter.database.getNotificationId(rowId);
		// check for recurrence
		if (adapter.database.isRecurring(rowId)) {
		  // The last argument tells processRepeat whether the task is on the map. A returned 0
		  // means no alarm is scheduled.
		  long recurTimestamp = AppSettings.processRepeat(adapter.database, notificationId, rowId, !isZeroCoords);
		  if (recurTimestamp != 0) {
			adapter.scheduleAlarm(recurTimestamp);
		  }
		}

	  // Id 0 means no reminder, which matches the alarm-icon rule in the adapter.
	  if (notificationId != 0) {
		AppSettings.cancelReminder(notificationId, rowId, adapter.database, TodoMaprMyTasksActivity.appContext);
		adapter.database.setNotificationId(0, rowId);
	  }

	  adapter.viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_checked);
	  adapter.viewHolder.checkBox.setChecked(true);

	  // fill in row background
	  adapter.viewHolder.rowLayout.setBackgroundResource(R.drawable.taskitemborder_completed);
	  adapter.viewHolder.titleText.setPaintFlags(adapter.viewHolder.titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

	  adapter.viewHolder.titleText.setTextColor(TodoMaprMyTasksActivity.appContext.getResources().getColor(R.color.darkgray));
	  adapter.viewHolder.timeText.setTextColor(TodoMaprMyTasksActivity.appContext.getResources().getColor(R.color.darkgray));
	  adapter.viewHolder.pinIcon.setImageResource(0);
	}

	adapter.getCursor().requery();
	// Widgets are refreshed after every toggle, in either direction.
	AppSettings.updateWidgets(adapter.context);
  }
}
