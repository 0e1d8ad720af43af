/*
 * Checks that a GeocodedCoordinates value put in an Intent extra keeps its name, address,
 * latitude, longitude, category and notes after the Intent is written to a Parcel and rebuilt from
 * it, as happens when a picked place is passed back to the asking screen.
 */
package com.ralrino.android.todomapr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocodedCoordinatesTest {

    /** A place picked on the map goes back to the asking screen inside an Intent's parcel. */
    @Test
    public void placeSurvivesTheTripThroughAnIntent() {
        Intent sent = new Intent().putExtra("place",
                new GeocodedCoordinates("Cafe", "1 Main St", 40.5, -74.25, "food", "open late"));
        android.os.Parcel parcel = android.os.Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Writing leaves the read position at the end of the data, so it is rewound to zero before
        // the Intent is read back.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The rebuilt extras are unparcelled with this class loader, so the app's
        // GeocodedCoordinates class can be found when the extra is read.
        received.setExtrasClassLoader(GeocodedCoordinates.class.getClassLoader());
        GeocodedCoordinates place = received.getParcelableExtra("place");
        assertEquals("Cafe", place.getName());
        assertEquals("1 Main St", place.getAddress());
        assertEquals(40.5, place.getLatitude(), 0);
        assertEquals(-74.25, place.getLongitude(), 0);
        assertEquals("food", place.getCategory());
        assertEquals("open late", place.getNotes());
    }
}
