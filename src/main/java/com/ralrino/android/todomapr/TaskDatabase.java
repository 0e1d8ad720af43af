package com.ralrino.android.todomapr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import java.util.Calendar;

/**
 * WHERE clauses are built in two ways: numeric ids and coordinates are concatenated into the SQL
 * text, while strings are bound as ? arguments so quotes in titles or dates cannot break the
 * statement.
 */
public class TaskDatabase {
  /**
   * Passed to the helper as the schema version number each time the helper is built.
   */
  private static final int DB_VERSION = 3;
  
  /**
   * Stays null until openDatabase runs, so close and isDatabaseOpen throw NullPointerException if
   * called first; after the fallback in openDatabase it may be a read-only connection.
   */
  private SQLiteDatabase db;

  private final Context context;
  private final TaskDatabaseHelper dbHelper;

  /**
   * Only builds the helper; no connection is opened here, so openDatabase must be called before
   * any query or write.
   */
  public TaskDatabase(Context _context) {
    context = _context;
    dbHelper = new TaskDatabaseHelper(context, "tasks.db",
                                    null, DB_VERSION);
  }
  
  public void close() {
    db.close();
  }
  
  public boolean isDatabaseOpen(){
	  return db.isOpen();  
  }
  
  /**
   * Tries a writable connection first and, if that throws SQLiteException, settles for a readable
   * one, so reads keep working but later inserts and updates may fail.
   */
  public void openDatabase() {
	    try {
	      db = dbHelper.getWritableDatabase();
	    } catch (SQLiteException ex) {
	      db = dbHelper.getReadableDatabase();
	    }
	  }
  
  /**
   * Inserts a full top-level task and returns the new row id, or -1 when the insert fails:
   * db.insert reports its own errors as -1, and the catch block leaves the initial -1 in place for
   * any exception thrown.
   */
  public long insertTask(String dateTime, String title, String description, String number, String location, int reminder, int notification, String tag, int complete, int map, int lat, int lng) {
    long rowID = -1;
    try {
      /**
       * Create a new row of values to insert.
       */
      ContentValues newRowValues = new ContentValues();
      // Assign values for each row.
      newRowValues.put("timeDate", dateTime);
      newRowValues.put("title", title);
      newRowValues.put("description", description);
      newRowValues.put("phone_number", number);
      newRowValues.put("location", location);
      newRowValues.put("reminder", reminder);
      newRowValues.put("notification", notification);
      // A notificationId of 0 marks a task with no scheduled reminder: getNotifiedTasks only
      // selects ids above 0 and deleteCompletedTasks skips reminder cancelling for 0.
      newRowValues.put("notificationId", 0);
      newRowValues.put("tag", tag);
      newRowValues.put("completed", complete);
      newRowValues.put("map", map);
      newRowValues.put("locGeocodeLat", lat);
      newRowValues.put("locGeocodeLng", lng);
      // Stored as 0 rather than left NULL because many queries here filter on gtask_deleted = 0,
      // and in SQL a NULL never equals 0, so a NULL row would drop out of those lists.
      newRowValues.put("gtask_deleted", 0);
      

      // Insert the row.
      rowID = db.insert("tbl_tasks", null, newRowValues);
    } catch (SQLiteException e) {

    }
    
    return rowID;
  }
  
  /**
   * Inserts a proximity task and returns its row id or -1; unlike insertTask it stores the
   * caller's notificationId and a proximityDistance.
   */
  public long insertProximityTask(String dateTime, String title, String description, String number, String location, int proximity, int proximityDistance, int notification, int notificationId, String tag, int completed, int map, int lat, int lng) {
	  long rowID = -1;
	    try {
	      /**
	       * Create a new row of values to insert.
	       */
	      ContentValues newRowValues = new ContentValues();
	      // Assign values for each row.
	      newRowValues.put("timeDate", dateTime);
	      newRowValues.put("title", title);
	      newRowValues.put("description", description);
	      newRowValues.put("phone_number", number);
	      newRowValues.put("location", location);
	      // Always written as 1, whatever the proximity argument holds, so isProximityTask and
	      // getProximityTasks will match the new row.
	      newRowValues.put("proximity", 1);
	      newRowValues.put("proximityDistance", proximityDistance);
	      newRowValues.put("notification", notification);
	      newRowValues.put("notificationId", notificationId);
	      newRowValues.put("tag", tag);
	      newRowValues.put("completed", completed);
	      // Always written as 0, whatever the map argument holds, which keeps the row out of
	      // queries that need map = 1 such as countMapTasks.
	      newRowValues.put("map", 0);
	      newRowValues.put("locGeocodeLat", lat);
	      newRowValues.put("locGeocodeLng", lng);
	      newRowValues.put("gtask_deleted", 0);
	      

	      // Insert the row.
	      rowID = db.insert("tbl_tasks", null, newRowValues);
	    } catch (SQLiteException e) {

	    }
	    
	    return rowID;
  }
  
  /**
   * Returns the number of rows updated, widened to long; with an _ID match that is 1 when the row
   * exists and 0 when it does not.
   */
  public long updateRecurring(long rowId, int recurringType, int recurringInterval) {
    ContentValues newRowValues = new ContentValues();
    newRowValues.put("recurringType", recurringType);
    newRowValues.put("recurringInterval", recurringInterval);
    
    return db.update("tbl_tasks", newRowValues, BaseColumns._ID + " = " + rowId, null);
  }
  
