/*
 * Stand-in for Google Maps' GoogleMap (Google Play services are not served by the registry, and
 * the real map needs Google's servers). It renders nothing: it keeps the camera, map type and
 * markers, and logs each marker, circle, camera move and map type under the tag "GoogleMap".
 * A tap on the map's view becomes a marker click or a map click at the LatLng under it.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private static final String TAG = "GoogleMap";
	private static final int TILE_SIZE = 256;
	private static final int MARKER_TOUCH_RADIUS = 24;

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapLoadedCallback onMapLoadedCallback;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private boolean loaded;

	public void setPadding(int left, int top, int right, int bottom) {
		Log.i(TAG, "padding " + left + "," + top + "," + right + "," + bottom);
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only logs; Google Maps shows the device's location layer.
		Log.i(TAG, "my location " + enabled);
	}

	public void setMapType(int type) {
		// Only logs the type; Google Maps switches its tiles to it.
		Log.i(TAG, "map type " + type);
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/** Moves the camera at once, then reports the change and calls onFinish. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// durationMs is ignored here; Google Maps animates over that time before it calls
		// onFinish.
		cameraPosition = update.apply(cameraPosition);
		Log.i(TAG, "camera " + cameraPosition);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		Log.i(TAG, marker.toString());
		return marker;
	}

	/**
	 * Returns nothing here; Google Maps draws the circle and returns a Circle.
	 */
	public void addCircle(CircleOptions options) {
		Log.i(TAG, options.toString());
	}

	public void clear() {
		markers.clear();
		Log.i(TAG, "clear");
	}

	/** Called by the map's view once it is laid out. */
	void onViewLaidOut() {
		if (!loaded && onMapLoadedCallback != null) {
			loaded = true;
			onMapLoadedCallback.onMapLoaded();
		}
	}

	/** A tap at (x, y) on a view of the given size, whose centre shows the camera's target. */
	void onTap(float x, float y, int width, int height) {
		double worldSize = TILE_SIZE * Math.pow(2, cameraPosition.zoom);
		double centreX = worldX(cameraPosition.target, worldSize);
		double centreY = worldY(cameraPosition.target, worldSize);
		for (Marker marker : markers) {
			double dx = worldX(marker.getPosition(), worldSize) - centreX - (x - width / 2d);
			double dy = worldY(marker.getPosition(), worldSize) - centreY - (y - height / 2d);
			// A false answer lets the tap reach later markers and then a map click; Google Maps
			// instead moves the camera to the marker and opens its info window.
			if (Math.hypot(dx, dy) <= MARKER_TOUCH_RADIUS && onMarkerClickListener != null
					&& onMarkerClickListener.onMarkerClick(marker)) {
				return;
			}
		}
		double pointX = centreX + x - width / 2d;
		double pointY = centreY + y - height / 2d;
		double longitude = pointX / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * pointY / worldSize))));
		LatLng point = new LatLng(latitude, longitude);
		Log.i(TAG, "tap at " + point);
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	private static double worldX(LatLng latLng, double worldSize) {
		return (latLng.longitude + 180) / 360 * worldSize;
	}

	private static double worldY(LatLng latLng, double worldSize) {
		double sin = Math.sin(Math.toRadians(latLng.latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
