/* Stand-in for Google Maps' CircleOptions: a circle of a radius in metres around a centre. */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	private LatLng center;
	private double radius;
	/**
	 * These start at 0 here; Google Maps defaults to 10 pixels, opaque black.
	 */
	private float strokeWidth;
	private int strokeColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public CircleOptions strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	@Override
	public String toString() {
		return "circle " + radius + " m around " + center + " stroke " + strokeWidth + " #" + Integer.toHexString(strokeColor);
	}
}
