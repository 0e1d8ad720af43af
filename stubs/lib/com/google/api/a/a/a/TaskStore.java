// Stands in for the Google Tasks server: the task lists live in memory, shared by the whole process,
// and callers get copies (as if sent over the wire). Like the server, it gives each new task an id,
// stamps "updated" on every write, defaults the status to "needsAction", sets "completed" when a task
// is completed, and answers HTTP 404 for an unknown task.
package com.google.api.a.a.a;

import com.google.api.client.c.p;
import com.google.api.client.c.q;
import com.google.api.client.e.o;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class TaskStore {

	private static final Map<String, Map<String, a>> LISTS = new HashMap<String, Map<String, a>>();

	private static long lastId;

	private static Map<String, a> tasks(String tasklist) {
		Map<String, a> tasks = LISTS.get(tasklist);
		if (tasks == null) {
			tasks = new LinkedHashMap<String, a>();
			LISTS.put(tasklist, tasks);
		}
		return tasks;
	}

	private static a find(String tasklist, String task) throws q {
		a stored = tasks(tasklist).get(task);
		if (stored == null) {
			throw new q(new p(404));
		}
		return stored;
	}

	private static a save(String tasklist, String task, a content) {
		a stored = content.copy();
		stored.id = task;
		if (stored.status == null) {
			stored.status = "needsAction";
		}
		if (stored.status.equals("completed") && stored.completed == null) {
			stored.completed = new o(new Date(), TimeZone.getTimeZone("UTC"));
		} else if (!stored.status.equals("completed")) {
			stored.completed = null;
		}
		stored.updated = new o(new Date(), TimeZone.getTimeZone("UTC"));
		tasks(tasklist).put(task, stored);
		return stored.copy();
	}

	public static synchronized List<a> list(String tasklist) {
		List<a> items = new ArrayList<a>();
		for (a stored : tasks(tasklist).values()) {
			items.add(stored.copy());
		}
		return items;
	}

	public static synchronized a get(String tasklist, String task) throws q {
		return find(tasklist, task).copy();
	}

	public static synchronized a insert(String tasklist, a content) {
		return save(tasklist, Long.toString(++lastId), content);
	}

	public static synchronized a update(String tasklist, String task, a content) throws q {
		find(tasklist, task);
		return save(tasklist, task, content);
	}

	public static synchronized void delete(String tasklist, String task) throws q {
		find(tasklist, task);
		tasks(tasklist).remove(task);
	}
}
