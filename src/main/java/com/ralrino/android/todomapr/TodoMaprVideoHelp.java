package com.ralrino.android.todomapr;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Help videos for one screen: lists the rows of tbl_video_help whose activity column contains the
 * "activity" extra (all rows without it), and opens the chosen video's URL in the browser.
 */
public class TodoMaprVideoHelp extends SherlockListActivity {
	TaskDatabase database;
	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		database = new TaskDatabase(this);
		database.openDatabase();

		String activity = getIntent().getStringExtra("activity");
		if (activity != null) {
			cursor = database.searchVideoHelp(activity);
		} else {
			cursor = database.getVideoHelp();
		}
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { "title", "description" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The stored URLs have no scheme ("www..."), which no browser would take.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + database.getVideoHelpUrl(id))));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
		database.close();
	}
}