  /**
   * True when the row exists and has a recurringType above 0; a missing row or a type of 0 both
   * give false. Runs the same query as isRecurring.
   */
  public boolean hasRecurrence(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId + " AND recurringType > 0", null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Reads the first matching row; if no row has this _ID, moveToFirst leaves the cursor with no
   * current row and getInt throws CursorIndexOutOfBoundsException.
   */
  public int getRecurringType(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
      cursor.moveToFirst();
      int type = cursor.getInt(cursor.getColumnIndexOrThrow("recurringType"));
      cursor.close();
      return type;
  }
  
  public int getRecurringInterval(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
      cursor.moveToFirst();
      int interval = cursor.getInt(cursor.getColumnIndexOrThrow("recurringInterval"));
      cursor.close();
      return interval;
  }
  
  /**
   * Zeroing both columns makes hasRecurrence and isRecurring return false for this row, since they
   * test recurringType > 0.
   */
  public void clearRecurring(long rowId) {
      ContentValues updateValues = new ContentValues();
      updateValues.put("recurringType", 0);
      updateValues.put("recurringInterval", 0);
      
      db.update("tbl_tasks", updateValues, BaseColumns._ID + " = " + rowId, null);
  }
  
  /**
   * Copies the subtasks of oldParentId under newId, carrying over only the title; every other
   * column of the new rows takes its table default. Pairs with duplicateTask: pass the original id
   * and the id that duplicateTask returned.
   */
  public void copySubtasks(long oldParentId, long newId) {
    Cursor subtaskCursor = db.query("tbl_tasks", null, "parentId = " + oldParentId, null, null, null, null);
    // An empty result skips the loop, so a task with no subtasks inserts nothing.
    if (subtaskCursor.getCount() > 0) {
        subtaskCursor.moveToFirst();
        while(subtaskCursor.isAfterLast() == false) {
          ContentValues subtaskValues = new ContentValues();
          subtaskValues.put("title", subtaskCursor.getString(subtaskCursor.getColumnIndexOrThrow("title")));
          subtaskValues.put("parentId", newId);
          db.insert("tbl_tasks", null, subtaskValues);
          subtaskCursor.moveToNext();
        }
    }
    subtaskCursor.close();
  }
  
  public boolean isRecurring(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId + " AND recurringType > 0" , null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Copies one task row into a new row and returns the new _ID; returns 0 when rowId matches
   * nothing and -1 when the insert itself fails. Subtasks are not copied here; see copySubtasks.
   */
  public long duplicateTask(long rowId) {
    long newTaskId = 0;
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    
    if (cursor.moveToFirst()) {
        ContentValues newRowValues = new ContentValues();
        // Assign values for each row.
        newRowValues.put("timeDate", cursor.getString(cursor.getColumnIndexOrThrow("timeDate")));
        // parentId is carried over, so duplicating a subtask places the copy under the same
        // parent.
        newRowValues.put("parentId", cursor.getInt(cursor.getColumnIndexOrThrow("parentId")));
        newRowValues.put("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        newRowValues.put("description", cursor.getString(cursor.getColumnIndexOrThrow("description")));
        newRowValues.put("phone_number", cursor.getString(cursor.getColumnIndexOrThrow("phone_number")));
        newRowValues.put("location", cursor.getString(cursor.getColumnIndexOrThrow("location")));
        newRowValues.put("reminder", cursor.getInt(cursor.getColumnIndexOrThrow("reminder")));
        newRowValues.put("notification", cursor.getInt(cursor.getColumnIndexOrThrow("notification")));
        // Gives the copy a fresh reminder id one above the table's largest; for example, if the
        // highest notificationId is 7 the copy gets 8, so lookups by notificationId do not return
        // both rows.
        newRowValues.put("notificationId", getMaxNotificationId() + 1);
        newRowValues.put("tag", cursor.getString(cursor.getColumnIndexOrThrow("tag")));
        newRowValues.put("locGeocodeLat", cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat")));
        newRowValues.put("locGeocodeLng", cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng")));
        newRowValues.put("map", cursor.getInt(cursor.getColumnIndexOrThrow("map")));
        newRowValues.put("taskType", cursor.getInt(cursor.getColumnIndexOrThrow("taskType")));
        // The remote id is copied as well, so methods that match on id, such as deleteTaskById and
        // updateTaskByGtaskId, reach both the original and the copy.
        newRowValues.put("id", cursor.getString(cursor.getColumnIndexOrThrow("id")));
        newRowValues.put("gtask_deleted", cursor.getInt(cursor.getColumnIndexOrThrow("gtask_deleted")));
        newRowValues.put("gtask_updated", cursor.getInt(cursor.getColumnIndexOrThrow("gtask_updated")));
        newRowValues.put("updatedDateTime", cursor.getLong(cursor.getColumnIndexOrThrow("updatedDateTime")));
        // The copy always starts incomplete, whatever the source row's completed value.
        newRowValues.put("completed", 0);
        newRowValues.put("recurringType", cursor.getInt(cursor.getColumnIndexOrThrow("recurringType")));
        newRowValues.put("recurringInterval", cursor.getInt(cursor.getColumnIndexOrThrow("recurringInterval")));
        
        newTaskId = db.insert("tbl_tasks", null, newRowValues);
    }
    // Closed after the insert because every value read above comes from this cursor's current row.
    cursor.close();
    
    return newTaskId;
  }
  
  /**
   * Returns the _ID of the first task at these exact coordinates whose timeDate contains date as a
   * substring; throws CursorIndexOutOfBoundsException when nothing matches, so callers should
   * check hasTaskAtCoordsOnDate first.
   */
  public long findTaskIdByLocationAndDate(int lat, int lng, String date) {
      Cursor cursor = db.query("tbl_tasks", null, "locGeocodeLat = " + lat + " AND locGeocodeLng = " + lng + " AND timeDate LIKE ?", 
               new String[]{"%" + date + "%"}, null, null, null);
      cursor.moveToFirst();
      long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
      cursor.close();
      
      return rowId;
  }
  
  /**
   * Matches title exactly and date as a substring of timeDate, returning the first match's _ID;
   * throws when there is no match, which hasTaskTitleOnDate can rule out beforehand.
   */
  public long findTaskIdByTitleAndDate(String title, String date) {
      Cursor cursor = db.query("tbl_tasks", null, "title = ? AND timeDate LIKE ?", 
          new String[]{title, "%" + date + "%"}, null, null, null);
      cursor.moveToFirst();
      long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
      cursor.close();
      
      return rowId;
  }
  
  /**
   * Same as insertTask except that notificationId is not written, so the new row gets whatever
   * default the table defines for that column.
   */
  public long insertTaskBasic(String dateTime, String title, String description, String number, String location, int reminder, int notification, String tag, int complete, int map, int lat, int lng) {
    long rowID = -1;
    try {
      /**
       * Create a new row of values to insert.
       */
      ContentValues newRowValues = new ContentValues();
      // Assign values for each row.
      newRowValues.put("timeDate", dateTime);
      newRowValues.put("title", title);
      newRowValues.put("description", description);
      newRowValues.put("phone_number", number);
      newRowValues.put("location", location);
      newRowValues.put("reminder", reminder);
      newRowValues.put("notification", notification);
      newRowValues.put("tag", tag);
      newRowValues.put("completed", complete);
      newRowValues.put("map", map);
      newRowValues.put("locGeocodeLat", lat);
      newRowValues.put("locGeocodeLng", lng);
      newRowValues.put("gtask_deleted", 0);
      // Insert the row.
      rowID = db.insert("tbl_tasks", null, newRowValues);
    } catch (SQLiteException e) {

    }
    
    return rowID;
  }
  
  /**
   * Inserts a map task with an empty description and tag, a fixed reminder of 15 and notification
   * 0; returns true only when the new row id is above 0, so both a -1 insert result and a thrown
   * SQLiteException give false.
   */
  public boolean insertDefaultTask(String dateString, String title, String location, String number, int latInt, int lngInt) {
	  try {
		  ContentValues newRowValues = new ContentValues();
		  
		  newRowValues.put("timeDate", dateString);
		  newRowValues.put("title", title);
		  newRowValues.put("description", "");
		  newRowValues.put("phone_number", number);
		  newRowValues.put("location", location);
		  newRowValues.put("reminder", 15);
		  newRowValues.put("notification", 0);
		  newRowValues.put("tag", "");
		  newRowValues.put("locGeocodeLat", latInt);
		  newRowValues.put("locGeocodeLng", lngInt);
		  newRowValues.put("completed", 0);
		  // map = 1 puts the new task into map-based lookups such as countMapTasks and
		  // getMapTasksOnDate.
		  newRowValues.put("map", 1);
		  newRowValues.put("gtask_deleted",0);
		  
		  long insertId = db.insert("tbl_tasks", null, newRowValues);
		  if (insertId > 0) {
			  return true;
		  } else {
			  return false;
		  }
		  
	  } catch (SQLiteException e) {
		  return false;
	  }   
  }
  
  /**
   * Creates a subtask row holding only parentId, title and completed = 0; with no timeDate of its
   * own it is left out of the date-filtered task lists unless the schema gives timeDate a default.
   */
  public boolean insertSubtask(long parentId, String title) {
	  try {
		  ContentValues newRowValues = new ContentValues();
		  newRowValues.put("parentId", parentId);
		  newRowValues.put("title", title);
		  newRowValues.put("completed", 0);
		  
		  long id = db.insert("tbl_tasks", null, newRowValues);
		  if (id > 0) {
			  return true;
		  } else {
			  return false;
		  }
		  
	  } catch(SQLiteException e) {
		  return false;
	  }
  }
  
  /**
   * Uses LIKE with the title as the whole pattern and no added wildcards, so the match ignores
   * ASCII case, and any % or _ inside the title acts as a wildcard.
   */
  public boolean hasSubtaskTitled(long parentId, String title) {
      String where = "parentId = " + parentId + " AND title like ?";
      String[] args = { title };
      Cursor cursor = db.query("tbl_tasks", null, where, args, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * True only when this row exists with map = 1.
   */
  public boolean isMapTask(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, "map = 1 AND " + BaseColumns._ID + " = " + rowId, null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
         return true;
      } else {
          return false;
      }
  }
  
  /**
   * True only when this row exists with proximity = 1.
   */
  public boolean isProximityTask(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, "proximity = 1 AND " + BaseColumns._ID + " = " + rowId, null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Counts map tasks still open; markCompleted also clears map, so a completed task drops out of
   * this count on both columns.
   */
  public int countMapTasks() {
      Cursor cursor = db.query("tbl_tasks", null, "map = 1 AND completed = 0", null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      return count;
  }
  
  /**
   * New places always start with isFinalDestination = 0; a place becomes the destination only
   * through setFinalDestination or setFinalDestinationAtCoords. Returns true only when the new row
   * id is above 0.
   */
  public boolean insertStoredLocation(String title, String address, String phone, int lat, int lng) {
      try {
          ContentValues newRowValues = new ContentValues();
          newRowValues.put("title", title);
          newRowValues.put("location", address);
          newRowValues.put("phone_number", phone);
          
          newRowValues.put("locGeocodeLat", lat);
          newRowValues.put("locGeocodeLng", lng);
          
          newRowValues.put("isFinalDestination", 0);
          
          long id = db.insert("tbl_stored_locations", null, newRowValues);
          if (id > 0) {
              return true;
          } else {
              return false;
          }
      } catch(SQLiteException e) {
          return false;
      }
  }
  
  /**
   * Counts completed top-level tasks, treating a NULL gtask_deleted the same as 0 so older rows
   * without the flag are still counted.
   */
  public int countCompletedTopLevel() {
	  Cursor cursor = db.query("tbl_tasks", null, "completed = 1 AND (parentId is null OR parentId = 0) AND (gtask_deleted = 0 OR gtask_deleted is null)" , null, null, null, null);
	  int count = cursor.getCount();
	  cursor.close();
	  return count;
  }
  
  /**
   * Removes every completed task that is not already soft-deleted and returns how many were found.
   * For each one it cancels its reminder, deletes its subtasks, then either soft-deletes it when
   * taskType is 1 or deletes its row.
   */
  public int deleteCompletedTasks(Context context, TaskDatabase taskDatabase) {
    String where = "completed = 1 AND (gtask_deleted = 0 OR gtask_deleted is null)";
    // delete the completed rows.
	Cursor completedCursor = db.query("tbl_tasks", null, where, null, null, null, null, null);
	int count = 0;
	if (completedCursor.getCount() > 0) {
	  // The count is taken before any change, so it covers soft-deleted and deleted rows alike.
	  count = completedCursor.getCount();
	  completedCursor.moveToFirst();
	  while(completedCursor.isAfterLast() == false) {
	    long completedId = completedCursor.getLong(completedCursor.getColumnIndexOrThrow(BaseColumns._ID));
	    
	    // The reminder is cancelled before the row can go, while its id and _ID are still readable
	    // from this cursor.
	    int notificationId = completedCursor.getInt(completedCursor.getColumnIndexOrThrow("notificationId"));
	    if (notificationId != 0) {
	      AppSettings.cancelReminder(notificationId, completedId, taskDatabase, context);
		}
		// Deletes the row's subtasks by parentId so none are left pointing at a parent that no
		// longer exists.
		Cursor subtaskCursor = db.query("tbl_tasks", null, "parentId = " + completedId, null, null, null, null);
		if (subtaskCursor.getCount() > 0) {
			subtaskCursor.moveToFirst();
		    while(subtaskCursor.isAfterLast() == false) {
		    	db.delete("tbl_tasks", "parentId = " + completedId, null);
		    	subtaskCursor.moveToNext();
		    }
		}
		subtaskCursor.close();
	    
		int type = completedCursor.getInt(completedCursor.getColumnIndexOrThrow("taskType"));
		// Rows with taskType 1 are kept and flagged gtask_deleted = 1, which getDeletedTasks
		// returns and purgeDeletedTasks later removes; all other types are deleted at once.
		if (type == 1) {
			ContentValues deleted = new ContentValues();
			deleted.put("gtask_deleted", 1);
			db.update("tbl_tasks", deleted, BaseColumns._ID + "=" + completedId, null);
		    
		} else {
			db.delete("tbl_tasks", BaseColumns._ID + " = " + completedId, null);
		}
		  
		completedCursor.moveToNext();
	  }
	}

	completedCursor.close();
	return count;
  }
  
  /**
   * Puts the row flagged as final destination first, then orders by title; the caller owns and
   * must close the cursor.
   */
  public Cursor getStoredLocationsByDestination() {
	  return db.query("tbl_stored_locations", null, null, null, null, null, "isFinalDestination desc, title asc");
  }
  
  public Cursor getStoredLocationsSorted() {
	  // COLLATE NOCASE makes the title order ignore ASCII case.
	  return db.query("tbl_stored_locations", null, null, null, null, null, "title COLLATE NOCASE");
  }
  
  /**
   * True when at least one stored place has isFinalDestination = 1.
   */
  public boolean hasFinalDestination() {
	  Cursor cursor = db.query("tbl_stored_locations", null, "isFinalDestination = 1", null, null, null, null, null);
	  int count = cursor.getCount();
	  cursor.close();
	  if (count > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Resets the flag on every row with a positive _ID; calling this before setFinalDestination
   * leaves only the newly chosen place flagged.
   */
  public void clearFinalDestination() {
	  ContentValues finalDestinationValues = new ContentValues();
	  finalDestinationValues.put("isFinalDestination", 0);
	  db.update("tbl_stored_locations", finalDestinationValues, BaseColumns._ID + " > 0", null);
  }
  
  /**
   * Returns the location (address) column of the first place at these exact coordinates, or null
   * when none exists, unlike getStoredLocationTitleByName which returns an empty string on a miss.
   */
  public String getStoredLocationName(int lat, int lng) {
	  String name = null;
	  Cursor cursor = db.query("tbl_stored_locations", null, "locGeocodeLat = " + lat + " AND locGeocodeLng = " + lng, null, null, null, null);
	  if (cursor.getCount() > 0) {
		  cursor.moveToFirst();
		  name = cursor.getString(cursor.getColumnIndexOrThrow("location"));
	  }
	  
	  cursor.close();
	  return name;
  }
  
  /**
   * Same test as hasStoredLocationAtCoords.
   */
  public boolean hasStoredLocation(int lat, int lng) {
	 	  Cursor cursor = db.query("tbl_stored_locations", null, "locGeocodeLat = " + lat + " AND locGeocodeLng = " + lng, null, null, null, null);
		  int count = cursor.getCount();
		  cursor.close();
		  if (count > 0) {
			  return true;
		  } else {
			  return false;
		  }	  
  }
  
  /**
   * True when any row names rowId as its parentId.
   */
  public boolean hasSubtasks(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, "parentId = " + rowId, null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * order is appended after a space, so a value such as "desc" or "asc" is expected; rows with no
   * timeDate and rows whose gtask_deleted is 1 or NULL are left out.
   */
  public Cursor getTasksSortedByTitle(String order) {
	  Cursor cursor = db.query("tbl_tasks", 
			  null, "timeDate not null AND gtask_deleted = 0", null, null, null, "title  COLLATE NOCASE " + order);
	  return cursor;
  }
  
  /**
   * order is concatenated with no space, so it must begin with one: " desc" yields "timeDate
   * desc", while "desc" alone would yield the column name "timeDatedesc". An empty string gives
   * ascending order.
   */
  public Cursor getTasksSortedByDate(String order) {
	  return db.query("tbl_tasks", 
			  null, "timeDate not null AND gtask_deleted = 0", null, null, null, "timeDate" + order);
  }
  
  /**
   * Rows with a reminder id above 0, that is, rows that carry a notification.
   */
  public Cursor getNotifiedTasks() {
	  Cursor cursor = db.query("tbl_tasks",
			  null, "notificationId > 0", null, null, null, null);
	  return cursor;
  }
  
  /**
   * As getNotifiedTasks, narrowed to proximity tasks.
   */
  public Cursor getNotifiedProximityTasks() {
	  Cursor cursor = db.query("tbl_tasks",
			  null, "notificationId > 0 AND proximity = 1", null, null, null, null);
	  return cursor;
  }
  
  /**
   * True only when the row exists and completed = 1.
   */
  public boolean isCompleted(long rowId) {
	  Cursor cursor = db.query("tbl_tasks",
			  null, BaseColumns._ID + " = " + rowId + " AND completed = 1", null, null, null, null);
	  int count = cursor.getCount();
	  cursor.close();
	  if (count > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Completing a task also clears map, so it leaves the map queries as well as the open-task
   * counts.
   */
  public void markCompleted(long rowId) {
	  ContentValues completedValues = new ContentValues();
	  completedValues.put("completed", 1);
	  completedValues.put("map", 0);
	  db.update("tbl_tasks", completedValues, BaseColumns._ID + " = " + rowId, null);
  }
  
  /**
   * Reopens the task and puts it back on the map in one update.
   */
  public void markMapOnly(long rowId){
	  ContentValues mapValues = new ContentValues();
	  mapValues.put("completed", 0);
	  mapValues.put("map", 1);
	  db.update("tbl_tasks", mapValues, BaseColumns._ID + " = " + rowId, null);
  }
  
  /**
   * Runs the same update as markCompleted: completed = 1 and map = 0.
   */
  public void markCompletedOffMap(long rowId) {
	  ContentValues completedValues = new ContentValues();
	  completedValues.put("completed", 1);
	  completedValues.put("map", 0);
	  db.update("tbl_tasks", completedValues, BaseColumns._ID + " = " + rowId, null);
  }
  
  /**
   * Clears both completed and map, leaving an open task that is not on the map.
   */
  public void resetTaskFlags(long rowId) {
	  ContentValues resetValues = new ContentValues();
	  resetValues.put("completed", 0);
	  resetValues.put("map", 0);
	  db.update("tbl_tasks", resetValues, BaseColumns._ID + " = " + rowId, null);
  }
  
  /**
   * Sets map = 1 on one row and leaves completed untouched, unlike markMapOnly.
   */
  public void setMapFlag(long rowID) {
    ContentValues mapValues = new ContentValues();
    mapValues.put("map", 1);
    String where = BaseColumns._ID + " = " + rowID;
    
    db.update("tbl_tasks", mapValues, where, null);
  }
  
  public void clearMapFlag(long rowID) {
    ContentValues mapValues = new ContentValues();
    mapValues.put("map", 0);
    String where = BaseColumns._ID + " = " + rowID;
    
    db.update("tbl_tasks", mapValues, where, null);	  
  }
  
  /**
   * Sets only the proximity flag; proximityDistance and map are left as they are.
   */
  public void setProximityFlag(long rowID) {
    ContentValues mapValues = new ContentValues();
    mapValues.put("proximity", 1);
    String where = BaseColumns._ID + " = " + rowID;
    
    db.update("tbl_tasks", mapValues, where, null);
  }
  
  public void clearProximityFlag(long rowID) {
    ContentValues mapValues = new ContentValues();
    mapValues.put("proximity", 0);
    String where = BaseColumns._ID + " = " + rowID;
    
    db.update("tbl_tasks", mapValues, where, null);	  
  }
  
  /**
   * Returns every row sharing this reminder id; duplicateTask assigns fresh ids so copies are not
   * picked up together.
   */
  public Cursor getTasksByNotificationId(long notificationId) {
    Cursor cursor = db.query("tbl_tasks", null, "notificationId = " + notificationId, null, null, null, null);
    return cursor;
  }
  
  /**
   * Searches title and tag as substrings, ignoring ASCII case, among top-level tasks not
   * soft-deleted, ordered by title; order is appended after a space as in getTasksSortedByTitle.
   */
  public Cursor searchTasksByTitleOrTag(String query, String order) {
    String where = "(title like ? OR tag like ?) AND (parentId is null OR parentId = 0) AND gtask_deleted = 0";
    String[] args = { "%" + query + "%",  "%" + query + "%"};
    
    Cursor searchCursor = db.query("tbl_tasks",
             null, where, args, null, null, "title COLLATE NOCASE " + order);
    
    return searchCursor;
  }
  
  /**
   * Same filter as searchTasksByTitleOrTag but ordered by timeDate, so order needs a leading
   * space, e.g. " asc".
   */
  public Cursor searchTopLevelTasks(String query, String order) {
      String where = "(parentId is null OR parentId = 0) AND gtask_deleted = 0 AND (title like ? OR tag like ?)";
      String[] args = { "%" + query + "%",  "%" + query + "%" };
      Cursor searchCursor = db.query("tbl_tasks", null, where, args, null, null, "timeDate" + order);
      return searchCursor;
  }
  
  /**
   * Has no gtask_deleted filter, so it can count more rows than searchTasksByTitleOrTag returns
   * for the same query when soft-deleted tasks match.
   */
  public int countSearchResults(String query) {
      String where = "(title like ? OR tag like ?) AND (parentId is null OR parentId = 0)";
      String[] args = { "%" + query + "%",  "%" + query + "%"};
      
      Cursor searchCursor = db.query("tbl_tasks",
                        null, where, args, null, null, null);
      
      int count = searchCursor.getCount();
      searchCursor.close();
      return count;
  }
  
  /**
   * Unlike hasSubtaskTitled, wraps the title in % so any subtask whose title contains it counts as
   * a match.
   */
  public boolean hasSubtaskMatching(long parentId, String title) {
      String where = "parentId = " + parentId + " AND title like ?";
      String[] args = { "%" + title + "%" };
      Cursor searchCursor = db.query("tbl_tasks", null, where, args, null, null, null);
      int count = searchCursor.getCount();
      searchCursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Builds today's date as year-month-day from the device Calendar and returns undeleted tasks
   * whose timeDate contains it, ordered by title with order appended after a space.
   */
  public Cursor getTodayTasksSorted(String order) {
      Calendar calendar = Calendar.getInstance();
	  int year = calendar.get(Calendar.YEAR);
	  // Calendar.MONTH counts from 0, so a value of 0 becomes 1 here before padding.
	  int month = calendar.get(Calendar.MONTH) + 1; //month starts at zero		  
	  int day = calendar.get(Calendar.DAY_OF_MONTH);	  
	  String searchTerm = year + "-" + AppSettings.padTwoDigits(month) + "-" + AppSettings.padTwoDigits(day);
	  // The search term is placed in the SQL text inside quotes; it is built only from numbers and
	  // dashes, so no argument binding is used.
	  String where = "timeDate like " + "'%" + searchTerm + "%' AND gtask_deleted = 0";
	  Cursor cursor = db.query("tbl_tasks", null, where, null, null, null, "title COLLATE NOCASE " + order);
      return cursor;
  }
	  
  /**
   * Same filter as getTodayTasksSorted but ordered by timeDate ascending, with no caller-supplied
   * order.
   */
  public Cursor getTodayTasks() {
      Calendar calendar = Calendar.getInstance();
	  int year = calendar.get(Calendar.YEAR);
	  int month = calendar.get(Calendar.MONTH) + 1; //month starts at zero		  
	  int day = calendar.get(Calendar.DAY_OF_MONTH);	  
	  String searchTerm = year + "-" + AppSettings.padTwoDigits(month) + "-" + AppSettings.padTwoDigits(day);
	  String where = "timeDate like " + "'%" + searchTerm + "%' AND gtask_deleted = 0";
	  Cursor cursor = db.query("tbl_tasks", null, where, null, null, null, "timeDate");
      return cursor;
  }
  
  /**
   * The parentId > 0 guard stops a parentId of 0 from returning every top-level task as if they
   * were subtasks; results are sorted by title.
   */
  public Cursor getSubtasks(long parentId) {
      String where = "parentId = " + parentId + " AND parentId > 0";
      Cursor subs = db.query("tbl_tasks", null, where, null, null, null, "title");
      return subs;
  }
  
  public Cursor getTaskById(long id) {
      Cursor task = db.query("tbl_tasks", null, BaseColumns._ID + " = " + id, null, null, null, null);
      return task;
  }
  
  /**
   * Substring match on timeDate ordered ascending; unlike the ByTitle and ByDate variants it does
   * not filter out soft-deleted rows.
   */
  public Cursor getTasksOnDate(String nowDate) {
    String searchTerm = "timeDate like ?";
    
    Cursor tasksOnDateCursor = db.query("tbl_tasks",
             null, searchTerm, new String[]{"%" + nowDate + "%"}, null, null, "timeDate");
    
    return tasksOnDateCursor;
  }
  
  /**
   * order follows a space, e.g. "desc".
   */
  public Cursor getTasksOnDateByTitle(String nowDate, String order) {
	    String searchTerm = "timeDate like ? AND gtask_deleted = 0";
	    
	    Cursor tasksOnDateCursor = db.query("tbl_tasks", 
	             null, searchTerm, new String[]{"%" + nowDate + "%"}, null, null, "title COLLATE NOCASE " + order);
	    
	    return tasksOnDateCursor;
  }

  /**
   * order is joined with no space, so it must start with one, e.g. " desc".
   */
  public Cursor getTasksOnDateByDate(String nowDate, String order) {
	    String searchTerm = "timeDate like ? AND gtask_deleted = 0";
	    
	    Cursor tasksOnDateCursor = db.query("tbl_tasks", 
	             null, searchTerm, new String[]{"%" + nowDate + "%"}, null, null, "timeDate" + order);
	    
	    return tasksOnDateCursor;
  }
  
  /**
   * Open map tasks whose timeDate contains nowDate, earliest first.
   */
  public Cursor getMapTasksOnDate(String nowDate) {
    String searchTerm = "timeDate like ? AND map = 1 AND completed = 0";
    
    Cursor mapTasksCursor = db.query("tbl_tasks",
               null, searchTerm, new String[]{"%" + nowDate + "%"}, null, null, "timeDate");
    
    return mapTasksCursor;
  }

  /**
   * Reuses getMapTasksOnDate so the count always matches that list's filter, and closes the cursor
   * it opens.
   */
  public int countMapTasksOnDate(String nowDate) {
    Cursor cursor = getMapTasksOnDate(nowDate);
    int count = cursor.getCount();
    cursor.close();
    return count;
  }
  
  /**
   * Narrows the open map tasks to rows with taskType NULL or 0.
   */
  public Cursor getIncompleteMapTasksOnDate(String nowDate) {
      //Only tasks without a task type
      String searchTerm = "timeDate like ? " + 
              "AND completed = 0 AND map = 1 AND (taskType is null OR taskType = 0)";
      Cursor cursor = db.query("tbl_tasks", null, searchTerm, new String[]{"%" + nowDate + "%"}, null, null, "timeDate");
      return cursor;
  }
  
  /**
   * Same rows as getIncompleteMapTasksOnDate; ascending is already the default order, so both
   * return the same sequence.
   */
  public Cursor getIncompleteMapTasksOnDateAsc(String nowDate) {
      //Only tasks without a task type
      String searchTerm = "timeDate like ? " + 
              "AND completed = 0 AND map = 1 AND (taskType is null OR taskType = 0)";
      Cursor cursor = db.query("tbl_tasks", null, searchTerm, new String[]{"%" + nowDate + "%"}, null, null, "timeDate asc ");
      return cursor;
  }

  /**
   * Includes subtasks only if they carry a matching timeDate, since the filter needs one.
   */
  public Cursor getIncompleteTasksOnDate(String nowDate) {
	  String searchTerm = "timeDate like ? AND completed = 0";
	  
	  Cursor cursor = db.query("tbl_tasks", null, searchTerm, new String[]{"%" + nowDate + "%"}, null, null, "timeDate");
	  
	  return cursor;
  }
  
  public Cursor getCompletedTasksOnDate(String nowDate) {
	  String searchTerm = "timeDate like ? AND completed = 1";
	  Cursor cursor = db.query("tbl_tasks", null, searchTerm, new String[]{"%" + nowDate + "%"}, null, null, "timeDate");
	  return cursor;
  }

  /**
   * Counts open top-level tasks with no taskType, without checking gtask_deleted.
   */
  public int countIncompleteTopLevel() {
    String where = "completed = 0 AND (parentId is null OR parentId = 0) AND (taskType is null OR taskType = 0)";
    Cursor completedCursor = db.query("tbl_tasks", null, where, null, null, null, null);
    int count = completedCursor.getCount();
    completedCursor.close();
    return count;
  }
  
  /**
   * Counts open top-level tasks whose gtask_deleted is exactly 0; a NULL flag fails the = 0 test
   * and is not counted.
   */
  public int countIncompleteUndeleted() {
      String where = "(parentId = 0 OR parentId is null) AND completed = 0 AND gtask_deleted = 0";
      Cursor cursor = db.query("tbl_tasks", null, where, null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      return count;
  }
  
  /**
   * The _ID > 0 filter matches every row that has a positive id.
   */
  public int countStoredLocations() {
      Cursor cursor = db.query("tbl_stored_locations", null, BaseColumns._ID + " > 0", null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      return count;
  }
  
  /**
   * Counts only root lists, those with parentId = 0.
   */
  public int countTodoLists() {
      Cursor cursor = db.query("tbl_todo_lists", null, BaseColumns._ID + " > 0 AND parentId = 0", null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      return count;
  }
  
  /**
   * BETWEEN is inclusive and compares timeDate as text, so the range works only when dates are
   * stored in a form that sorts by character, such as year-month-day. order follows a space.
   */
  public Cursor getTasksBetweenSorted(String startString, String endString, String order) {
    Cursor tasksBetweenCursor =  db.query("tbl_tasks",
                null, "timeDate between ? AND ? AND gtask_deleted = 0", new String[]{startString, endString}, null, null, "title COLLATE NOCASE " + order);
    return tasksBetweenCursor;
  }
  
  /**
   * order joins "timeDate" with no space, so it needs a leading one, e.g. " desc".
   */
  public Cursor getTasksBetweenByDate(String startString, String endString, String order) {
	    Cursor tasksBetweenCursor =  db.query("tbl_tasks",
	                null, "timeDate between ? AND ? AND gtask_deleted = 0", new String[]{startString, endString}, null, null, "timeDate" + order);
	    return tasksBetweenCursor;
	  }
  
  /**
   * Completes and unmaps every map task on that date with this exact title and address; returns
   * true when at least one row changed.
   */
  public boolean completeMapTaskMatch(String nowDate, String mapTitle, String mapAddress) {
    ContentValues completedValues = new ContentValues();
    completedValues.put("completed", 1);
    completedValues.put("map", 0);
    
    String where = "timeDate like ? AND title=? AND location=? AND MAP = 1";
    String[] whereArgs = { "%" + nowDate + "%", mapTitle, mapAddress };
    int rowsUpdated = db.update("tbl_tasks", completedValues, where, whereArgs);
    return rowsUpdated > 0;
  }  
  
  /**
   * True only when the row exists and both coordinates are 0.
   */
  public boolean hasZeroCoordinates(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, 
              BaseColumns._ID + " = " + rowId + " AND locGeocodeLat = 0 AND locGeocodeLng = 0",
              null, null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Reads from tbl_tasks, not tbl_stored_locations, taking the first task with this exact title
   * and location; throws when none matches.
   */
  public int getStoredLocationLat(String title, String address) {
    Cursor cursor = db.query("tbl_tasks", null, "title = ? AND location = ?", new String[]{title, address}, null, null, null);
    cursor.moveToFirst();
    int lat = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat"));
    cursor.close();
    return lat;
  }
  
  /**
   * Reads the stored place by _ID; throws CursorIndexOutOfBoundsException if the id is absent.
   */
  public int getStoredLocationLatById(long rowId) {
      Cursor cursor = db.query("tbl_stored_locations", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
      cursor.moveToFirst();
      int lat = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat"));
      cursor.close();
      return lat;
  }
  
  public int getStoredLocationLng(long rowId) {
      Cursor cursor = db.query("tbl_stored_locations", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
      cursor.moveToFirst();
      int lng = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng"));
      cursor.close();
      return lng;
  }
  
  /**
   * Like the title-and-address latitude lookup, this reads tbl_tasks and throws when no task
   * matches.
   */
  public int getStoredLocationLng(String title, String address) {
    Cursor cursor = db.query("tbl_tasks", null, "title = ? AND location = ?", new String[]{title, address}, null, null, null);
    cursor.moveToFirst();
    int lng = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng"));
    cursor.close();
    return lng;
  }
  
  /**
   * All single-column getters below share one pattern: query by _ID, move to the first row, read
   * one column, close. A missing id makes the read throw CursorIndexOutOfBoundsException.
   */
  public int getReminder(long rowID) {
    String where = BaseColumns._ID + " = " + rowID;
    Cursor cursor = db.query("tbl_tasks", null, where, null, null, null, null);
           
    cursor.moveToFirst();
    
    int reminder = cursor.getInt(cursor.getColumnIndexOrThrow("reminder"));
    cursor.close();
    return reminder;
  }
  
  public String getTag(long rowID) {
    String where = BaseColumns._ID + " = " + rowID;
    Cursor cursor = db.query("tbl_tasks", null, where, null, null, null, null);
           
    cursor.moveToFirst();
    
    String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
    cursor.close();
    return tag;
  }
  
  public String getDescription(long rowID) {
    String where = BaseColumns._ID + " = " + rowID;
    Cursor cursor = db.query("tbl_tasks", null, where, null, null, null, null);
           
    cursor.moveToFirst();
    
    String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
    cursor.close();
    return description;
  }
  
  public String getTimeDate(long rowID) {
      String where = BaseColumns._ID + " = " + rowID;
      Cursor cursor = db.query("tbl_tasks", null, where, null, null, null, null);
      cursor.moveToFirst();
      String timeDate = cursor.getString(cursor.getColumnIndexOrThrow("timeDate"));
      cursor.close();
      return timeDate;
  }
  
  /**
   * Returns the largest notificationId in tbl_tasks; duplicateTask adds 1 to it to make a new
   * reminder id. When every notificationId is NULL the aggregate itself is NULL.
   */
  public int getMaxNotificationId() {
      Cursor cursor = db.rawQuery("select max(notificationId) from tbl_tasks", null);
      cursor.moveToFirst();
      int max = cursor.getInt(0);
      cursor.close();
      return max;
  }
  
  public int getNotificationId(long rowID) {
    String where = BaseColumns._ID + " = " + rowID;
    Cursor cursor = db.query("tbl_tasks", null, where, null, null, null, null);
           
    cursor.moveToFirst();
    
    int notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("notificationId"));
    cursor.close();
    return notificationId;
  }
  
  /**
   * Returns the first task at these exact coordinates, with no date or state filter; throws when
   * none exists.
   */
  public long findTaskIdByCoords(int lat, int lng) {
    Cursor cursor = db.query("tbl_tasks", null, "locGeocodeLat = " + lat + " AND locGeocodeLng = " + lng, null, null, null, null);
    cursor.moveToFirst();
    long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    cursor.close();
    return rowId;
  }
  
  public int getTaskLat(long rowId) {
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    int lat = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat"));
    cursor.close();
    return lat;
  }
  
  public int getTaskLng(long rowId) {
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    int lng = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng"));
    cursor.close();
    return lng;
  }
  
  public String getTaskTitle(long rowId) {
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    cursor.close();
    return title;
  }
  
  public String getTaskDescription(long rowId) {
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
    cursor.close();
    return description;
  }
  
  /**
   * Compares timeDate for exact equality, whereas hasTaskTitleOnDate matches the date as a
   * substring.
   */
  public boolean hasTaskTitleDate(String title, String timeDate) {
      Cursor cursor = db.query("tbl_tasks", null, "title = ? AND timeDate = ?",
              new String[] {title, timeDate}, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  public String getPhoneNumber(long rowId) {
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
    cursor.close();
    return phoneNumber;
  }
  
  /**
   * Reads the same column of the same row as getStoredLocationPhoneNumber.
   */
  public String getStoredLocationPhone(long rowId) {
    Cursor cursor = db.query("tbl_stored_locations", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
    cursor.close();
    return phoneNumber;
  }
  
  public String getStoredLocationPhoneNumber(long rowId) {
    Cursor cursor = db.query("tbl_stored_locations", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
    cursor.close();
    return phoneNumber;
  }
  
  public String getStoredLocationTitle(long rowId) {
    Cursor cursor = db.query("tbl_stored_locations", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    cursor.close();
    return title;
  }
  
  /**
   * True when the place exists and both coordinates are set and non-zero; the != 0 tests already
   * reject NULL in SQL, and the explicit NOT NULL tests say the same thing.
   */
  public boolean hasValidStoredLocationCoords(long rowId) {
    Cursor cursor = db.query("tbl_stored_locations", 
    		null, "locGeocodeLat != 0 AND locGeocodeLng != 0 AND locGeocodeLat is not null AND locGeocodeLng is not null AND " +
    		BaseColumns._ID + " = " + rowId, null, null, null, null);
    
    int count = cursor.getCount();
    cursor.close();
    if (count > 0) {
    	return true;
    } else {
    	return false;
    }
  }
  
  public String getStoredLocationAddress(long rowId) {
    Cursor cursor = db.query("tbl_stored_locations", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String address = cursor.getString(cursor.getColumnIndexOrThrow("location"));
    cursor.close();
    return address;
  }
  
  /**
   * Exact, case-sensitive title match.
   */
  public boolean hasStoredLocationTitle(String title) {
    Cursor cursor = db.query("tbl_stored_locations", null, "title = ?", new String[]{title}, null, null, null, null);
    
    int count = cursor.getCount();
    cursor.close();
    if (count > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Returns the stored title for an exact match, or an empty string when there is none, so callers
   * test for "" rather than null.
   */
  public String getStoredLocationTitleByName(String name) {
    String title = "";
    Cursor cursor = db.query("tbl_stored_locations", null, "title = ?", new String[]{name}, null, null, null, null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    }
    cursor.close();
    return title;    
  }
  
  /**
   * Takes the first place with this exact title; throws when none exists.
   */
  public int getStoredLocationLatByTitle(String title) {
    Cursor cursor = db.query("tbl_stored_locations", null, "title = ?", new String[]{title}, null, null, null);
    cursor.moveToFirst();
    int lat = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLat"));
    cursor.close();
    return lat;
  }
  
  public int getStoredLocationLngByTitle(String title) {
    Cursor cursor = db.query("tbl_stored_locations", null, "title = ?", new String[]{title}, null, null, null);
    cursor.moveToFirst();
    int lng = cursor.getInt(cursor.getColumnIndexOrThrow("locGeocodeLng"));
    cursor.close();
    return lng;
  }
  
  public String getTaskLocation(long rowId) {
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
    cursor.close();
    return location;
  }
  
  public String getTaskDescriptionText(long rowId) {
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
    cursor.close();
    return description;
  }
  
  /**
   * Reads the notification column, which is separate from the notificationId reminder id.
   */
  public int getTaskNotification(long rowId) {
    Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
    cursor.moveToFirst();
    
    int notification = cursor.getInt(cursor.getColumnIndexOrThrow("notification"));
    cursor.close();
    return notification;
  }
  
  /**
   * Stores the reminder id for one task; true when the row existed.
   */
  public boolean setNotificationId(int reminderId, long rowId) {
    ContentValues notificationValues = new ContentValues();
    notificationValues.put("notificationId", reminderId);
    
    int rowsUpdated = db.update("tbl_tasks", notificationValues, BaseColumns._ID + " = " + rowId, null);
    
  	if (rowsUpdated > 0 ) {
  	  return true;
  	 } else {
  	  return false;
  	 }
    
  }
  
  /**
   * Resets to 0 every row holding this reminder id, so after a duplicate both copies are cleared;
   * true if any row changed.
   */
  public boolean clearNotificationId(int notificationId) {
	  ContentValues notificationValues = new ContentValues();
	  notificationValues.put("notificationId", 0);
	  
	  int rowsUpdated = db.update("tbl_tasks", notificationValues, "notificationId = " + notificationId, null);
	  
	  if (rowsUpdated > 0 ) {
		  return true;
	  } else {
		  return false;
	  }	  
  }

  /**
   * Substring match on timeDate across all tasks, including soft-deleted ones.
   */
  public boolean hasTasksOnDate(String date) {
    Cursor cursor = db.query("tbl_tasks", null, "timeDate like ?", new String[]{"%" + date + "%"}, null, null, null);
    
  	int count = cursor.getCount();
  	cursor.close();
  	if (count > 0 ) {
  	  return true;
  	 } else {
  	  return false;
  	 }
  }
  
  /**
   * Updates the proximity settings and text fields of one task; true when the row existed.
   */
  public boolean updateTaskProximity(long rowId, String description, int hasProximity, int proximityDistance, int notification, String tag) {
    ContentValues updateValues = new ContentValues();
    updateValues.put("description", description);
    updateValues.put("proximity", hasProximity);
    updateValues.put("proximityDistance", proximityDistance);
    updateValues.put("notification", notification);
    updateValues.put("tag", tag);
    int rowsUpdated = db.update("tbl_tasks", updateValues, BaseColumns._ID + " = " + rowId, null);
    if (rowsUpdated > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  public int getProximityDistance(long rowId) {
      Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
      cursor.moveToFirst();
      
      int proximityDistance = cursor.getInt(cursor.getColumnIndexOrThrow("proximityDistance"));
      cursor.close();
      return proximityDistance;
  }

  /**
   * Moves the task to newDate and rewrites its reminder, description, notification and tag; the
   * title and location stay unchanged.
   */
  public boolean updateTaskReminder(long rowId, String newDate, String description, int reminder, int notification, String tag) {
    ContentValues updateValues = new ContentValues();
    updateValues.put("timeDate", newDate);
    updateValues.put("description", description);
    updateValues.put("reminder", reminder);
    updateValues.put("notification", notification);
    updateValues.put("tag", tag);
    
    
    String where = BaseColumns._ID + "=" + rowId;
    int rowsUpdated = db.update("tbl_tasks", updateValues, where, null);
    
    if (rowsUpdated > 0 ) {
      return true;
    } else {
        return false;
    }
    
  }
  
  /**
   * Rewrites date, title, place and coordinates and forces map = 1 so the task shows in map
   * queries.
   */
  public boolean updateTaskLocationMap(long rowId, String newDate, String title, String location, String phone, int lat, int lng) {
    ContentValues updateValues = new ContentValues();
    updateValues.put("timeDate", newDate);
    updateValues.put("title", title);
    updateValues.put("location", location);
    updateValues.put("phone_number", phone);
    updateValues.put("locGeocodeLat", lat);
    updateValues.put("locGeocodeLng", lng);
    updateValues.put("map", 1);
    
    String where = BaseColumns._ID + "=" + rowId;
    int rowsUpdated = db.update("tbl_tasks", updateValues, where, null);
    
    if (rowsUpdated > 0 ) {
      return true;
    } else {
        return false;
    }
    
  }
  
  /**
   * Rewrites title, place and coordinates and turns the task from a map task into a proximity one:
   * map = 0, proximity = 1. timeDate is not changed.
   */
  public boolean updateTaskLocationProximity(long rowId, String title, String location, String phone, int lat, int lng) {
      ContentValues updateValues = new ContentValues();
      updateValues.put("title", title);
      updateValues.put("location", location);
      updateValues.put("phone_number", phone);
      updateValues.put("locGeocodeLat", lat);
      updateValues.put("locGeocodeLng", lng);
      updateValues.put("map", 0);
      updateValues.put("proximity", 1);
      
      String where = BaseColumns._ID + "=" + rowId;
      int rowsUpdated = db.update("tbl_tasks", updateValues, where, null);
      
      if (rowsUpdated > 0 ) {
        return true;
      } else {
          return false;
      }
      
    }
  
  public boolean updateTaskTimeDate(long rowId, String newDate) {
    ContentValues updateValues = new ContentValues();
    updateValues.put("timeDate", newDate);
    
    String where = BaseColumns._ID + "=" + rowId;
    int rowsUpdated = db.update("tbl_tasks", updateValues, where, null);
    
    if (rowsUpdated > 0 ) {
      return true;
    } else {
        return false;
    }
    
  }
  
  public boolean updateStoredLocationTitle(long rowId, String title) {
    ContentValues titleValue = new ContentValues();
    titleValue.put("title", title);
    
    String where = BaseColumns._ID + "=" + rowId;
    int rowsUpdated = db.update("tbl_stored_locations", titleValue, where, null);
    
    if (rowsUpdated > 0 ) {
      return true;
    } else {
        return false;
    }  
  }  

  /**
   * Deletes only this row; its subtasks stay until deleteSubtasks runs with the same id.
   */
  public boolean deleteTask(long rowId) {
    int rowsDeleted = db.delete("tbl_tasks", BaseColumns._ID + " = " + rowId, null);
    if (rowsDeleted > 0) {
      return true; 
    } else {
      return false;
    }
  }
  
  /**
   * Soft-deletes by flagging gtask_deleted = 1, which hides the row from the queries that require
   * gtask_deleted = 0.
   */
  public boolean markTaskDeleted(long rowId) {
	  ContentValues deleted = new ContentValues();
	  deleted.put("gtask_deleted", 1);
	  
	  int rowsUpdated = db.update("tbl_tasks", deleted, BaseColumns._ID + " = " + rowId, null);
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Deletes by the remote id column, removing every row sharing that id, including copies made by
   * duplicateTask.
   */
  public boolean deleteTaskById(String id) {
	  int rowsDeleted = db.delete("tbl_tasks", "id = ?", new String[]{id});
	  if (rowsDeleted > 0) {
		  return true;
	  } else {
		  return false;
	  }
	  
  }
  
  /**
   * Deletes completed tasks whose timeDate contains dateString, without cancelling reminders or
   * removing subtasks the way deleteCompletedTasks does.
   */
  public boolean deleteCompletedOnDate(String dateString) {
    String searchTerm = "timeDate like ? AND completed = 1"; 
    int rowsDeleted = db.delete("tbl_tasks", searchTerm, new String[]{"%" + dateString + "%"});
    
    if (rowsDeleted > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Deletes every task whose timeDate contains dateString, completed or not, including
   * soft-deleted rows.
   */
  public boolean deleteTasksOnDate(String dateString) {
    String searchTerm = "timeDate like ?"; 
    int rowsDeleted = db.delete("tbl_tasks", searchTerm, new String[]{"%" + dateString + "%"});
    
    if (rowsDeleted > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean deleteStoredLocation(long rowId) {
    int rowsDeleted = db.delete("tbl_stored_locations", BaseColumns._ID + " = " + rowId, null);
    if (rowsDeleted > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * True when at least one subtask was removed; a task with no subtasks gives false even though
   * nothing failed.
   */
  public boolean deleteSubtasks(long parentId) {
    int rowsDeleted = db.delete("tbl_tasks", "parentId = " + parentId, null);
    if (rowsDeleted > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Adds a suggestion row without checking for duplicates, so hasLocation should be checked first;
   * returns -1 when the insert fails.
   */
  public long insertLocation(String location) {
    ContentValues newRowValues = new ContentValues();
    // Assign values for each row.
    newRowValues.put("location", location);

    // Insert the row.
    return db.insert("tbl_locations", null, newRowValues);
    
  }
  
  /**
   * Like insertLocation, no duplicate check is made here; hasSublistItem can be checked first.
   */
  public long insertSublistItem(String item) {
    ContentValues newRowValues = new ContentValues();
    // Assign values for each row.
    newRowValues.put("item", item);

    // Insert the row.
    return db.insert("tbl_sublist_items", null, newRowValues);
    
  }
  
  /**
   * COLLATE NOCASE on the comparison makes the match ignore ASCII case.
   */
  public boolean hasLocation(String location) {
    Cursor cursor = db.query("tbl_locations", null, "location = ?  COLLATE NOCASE", new String[]{location}, null, null, null);
    int count = cursor.getCount();
    cursor.close();
    if (count > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Exact, case-sensitive match, unlike hasLocation.
   */
  public boolean hasSublistItem(String item) {
    Cursor cursor = db.query("tbl_sublist_items", null, "item = ?", new String[]{item}, null, null, null);
    int count = cursor.getCount();
    cursor.close();
    if (count > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean hasTaskAtCoordsOnDate(int lat, int lng, String date) {
    Cursor cursor = db.query("tbl_tasks", null, "locGeocodeLat = " + lat + " AND locGeocodeLng = " + lng + " AND timeDate LIKE ?",
                new String[]{"%" + date + "%"}, null, null, null);
    int count = cursor.getCount();
    cursor.close();
    if (count > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Exact coordinate match limited to proximity tasks, with no completion or date filter.
   */
  public boolean hasProximityTaskAtCoords(int lat, int lng) {
      Cursor cursor = db.query("tbl_tasks", null, "locGeocodeLat = " + lat + " AND locGeocodeLng = " + 
              lng + " AND proximity = 1", null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
        return true;
      } else {
        return false;
      }
  }
  
  public boolean hasTaskTitleOnDate(String title, String date) {
    Cursor cursor = db.query("tbl_tasks", null,
    		"title = ? AND timeDate LIKE ?",
             new String[]{title, "%" + date + "%"},
             null,
             null,
             null);
    
    int count = cursor.getCount();
    cursor.close();
    if (count > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Counts the tasks that hasTaskTitleOnDate only tests for.
   */
  public int countTasksTitleOnDate(String title, String date) {
    Cursor cursor = db.query("tbl_tasks", null,
            "title = ? AND timeDate LIKE ?",
             new String[]{title, "%" + date + "%"},
             null,
             null,
             null);
  
    int count = cursor.getCount();
    cursor.close();
    return count;
  }
  
  /**
   * Counts open tasks at these exact coordinates whose timeDate contains date.
   */
  public int countIncompleteAtCoordsOnDate(int lat, int lng, String date) {
      Cursor cursor = db.query("tbl_tasks", null,"locGeocodeLat = " + lat + " AND locGeocodeLng = " + lng + " AND completed = 0 AND timeDate LIKE ?",
                   new String[]{"%" + date + "%"}, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      return count;
  }
  
  public boolean hasStoredLocationAtCoords(int lat, int lng) {
    Cursor cursor = db.query("tbl_stored_locations", null,"locGeocodeLat = " + lat + " AND locGeocodeLng = " + lng,
                   null, null, null, null);
    int count = cursor.getCount();
    cursor.close();
    if (count > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Empties the suggestion table of every row with a positive _ID.
   */
  public void clearLocations() {
    String where = BaseColumns._ID + " > 0";
    db.delete("tbl_locations", where, null);
  }
  
  public int countLocations() {
    Cursor cursor = db.query("tbl_locations", null, BaseColumns._ID + " > 0", null, null, null, null);
    int count = cursor.getCount();
    cursor.close();
    return count;
  }
    
  /**
   * Returns all location suggestions in query order; an empty table gives a zero-length array,
   * never null.
   */
  public String[] getLocationNames() {
    String[] names;
    
    String table = "tbl_locations";
    String columns[] = { "location" };
    String selection = null;
    String[] selectionArgs = null;
    Cursor result = db.query(table, columns, selection,
                      selectionArgs, null, null, null);

    // Work out how many locations were returned.
    if(result.getCount() > 0) {
      // Sized from getCount so every row read below fits.
      names = new String[result.getCount()];
      
      int i = 0;
  	  // A fresh cursor sits before the first row, so moveToNext both steps to and tests each row
  	  // in turn.
  	  while (result.moveToNext()) {
  		  names[i] = result.getString(result.getColumnIndex("location"));
		  i++;	  
	  }
    } else {
      names = new String[0];
    }
    result.close();
   return names;
  }
  
  /**
   * Same pattern as getLocationNames for sublist items; empty gives a zero-length array.
   */
  public String[] getSublistItems() {
	  String[] items; 
	  
	  String table = "tbl_sublist_items";
	  String column[] = { "item" };
	  String selection = null;
	  String[] selectionArgs = null;
	  Cursor result = db.query(table, column, selection,
			  				selectionArgs, null, null, null);
	 
	  if (result.getCount() > 0) {
		  items = new String[result.getCount()];
		  
		  int i = 0;
		  while(result.moveToNext()) {
			  items[i] = result.getString(result.getColumnIndex("item"));
			  i++;
		  }
		  
	  } else {
		  items = new String[0];
	  }
	  
	  result.close();
	  return items;
  }
  
  /**
   * Root lists only, ordered by title ignoring ASCII case.
   */
  public Cursor getTodoLists() {
    Cursor cursor = db.query("tbl_todo_lists", null, "parentId = 0", null, null, null, "title COLLATE NOCASE");
    return cursor;
  }
  
  /**
   * Matches title as a substring at any depth, roots and sublists alike.
   */
  public Cursor searchTodoLists(String query) {
      Cursor cursor = db.rawQuery("SELECT * FROM tbl_todo_lists WHERE title LIKE ? COLLATE NOCASE", new String[]{"%" + query + "%"});
      return cursor;
  }
  
  /**
   * Returns null when the list does not exist, while getTodoListName throws in that case.
   */
  public String getTodoListTitle(long listId) {
      String title = null;
      Cursor cursor = db.query("tbl_todo_lists", null, BaseColumns._ID + " = " + listId, null, null, null, null);
      if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
      }
      cursor.close();
      return title;
  }
  
  /**
   * Deletes the list's direct children and then the list; grandchildren are not touched. The
   * result reflects only the main row's deletion.
   */
  public boolean deleteTodoList(long listId) {
    // Delete all sublists as well
    db.delete("tbl_todo_lists", "parentId = " + listId, null);
    // Now delete main list
    int rowsDeleted = db.delete("tbl_todo_lists", BaseColumns._ID + " = " + listId, null);
    if (rowsDeleted > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  public Cursor getSublistsOf(long parentId) {
    Cursor sublistCursor = db.query("tbl_todo_lists", null, "parentId = " + parentId, null, null, null, "title COLLATE NOCASE");
    return sublistCursor;
  }
  
  /**
   * Finds the first root list with this exact title and counts its direct sublists; throws when no
   * such root exists.
   */
  public int countSublistsOfTitle(String title) {
      Cursor listCursor = db.query("tbl_todo_lists", null, "parentId = 0 AND title = ?", new String[]{title}, null, null, null);
      listCursor.moveToFirst();
      long listId = listCursor.getLong(listCursor.getColumnIndexOrThrow(BaseColumns._ID));
      listCursor.close();
      Cursor sublistCursor = db.query("tbl_todo_lists", null, "parentId = " + listId, null, null, null, null);
      int count = sublistCursor.getCount();
      sublistCursor.close();
      return count;
  }
  
  public String getTodoListName(long listId) {
      Cursor cursor = db.query("tbl_todo_lists", null, BaseColumns._ID + " = " + listId, null, null, null, null);
      cursor.moveToFirst();
      String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
      cursor.close();
      return title;
  }
  
  /**
   * Inserts a list under currentListId; a value of 0 makes it a root list, matching the parentId =
   * 0 rule used elsewhere.
   */
  public boolean insertTodoList(long currentListId, String subListTitle) {
    try {
      ContentValues subtaskValues = new ContentValues();
      subtaskValues.put("parentId", currentListId);
      subtaskValues.put("title", subListTitle);
      
      long rowId = db.insert("tbl_todo_lists", null, subtaskValues);
      if (rowId > 0) {
          return true;
      } else {
          return false;
      }
    } catch (SQLiteException e) {
      return false;
    }
  }
  
  /**
   * Title check among the children of one parent, ignoring ASCII case, so the same name may still
   * exist under a different parent.
   */
  public boolean hasTodoListTitle(long currentListId, String newListTitle) {
      Cursor listCursor = db.query("tbl_todo_lists", null, "parentId = " + currentListId +
               " AND title = ? COLLATE NOCASE", new String[]{newListTitle}, null, null, null);
    
      int count = listCursor.getCount();
      listCursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }

  }
  
  /**
   * Checks the argument against titles of root lists, ignoring ASCII case.
   */
  public boolean hasRootTodoList(String url) {
	  Cursor listCursor = db.query("tbl_todo_lists", null, "parentId = 0" + 
			     " AND title = ? COLLATE NOCASE", new String[]{url}, null, null, null);
	  
	  int count = listCursor.getCount();
	  listCursor.close();
	  if (count > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Returns the new row id, -1 when the insert fails, or 0 when a SQLiteException is thrown.
   */
  public long insertRootTodoList(String title) {
	  long insertId = 0;
	  try {
		  ContentValues todoListValue = new ContentValues();
		  todoListValue.put("parentId", 0);
		  todoListValue.put("title", title);
		  insertId = db.insert("tbl_todo_lists", null, todoListValue);
		 
	  } catch (SQLiteException e) {
	  }
	  return insertId;
  }
  
  public boolean updateTodoListTitle(long listId, String newTitle) {
    ContentValues updateValues = new ContentValues();
    updateValues.put("title", newTitle);
    String where = BaseColumns._ID + "=" + listId;
    int rowsUpdated = db.update("tbl_todo_lists", updateValues, where, null);
    if (rowsUpdated > 0 ) {
        return true;
    } else {
        return false;
    }
  }
  
  public boolean updateTaskTitle(long taskId, String newTitle) {
	  ContentValues updateValues = new ContentValues();
	  updateValues.put("title", newTitle);
	  String where = BaseColumns._ID + "=" + taskId;
	  int rowsUpdated = db.update("tbl_tasks", updateValues, where, null);
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Deletes only this row, leaving its sublists in place, unlike deleteTodoList.
   */
  public boolean deleteTodoListById(long listId) {
	  int rowsDeleted = db.delete("tbl_todo_lists", BaseColumns._ID + " = " + listId, null);
	  if (rowsDeleted > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Checks whether a cache row exists for this id.
   */
  public boolean hasPlaceCache(String referenceId) {
  
	  String where = "id = ?";
	  String[] whereArgs = {referenceId};
	  Cursor cursor = db.query("tbl_places_cache", null, where, whereArgs, null, null, null);
	  int count = cursor.getCount();
	  cursor.close();
	  if (count > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * True when the stored age is more than 90 days before now, both in milliseconds; exactly 90
   * days old counts as fresh. Throws when no row has this id, so hasPlaceCache should be checked
   * first.
   */
  public boolean isPlaceCacheExpired(String referenceId, long now) {
	  String where = "id = ?";
	  String[] whereArgs = {referenceId};
	  
	  Cursor cursor = db.query("tbl_places_cache", null, where, whereArgs, null, null, null);
	  cursor.moveToFirst();
	  long cacheAge = cursor.getLong(cursor.getColumnIndexOrThrow("age"));
	  
	  // The L suffix forces long arithmetic: 1000*60*60*24*90 is 7,776,000,000, beyond the int
	  // maximum of 2,147,483,647, so plain int maths would overflow.
	  long ninetyDays = 1000L*60*60*24*90;
	  if ((now - cacheAge) > ninetyDays) {		  
		  return true;
	  } else {
		  return false;
	  }
	  
  }
  
  
  /**
   * Returns the cached rows for this id; the caller closes the cursor.
   */
  public Cursor getPlaceCache(String referenceId) {
	  String where = "id = ?";
	  String[] whereArgs = {referenceId};
	  
	  return db.query("tbl_places_cache", null, where, whereArgs, null, null, null);
	  
  }
  
  /**
   * age records when the entry was cached in milliseconds, the value that isPlaceCacheExpired and
   * deleteExpiredPlaceCache compare against now.
   */
  public boolean insertPlaceCache(String title, String address, String phoneNumber, String reference, String id, int lat, int lng, long age) {
	  try {
		  ContentValues placeCacheValues = new ContentValues();
		  placeCacheValues.put("title", title);
		  placeCacheValues.put("location", address);
		  placeCacheValues.put("phone_number", phoneNumber);
		  placeCacheValues.put("reference", reference);
		  placeCacheValues.put("id", id);  
		  placeCacheValues.put("locGeocodeLat", lat);
		  placeCacheValues.put("locGeocodeLng", lng);
		  placeCacheValues.put("age", age);
		  
		  long rowId = db.insert("tbl_places_cache", null, placeCacheValues);
          if (rowId > 0) {
              return true;
          } else {
              return false;
          }
		  
	  } catch (SQLiteException e) {
		  return false;
	  }
	  
  }
  
  public boolean deletePlaceCache(String referenceId) {
	  int rowsDeleted = db.delete("tbl_places_cache", "id = ?", new String[]{referenceId});
	  if (rowsDeleted > 0) {
		  return true;
	  } else {
		  return false;
	  }
	  
  }
  
  /**
   * Removes entries older than 90 days, using the same 7,776,000,000 ms window as
   * isPlaceCacheExpired; true when any row was removed.
   */
  public boolean deleteExpiredPlaceCache(long now) {
	  long ninetyDaysAgo = now - 1000L*60*60*24*90;
	  int rowsDeleted = db.delete("tbl_places_cache", "age < " + ninetyDaysAgo, null);
	  if (rowsDeleted > 0) {
		  return true;
	  } else {
		  return false;
	  }  
	  
  }  
  
  /**
   * Reads the url of one help row; throws when rowId is absent.
   */
  public String getVideoHelpUrl(long rowId) {
	  Cursor cursor = db.query("tbl_video_help", null,
			  BaseColumns._ID + " = " + rowId, null, null, null, null);
	  cursor.moveToFirst();
	  String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
	  cursor.close();
	  return url;
  }
  
  public Cursor getVideoHelp() {
	  return db.query("tbl_video_help", null, null, null, null, null, null);
  }
  
  /**
   * Substring match on the activity column, ignoring ASCII case.
   */
  public Cursor searchVideoHelp(String query) {
	  return db.query("tbl_video_help", null, "activity like ?", new String[]{"%" + query + "%"}, null, null, null);
  }
  
  /**
   * Like insertTask but also stores taskType and the remote id, and starts updatedDateTime at 0 so
   * the row holds no pending update time.
   */
  public long insertTaskWithType(String dateTime, String title, String description, String number, String location, int reminder, int notification, String tag, int complete, int map, int lat, int lng, int taskType, String id) {
	    long rowID = -1;
	    try {
	      /**
	       * Create a new row of values to insert.
	       */
	      ContentValues newRowValues = new ContentValues();
	      // Assign values for each row.
	      newRowValues.put("timeDate", dateTime);
	      newRowValues.put("title", title);
	      newRowValues.put("description", description);
	      newRowValues.put("phone_number", number);
	      newRowValues.put("location", location);
	      newRowValues.put("reminder", reminder);
	      newRowValues.put("notification", notification);
	      newRowValues.put("notificationId", 0);
	      newRowValues.put("tag", tag);
	      newRowValues.put("completed", complete);
	      newRowValues.put("map", map);
	      newRowValues.put("locGeocodeLat", lat);
	      newRowValues.put("locGeocodeLng", lng);
	      newRowValues.put("taskType", taskType);
	      newRowValues.put("id", id);
	      newRowValues.put("gtask_deleted", 0);
	      newRowValues.put("updatedDateTime", 0);

	      // Insert the row.
	      rowID = db.insert("tbl_tasks", null, newRowValues);
	    } catch (SQLiteException e) {

	    }
	    
	    return rowID;
  }
  
  /**
   * Updates every row sharing this remote id; true when at least one matched.
   */
  public boolean updateTaskByGtaskId(String gtaskId, String dateTime, String title, String description, int completed) {
	  ContentValues updateValues = new ContentValues();
	  updateValues.put("timeDate", dateTime);
	  updateValues.put("title", title);
	  updateValues.put("description", description);
	  updateValues.put("completed", completed);
	  int rowsUpdated = db.update("tbl_tasks", updateValues, "id= ?", new String[]{gtaskId});
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  public boolean hasTaskWithId(String id) {
	  Cursor cursor = db.query("tbl_tasks", null, "id = ?", new String[]{id}, null, null, null);
	  int count = cursor.getCount();
	  cursor.close();
	  if (count > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Returns the remote id of one task, which may be null for rows never given one.
   */
  public String getTaskId(long rowId) {
	  Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId, null, null, null, null);
	  cursor.moveToFirst();
	  String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
	  cursor.close();
	  return id;
  }
  
  public Cursor getDeletedTasks() {
	  return db.query("tbl_tasks", null, "gtask_deleted = 1", null, null, null, null);
  }
  
  /**
   * Permanently removes every soft-deleted row, the ones deleteCompletedTasks and markTaskDeleted
   * flagged.
   */
  public boolean purgeDeletedTasks() {
	  int rowsDeleted = db.delete("tbl_tasks", "gtask_deleted = 1", null);
	  if (rowsDeleted > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * True when the row exists and its remote id is not NULL.
   */
  public boolean hasTaskIdNotNull(long rowId) {
	  Cursor cursor = db.query("tbl_tasks", null, BaseColumns._ID + " = " + rowId + " AND id not null", null, null, null, null);
	  int count = cursor.getCount();
	  cursor.close();
	  if (count > 0 ) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Tasks flagged as changed through markTaskUpdated or markTaskUpdatedAt.
   */
  public Cursor getUpdatedTasks() {
	  return db.query("tbl_tasks", null, "gtask_updated = 1", null, null, null, null);
  }
  
  public boolean markTaskUpdated(long rowId) {
	  ContentValues updatedValue = new ContentValues();
	  updatedValue.put("gtask_updated", 1);
	  
	  int rowsUpdated = db.update("tbl_tasks", updatedValue, BaseColumns._ID + "=" + rowId, null);
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Clears the change flag and the update time for every row with this remote id.
   */
  public boolean resetSyncFlagsById(String gtask_id) {
	  ContentValues updateValues = new ContentValues();
	  updateValues.put("gtask_updated", 0);
	  updateValues.put("updatedDateTime", 0);
	  
	  int rowsUpdated = db.update("tbl_tasks", updateValues, "id = ?", new String[]{gtask_id});
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Clears sync flags for rows with taskType 0 or 1; rows whose taskType is NULL fail both tests
   * and keep their flags.
   */
  public boolean resetAllSyncFlags() {
	  ContentValues updateValues = new ContentValues();
	  updateValues.put("gtask_updated", 0);
	  updateValues.put("updatedDateTime", 0);
	  int rowsUpdated = db.update("tbl_tasks", updateValues, "taskType = 1 OR taskType = 0", null);
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Sets the change flag and records updatedTime together, the pair that resetSyncFlagsById
   * clears.
   */
  public boolean markTaskUpdatedAt(long rowId, long updatedTime) {
	  ContentValues updatedValue = new ContentValues();
	  updatedValue.put("updatedDateTime", updatedTime);
	  updatedValue.put("gtask_updated", 1);
	  
	  int rowsUpdated = db.update("tbl_tasks", updatedValue, BaseColumns._ID + "=" + rowId, null);
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * Reads the update time of the first row with this remote id; throws when none exists.
   */
  public long getUpdatedDateTimeById(String taskId) {
	  Cursor cursor = db.query("tbl_tasks", null, "id = ?", new String[]{taskId}, null, null, null);
	  cursor.moveToFirst();
	  long updatedDateTime = cursor.getLong(cursor.getColumnIndexOrThrow("updatedDateTime"));
	  cursor.close();
	  return updatedDateTime;
  }
  
  /**
   * Gives a local task its remote id and type in one update.
   */
  public boolean setTaskIdAndType(long rowId, String id, int type) {
	  ContentValues updateValues = new ContentValues();	  
	  updateValues.put("id", id);
	  updateValues.put("taskType", type);
	  
	  int rowsUpdated = db.update("tbl_tasks", updateValues, BaseColumns._ID + " = " + rowId, null);
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  public Cursor getTasksWithIdNotNull() {
	  return db.query("tbl_tasks", null, "id not null", null, null, null, null, null);
  }
  
  /**
   * Rows with both coordinates 0 and no remote id.
   */
  public Cursor getUnsyncedTasks() {
	  return db.query("tbl_tasks", null, "locGeocodeLat = 0 AND locGeocodeLng = 0 AND id is null", null, null, null, null, null);
  }
  
  /**
   * Maps a remote id to the first local _ID holding it; throws when none exists.
   */
  public long getTaskRowIdById(String gtaskId) {
	  Cursor cursor = db.query("tbl_tasks", null, "id = ?", new String[]{gtaskId}, null, null, null);
	  cursor.moveToFirst();
	  long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
	  cursor.close();
	  return rowId;
  }
  
  /**
   * Returns the second space-separated piece of timeDate; a value with no space throws
   * ArrayIndexOutOfBoundsException and a NULL timeDate throws NullPointerException.
   */
  public String getTimeDateById(String gtaskId) {
	  Cursor cursor = db.query("tbl_tasks", null, "id = ?", new String[]{gtaskId}, null, null, null);
	  cursor.moveToFirst();
	  String timeDate = cursor.getString(cursor.getColumnIndexOrThrow("timeDate"));
	  cursor.close();
	  String dateString = timeDate.split(" ")[1];	  
	  return dateString;
	  
  } 
  
  /**
   * Returns the new tag's row id, or -1 on failure; no duplicate check is made, so hasTag can be
   * checked first.
   */
  public long insertTag(String tagTitle) {
      long rowId = -1;
      try {
          /**
           * Create a new row of values to insert.
           */
          ContentValues newRowValues = new ContentValues();
          // Assign values for each row.
          newRowValues.put("title", tagTitle);
          rowId = db.insert("tbl_tags", null, newRowValues);
      } catch (SQLiteException e) {
          
      }
      
      return rowId;
  }
  
  /**
   * LIKE with no wildcards added, so the match ignores ASCII case and treats % or _ in the title
   * as wildcards.
   */
  public boolean hasTag(String tagTitle) {
      String where = "title like ?";
      String[] tags = { tagTitle };
      Cursor searchCursor = db.query("tbl_tags", null, where, tags, null, null, null, null);
      int count = searchCursor.getCount();
      searchCursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Returns every tag title; an empty table gives a zero-length array.
   */
  public String[] getTagTitles() {
      String[] tags;
      
      String table = "tbl_tags";
      String columns[] = { "title" };
      String selection = null;
      String[] selectionArgs = null;
      Cursor result = db.query(table, columns, selection,
                        selectionArgs, null, null, null);

      // Work out how many tags were returned.
      if(result.getCount() > 0) {
          tags = new String[result.getCount()];
        
          int i = 0;
        while (result.moveToNext()) {
          tags[i] = result.getString(result.getColumnIndex("title"));
          i++;	  
        }
      } else {
          tags = new String[0];
      }
      result.close();
      return tags;
  }
  
  /**
   * Sets the tag to an empty string rather than NULL.
   */
  public boolean clearTaskTag(long taskId) {
      ContentValues tagValues = new ContentValues();
      tagValues.put("tag", "");
      int rowsUpdated = db.update("tbl_tasks", tagValues, BaseColumns._ID + " = " + taskId, null);
      if (rowsUpdated > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Blanks the tag on every task holding exactly this text; deleteTag touches only tbl_tags, so
   * tasks keep the text until this runs.
   */
  public boolean clearTagFromTasks(String tag) {
    ContentValues tagValues = new ContentValues();
    tagValues.put("tag", "");
    
    int rowsUpdated = db.update("tbl_tasks", tagValues, "tag = ?", new String[]{tag});
    if (rowsUpdated > 0) {
      return true;
    } else {
      return false;
    }
  }
  
  public boolean deleteTag(String title) {
      int rowsDeleted = db.delete("tbl_tags", "title = ?", new String[]{title});
      if (rowsDeleted > 0) {
          return true;
      } else {
          return false;
      }
  }
  
  /**
   * Flags one place without clearing others; call clearFinalDestination first to keep a single
   * flagged row.
   */
  public boolean setFinalDestination(long rowId) {
	  ContentValues finalDestinationValues = new ContentValues();
	  finalDestinationValues.put("isFinalDestination", 1);
	  
	  int rowsUpdated = db.update("tbl_stored_locations", finalDestinationValues, BaseColumns._ID + " = " + rowId, null);
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
	  
  }
  
  /**
   * Flags every place at these exact coordinates, which can be more than one row.
   */
  public boolean setFinalDestinationAtCoords(int lat, int lng) {
	  ContentValues finalDestinationValues = new ContentValues();
	  finalDestinationValues.put("isFinalDestination", 1);
	  
	  int rowsUpdated = db.update("tbl_stored_locations", finalDestinationValues, 
			  "locGeocodeLat = " + lat + " AND locGeocodeLng = " + lng, null);
	  if (rowsUpdated > 0) {
		  return true;
	  } else {
		  return false;
	  }
  }
  
  /**
   * All proximity tasks, whatever their completed or deleted state.
   */
  public Cursor getProximityTasks() {
	  return db.query("tbl_tasks", null, "proximity = 1", null, null, null, null);
  }
  
  /**
   * True when any open top-level task has proximity = 1.
   */
  public boolean hasIncompleteProximityTasks() {
      Cursor cursor = db.query("tbl_tasks", null, "completed = 0 AND (parentId is null OR parentId = 0) AND (proximity = 1)", null, null, null, null);
      int count = cursor.getCount();
      cursor.close();
      if (count > 0) {
          return true;
      } else {
          return false;
      }
  }
  
}
