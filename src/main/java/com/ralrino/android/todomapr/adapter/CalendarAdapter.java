package com.ralrino.android.todomapr.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrino.android.todomapr.R;
import com.ralrino.android.todomapr.TodoMaprCalendarActivity;
import com.ralrino.android.todomapr.TaskDatabase;
import com.ralrino.android.todomapr.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month grid adapter with one cell per entry of days. Leading blank strings push the 1st to the
 * right column so that weeks start on Monday.
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;

	private Calendar calendar;
	private Calendar today;
	public String[] days;
	private ArrayList<String> taskDays;
	private TaskDatabase database;

	// constructor
	public CalendarAdapter(Context context, Calendar calendar) {
		this.calendar = calendar;
		// today copies the date passed in before it is moved to the 1st. The caller's own Calendar
		// object is changed to the 1st of its month.
		this.today = (Calendar) calendar.clone();
		this.database = new TaskDatabase(context);
		this.context = context;

		calendar.set(Calendar.DAY_OF_MONTH, 1);
		taskDays = new ArrayList<String>();

		fillDays();
	}

	public void setTaskDays(ArrayList<String> taskDays) {
		this.taskDays = taskDays;
	}

	// initiate days array based on month
	public void fillDays() {
		taskDays.clear();

		// days in the month
		int max_date = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int first_day = calendar.get(Calendar.DAY_OF_WEEK);

		// initiate days array
		if (first_day == 1) {
			// month starts on a Sunday: six leading blanks, since weeks start on Monday
			days = new String[(max_date + 6)];
		} else {
			// One blank per weekday before the 1st. A Monday start (first_day 2) gives no blanks.
			// A Wednesday start (first_day 4) in a 31-day month gives 33 cells.
			days = new String[(max_date + first_day) - 2];
		}

		int start_day = 1;
		if (first_day > 1) {
			for (int i = 0; i < (first_day - 1); i++) {
				days[i] = "";
			}
		} else {
			// six leading blanks for a month starting on Sunday
			for (int i = 0; i < (7 - 1); i++) {
				days[i] = "";
			}
		}

		// fill day number in date array; weeks start on Monday
		for (int i = (first_day > 1 ? first_day - 2 : 6); i < days.length; i++) {
			if (start_day < 10) {
				days[i] = "0" + start_day;
			} else {
				days[i] = "" + start_day;
			}

			start_day++;
		}
	}

	// return total day in month
	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendaritem, null);
		}

		TextView gridcell = (TextView) v.findViewById(R.id.date);

		// empty cells are not clickable
		if (days[position].equals("")) {
			gridcell.setClickable(false);
			gridcell.setFocusable(false);
		} else {
			// highlight today's date
			if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)
					&& (days[position].equals("" + today.get(Calendar.DATE)) || days[position].equals("0" + today.get(Calendar.DATE)))) {
				v.setBackgroundColor(TodoMaprCalendarActivity.appContext.getResources().getColor(R.color.maprblue));
			} else {
				v.setBackgroundColor(TodoMaprCalendarActivity.appContext.getResources().getColor(R.color.lightgray));
			}
		}

		// set the date
		gridcell.setText(days[position]);
		String day = days[position];
		if (day.length() == 1) {
			day = "0" + day;
		}
		String month = "" + (calendar.get(Calendar.MONTH) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}

		// show task count for days that have tasks
		TextView tasks = (TextView) v.findViewById(R.id.calendar_tasks);
		// taskDays entries must use the same two-digit form as the cells ("05"), or contains()
		// never matches.
		if (day.length() > 0 && taskDays != null && taskDays.contains(day)) {
			tasks.setVisibility(View.VISIBLE);

			// count of tasks for this day
			database.openDatabase();
			// The key is year-MM-dd, with the month and day padded to two digits.
			Cursor mTaskCursor = database.getIncompleteTasksOnDate(calendar.get(Calendar.YEAR) + "-" + AppSettings.padTwoDigits(calendar.get(Calendar.MONTH)+1) + "-" + day); 
			int count = mTaskCursor.getCount();
			mTaskCursor.close();
			database.close();

			// add count to tasks
			if (count != 0) {
				tasks.setText(String.valueOf(count));
				// set red if more than 0
				tasks.setTextColor(TodoMaprCalendarActivity.appContext.getResources().getColor(R.color.red));
			}
		} else {
			tasks.setVisibility(View.GONE);
		}

		return v;
	}
}
