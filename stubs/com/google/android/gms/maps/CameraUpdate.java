/* Stand-in for Google Maps' CameraUpdate: turns the camera's position into a new one. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final CameraPosition position;

	CameraUpdate(LatLng target, float zoom, CameraPosition position) {
		this.target = target;
		this.zoom = zoom;
		this.position = position;
	}

	CameraPosition apply(CameraPosition current) {
		return position != null ? position : new CameraPosition(target, zoom, current.tilt, current.bearing);
	}
}
