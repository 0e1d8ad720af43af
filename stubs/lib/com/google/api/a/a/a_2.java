// Stands in for the Google Tasks API service (scrambled name) as the sync code calls it. No network:
// the requests go to TaskStore, an in-memory stand-in for the server.
// a(transport, jsonFactory) gives the builder: b(String) application name, b(access token holder),
// b(request initializer), g() builds. i() gives the tasks collection: a(list) lists, a(list, id) gets,
// a(list, id, task) updates, a(list, task) inserts, b(list, id) deletes; b() on a request runs it.
package com.google.api.a.a;

import com.google.api.a.a.a.TaskStore;
import com.google.api.a.a.a.a;
import com.google.api.client.c.c.f;
import com.google.api.client.c.s;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;

import java.util.List;

public class a_2 {

	private final GoogleAccessProtectedResource access;

	private final f initializer;

	a_2(Builder builder) {
		access = builder.access;
		initializer = builder.initializer;
	}

	public static Builder a(s transport, com.google.api.client.d.a.a jsonFactory) {
		return new Builder();
	}

	public Tasks i() {
		return new Tasks();
	}

	public static class Builder {

		private GoogleAccessProtectedResource access;

		private f initializer;

		public Builder b(String applicationName) {
			return this;
		}

		public Builder b(GoogleAccessProtectedResource access) {
			this.access = access;
			return this;
		}

		public Builder b(f initializer) {
			this.initializer = initializer;
			return this;
		}

		public a_2 g() {
			return new a_2(this);
		}
	}

	/** The tasks of a list, as the list request returns them: d() is the items. */
	public static class TaskPage {

		private final List<a> items;

		TaskPage(List<a> items) {
			this.items = items;
		}

		public List<a> d() {
			return items;
		}
	}

	public class Tasks {

		private <T> k<T> request(k.Call<T> call) {
			k<T> request = new k<T>(access, call);
			if (initializer != null) {
				initializer.a(request);
			}
			return request;
		}

		public k<TaskPage> a(final String tasklist) {
			return request(() -> new TaskPage(TaskStore.list(tasklist)));
		}

		public k<a> a(final String tasklist, final String task) {
			return request(() -> TaskStore.get(tasklist, task));
		}

		public k<a> a(final String tasklist, final String task, final a content) {
			return request(() -> TaskStore.update(tasklist, task, content));
		}

		public k<a> a(final String tasklist, final a content) {
			return request(() -> TaskStore.insert(tasklist, content));
		}

		public k<Void> b(final String tasklist, final String task) {
			return request(() -> {
				TaskStore.delete(tasklist, task);
				return null;
			});
		}
	}
}
