// Stands in for the Google API client's HTTP response (scrambled name), as carried by an error:
// d() is the status code, g() releases the response (nothing to release here).
package com.google.api.client.c;

import java.io.IOException;

public class p {

	private final int statusCode;

	public p(int statusCode) {
		this.statusCode = statusCode;
	}

	public int d() {
		return statusCode;
	}

	public void g() throws IOException {
	}
}
