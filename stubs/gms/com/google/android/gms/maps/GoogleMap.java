package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps library's map (see MapFragment): it keeps the markers it is given and
 * where the camera points, and draws nothing.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private CameraUpdate camera;

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * Returns nothing here; the real method returns the added Marker.
	 */
	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
