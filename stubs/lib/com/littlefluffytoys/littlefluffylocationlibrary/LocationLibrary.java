// Stands in for the location library's set-up class. The library's background polling is not rebuilt:
// LocationInfo reads Android's last known position when asked, so there is nothing to start here.
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;

public final class LocationLibrary {

	public static void initialiseLibrary(Context context, String broadcastPrefix) {
	}
}
