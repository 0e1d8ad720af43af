// Stands in for the Google Tasks API's request (scrambled name): a(key) sets the API key, b() runs the
// request against the stand-in server (TaskStore) and returns its result. A request sent without an
// access token fails with HTTP 401, as on the server.
package com.google.api.a.a;

import com.google.api.client.c.c.e;
import com.google.api.client.c.p;
import com.google.api.client.c.q;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;

import java.io.IOException;

public class k<T> extends e {

	interface Call<T> {
		T run() throws IOException;
	}

	private final GoogleAccessProtectedResource access;

	private final Call<T> call;

	private String key;

	k(GoogleAccessProtectedResource access, Call<T> call) {
		this.access = access;
		this.call = call;
	}

	public void a(String key) {
		this.key = key;
	}

	public T b() throws IOException {
		if (access == null || access.a() == null) {
			throw new q(new p(401));
		}
		return call.run();
	}
}
