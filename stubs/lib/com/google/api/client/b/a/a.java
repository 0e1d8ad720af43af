// Stands in for the Google API client's Android transport factory (scrambled name): a() gives the
// HTTP transport. The stand-in Tasks service makes no HTTP calls, so the transport carries nothing.
package com.google.api.client.b.a;

import com.google.api.client.c.s;

public final class a {

	public static s a() {
		return new s();
	}
}
