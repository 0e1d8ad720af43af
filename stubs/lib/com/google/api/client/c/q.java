// Stands in for the Google API client's HTTP error (scrambled name): an IOException whose a() is the
// response that failed.
package com.google.api.client.c;

import java.io.IOException;

public class q extends IOException {

	private final p response;

	public q(p response) {
		super("HTTP " + response.d());
		this.response = response;
	}

	public p a() {
		return response;
	}
}
