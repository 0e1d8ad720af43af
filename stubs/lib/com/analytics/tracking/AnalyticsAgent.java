// Stands in for the analytics agent (sessions and events). Nothing is sent: every call is a no-op.
package com.analytics.tracking;

import android.content.Context;

public final class AnalyticsAgent {

	public static void startSession(Context context, String apiKey) {
	}

	public static void endSession(Context context) {
	}

	public static void logEvent(String event) {
	}
}
