/*
 * List adapter for stored places that marks the final destination. Each row gets a flag icon when
 * its location column equals the name stored at the final-destination coordinates kept in
 * preferences, and a small map pin otherwise.
 */
package com.ralrino.android.todomapr;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

class MyPlacesRowAdapter extends SimpleCursorAdapter
{
	final TodoMaprMyPlaces	places;

	MyPlacesRowAdapter(TodoMaprMyPlaces myPlaces, Cursor c, String from[], int to[])
	{
		super(myPlaces, R.layout.myplaces_row, c, from, to);
		places = myPlaces;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = super.getView(position, convertView, parent);
		// Preferences and the stored name are fetched again for every row, so a new final
		// destination shows on the next redraw.
		SharedPreferences prefs = places.getSharedPreferences((new StringBuilder(String.valueOf(places.getPackageName()))).append(
				"_preferences").toString(), 0);
		int finalDestLat = prefs.getInt("finalDestLat", 0);
		int finalDestLng = prefs.getInt("finalDestLng", 0);
		String finalDestination = places.db.getStoredLocationName(finalDestLat, finalDestLng);
		ImageView pin = (ImageView) row.findViewById(R.id.myplaces_row_pin);
		// This reads places.cursor at its current row; it matches this row only if that is the
		// adapter's cursor, which super.getView moves to position. A null name makes equals false,
		// which gives the pin.
		if (places.cursor.getString(places.cursor.getColumnIndexOrThrow("location")).equals(finalDestination))
		{
			pin.setImageResource(R.drawable.flag);
		}
		else
		{
			pin.setImageResource(R.drawable.map_pin_new_tiny);
		}
		return row;
	}
}
