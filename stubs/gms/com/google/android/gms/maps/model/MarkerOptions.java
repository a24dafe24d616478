package com.google.android.gms.maps.model;

/** Stand-in for the maps library's marker description (see MapFragment). */
public final class MarkerOptions {
	private LatLng position;
	private String title;
	/**
	 * draggable and visible are stored, but this stub has no getter for them, whereas the
	 * library's MarkerOptions also offers isDraggable and isVisible, along with many more marker
	 * settings.
	 */
	private boolean draggable;
	private boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
