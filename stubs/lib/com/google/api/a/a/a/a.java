// Stands in for the Google Tasks API's task model (scrambled name). Getters: i() id, f() title,
// h() notes, d() status, g() due, e() updated. Setters: b(String) title, c(String) notes,
// a(String) status, b(o) due, a(o) completed. Id and updated are set by the service (TaskStore).
package com.google.api.a.a.a;

import com.google.api.client.e.o;

public class a {

	String id;

	String title;

	String notes;

	String status;

	o due;

	o completed;

	o updated;

	public String i() {
		return id;
	}

	public String f() {
		return title;
	}

	public String h() {
		return notes;
	}

	public String d() {
		return status;
	}

	public o g() {
		return due;
	}

	public o e() {
		return updated;
	}

	public void b(String title) {
		this.title = title;
	}

	public void c(String notes) {
		this.notes = notes;
	}

	public void a(String status) {
		this.status = status;
	}

	public void b(o due) {
		this.due = due;
	}

	public void a(o completed) {
		this.completed = completed;
	}

	a copy() {
		a task = new a();
		task.id = id;
		task.title = title;
		task.notes = notes;
		task.status = status;
		task.due = due;
		task.completed = completed;
		task.updated = updated;
		return task;
	}
}
