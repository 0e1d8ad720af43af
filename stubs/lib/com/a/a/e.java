// Stands in for the analytics agent under its scrambled name (com.a.a.e): a(Context, key) starts a
// session, a(Context) ends it, a(event) logs an event. Nothing is sent: every call is a no-op.
package com.a.a;

import android.content.Context;

public final class e {

	public static void a(Context context, String apiKey) {
	}

	public static void a(Context context) {
	}

	public static void a(String event) {
	}
}
