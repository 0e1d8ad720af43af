// Stands in for the Google API client's date-time (scrambled name): a() is the time in milliseconds,
// toString() the RFC 3339 form in the time zone given (e.g. 2012-03-15T12:00:00.000+01:00).
package com.google.api.client.e;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class o {

	private final long value;

	private final TimeZone zone;

	public o(Date date, TimeZone zone) {
		this.value = date.getTime();
		this.zone = zone;
	}

	public long a() {
		return value;
	}

	@Override
	public String toString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
		format.setTimeZone(zone);
		return format.format(new Date(value));
	}
}
