// Stand-in for com.google.android.maps.MapActivity (Google Maps v1 add-on, not served): the
// Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the screen shows route information (the add-on's terms asked every map screen). */
	protected abstract boolean isRouteDisplayed();
}
