// Stand-in for the Google Maps Android API v2 MapFragment (Google Play services, not served),
// under the names the project's code uses: b() is getMap. It shows the plain map view of c.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final c map = new c();

	public c b() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.createView(inflater.getContext());
	}
}
