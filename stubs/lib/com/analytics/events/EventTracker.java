// Stands in for the analytics event logger. Nothing is sent: the call is a no-op.
package com.analytics.events;

public final class EventTracker {

	public static void logEvent(String event) {
	}
}
