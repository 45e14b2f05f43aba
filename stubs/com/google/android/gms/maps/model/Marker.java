/* Stand-in for Google Maps' Marker: one marker that the map holds; it logs what it would show. */
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void showInfoWindow() {
		// Only logs; Google Maps opens the marker's info window.
		Log.i("GoogleMap", "info window: " + options.title + " (" + options.snippet + ")");
	}

	@Override
	public String toString() {
		return "marker " + options.title + " | " + options.snippet + " at " + options.position
				+ (options.icon == null ? "" : " icon " + options.icon.resourceId);
	}
}
