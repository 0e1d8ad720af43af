/*
 * Creates and migrates the SQLite schema for tasks, locations, lists, tags, a places cache and
 * help videos. On a fresh database, onCreate builds all eight tables with their current columns
 * and seeds thirteen help-video rows. On an older one, onUpgrade adds the columns that version
 * lacks. It then starts a DatabaseBackupTask that copies tasks.db to external storage on a
 * background thread when storage is mounted.
 */
package com.ralrino.android.todomapr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class TaskDatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this version with the one stored in the file to choose between
     * onCreate and onUpgrade, so raising it needs a matching step in onUpgrade.
     */
    public TaskDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);        
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		// An SQLiteException from any statement is caught and dropped, so the statements after it
		// are skipped and onCreate returns normally with a partial schema.
		try {
	        // This table already holds recurringType, recurringInterval, proximity and
	        // proximityDistance, so a fresh install matches a database upgraded from version 1 or
	        // 2. A new column must be added both here and in onUpgrade.
	        db.execSQL(
	                "create table tbl_tasks (_id integer primary key autoincrement, timeDate text, " +
	                "parentId integer, title text, description text, phone_number text, location text, " +
	                "reminder integer, notification integer, notificationId integer, tag text, " +
	                "locGeocodeLat integer, locGeocodeLng integer, map integer, proximity integer, " +
	                "proximityDistance integer, taskType integer, id text, gtask_deleted integer, " +
	                "gtask_updated integer, updatedDateTime integer, recurringType integer, " +
	                "recurringInterval integer, completed integer)");
	        db.execSQL(
	                "create table tbl_locations (_id integer primary key autoincrement, " +
	                "location text not null)");
	        // isFinalDestination is included here for the same reason as the task columns that the
	        // version 2 step adds.
	        db.execSQL(
	                "create table tbl_stored_locations (_id integer primary key autoincrement, " + 
	                "title text, location text not null, phone_number text, " +
	                "locGeocodeLat integer, locGeocodeLng integer, isFinalDestination integer)");
	        db.execSQL(
	                "create table tbl_sublist_items (_id integer primary key autoincrement, " +
	                "item text not null)");
	        db.execSQL(
	                "create table tbl_todo_lists (_id integer primary key autoincrement, " +
	                "title text, parentId integer)");
	        db.execSQL(
	                "create table tbl_places_cache (_id integer primary key autoincrement, " + 
	                "title text, location text, phone_number text, reference text, id text, " + 
	                "locGeocodeLat integer, locGeocodeLng integer, age integer)");
	        db.execSQL(                
	                "create table tbl_video_help (_id integer primary key autoincrement, " + 
	                "title text, description text, url text, activity text, video_length integer)");
	        db.execSQL(                
	                "create table tbl_tags (_id integer primary key autoincrement, " +
	                "title text not null)");
	        
	        // In the seed rows, activity holds comma-separated screen names such as
	        // 'Dashboard,Map,My Tasks'. video_length is written as quoted text, which SQLite's
	        // integer affinity stores as a number, so '85' becomes 85.
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('01 - Overview', " +
	        		"'An introduction to how amazing To Do Mapr is. " +
	        		"What will To Do Mapr help you accomplish today?', " + 
	        		"'www.youtube.com/watch?v=w9j7PuopRMI', 'Dashboard', '85')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('02 - Add Task - Quick', " +
	        		"'Quickly add destination and non-destination based tasks.', " + 
	        		"'www.youtube.com/watch?v=kamcHF7wGT0', 'Dashboard', '91')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('03 - Add Task - Detailed', " +
	        		"'Add destination and non-destination based tasks with details like " +
	        		"date/time, alarm, notes, to do list...', " + 
	        		"'www.youtube.com/watch?v=cXbSfrqnpxE', 'Add Task,My Tasks', '138')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('04 - My Tasks - Options', " +
	        		"'Overview of all of the task management options available to you.', " + 
	        		"'www.youtube.com/watch?v=ckbvjUZjHws', 'My Tasks', '141')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('05 - My Tasks - Filters', " +
	        		"'How to use filters in My Tasks, Calendar view filtering and mapping tasks for " +
	        		"specific dates.', " + 
	        		"'www.youtube.com/watch?v=Pf8Rq0F5a7c', 'My Tasks', '68')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('06 - My Places', " +
	        		"'Add destinations and manage final destinations.', " + 
	        		"'www.youtube.com/watch?v=RlamSDkco7Y', 'My Places', '86')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('07 - Map Tasks', " +
	        		"'View map based on optimal path or due date / time, trip details and driving directions.', " + 
	        		"'www.youtube.com/watch?v=ORb5rE4Y-9Q', 'Dashboard,Map,My Tasks', '85')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('08 - My Lists - Add To Do List', " +
	        		"'Adding new To Do Lists and To Do List items.', " + 
	        		"'www.youtube.com/watch?v=JBjTVRA8dFk', 'My Lists', '65')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('09 - My Lists - Import To Do List', " +
	        		"'Importing To Do List items into existing tasks.', " + 
	        		"'www.youtube.com/watch?v=s__oEPWBrX0', 'My Lists', '62')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('10 - My Lists - Duplicate To Do List', " +
	        		"'Making To Do List templates and using them efficiently.', " + 
	        		"'www.youtube.com/watch?v=bbKC9R0KJ8E', 'My Lists', '55')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('11 - Search', " +
	        		"'Learn how to find Tasks and To Do Lists quickly.', " + 
	        		"'www.youtube.com/watch?v=y1b5yskXoHY', 'Dashboard', '59')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('12 - Calendar', " +
	        		"'Overview of Calendar and options to batch delete / update tasks and creating new tasks for specific dates.', " + 
	        		"'www.youtube.com/watch?v=8wihADnEKVY', 'Calendar', '84')");
	        db.execSQL("insert into tbl_video_help " +
	        		"(title, description, url, activity, video_length) " +
	        		"values ('13 - Google Tasks Sync', " +
	        		"'How to enable and use syncing with Google Tasks.', " + 
	        		"'www.youtube.com/watch?v=P7eOJrEqgX4', 'Google Tasks', '57')");
		} catch (SQLiteException e) {
		}
    }
	
	/**
	 * Only oldVersion selects the steps; newVersion is not read. Cases fall through, so oldVersion
	 * 1 runs five alter statements, oldVersion 2 runs the last three, and any other value runs
	 * none.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Each older version falls through to the later upgrade steps
		switch (oldVersion) {
		// Adding a column that already exists fails, so these steps suit only files created before
		// these columns were in onCreate.
		case 1:
			 db.execSQL("alter table tbl_tasks add column recurringType integer");
			 db.execSQL("alter table tbl_tasks add column recurringInterval integer");
		case 2:
            db.execSQL("alter table tbl_tasks add column proximity integer");
            db.execSQL("alter table tbl_tasks add column proximityDistance integer");
            db.execSQL("alter table tbl_stored_locations add column isFinalDestination integer");
		// A later version's step goes just above default, after case 2, so that older files keep
		// falling through to it.
		default:
			break;
		}
		
        // Runs after every upgrade, whatever oldVersion was, but only when
        // isExternalStorageMounted returns true.
        TodoMaprBackup bkp = new TodoMaprBackup();
        if (bkp.isExternalStorageMounted()) {
	        final DatabaseBackupTask task = new DatabaseBackupTask(this);
	        // An empty String[] passes through execute's varargs as the array itself, so the cast
	        // to String[] in doInBackground succeeds. The result reaches onBackupFinished, whose
	        // body is empty here.
	        task.execute(new String[0]);
        }
	}	
}
