/*
 * Value object for a peak, Serializable so it can travel to the map screen in an Intent extra.
 * Coordinates, elevation and name are fixed at construction; distance and angle are set later for
 * the current position.
 */
package eu.calrirex.ourhills.object;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A peak from the database; distance (metres) and angle are set for the current position.
 */
public class Peak implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lat;
	private double lon;
	private int ele;
	private String name;
	private float distance;
	/**
	 * Direction from the observer in the frame of the azimuth that MySensorEventListener gives
	 * PeakDraw: the compass bearing minus 90, in 0..360.
	 */
	private double angle;

	public Peak(double lat, double lon, int ele, String name) {
		this(lat, lon, ele, name, null);
	}

	/**
	 * A null distance leaves it at 0.
	 */
	public Peak(double lat, double lon, int ele, String name, Float distance) {
		this.lat = lat;
		this.lon = lon;
		this.ele = ele;
		this.name = name;
		if (distance != null) {
			this.distance = distance;
		}
	}

	/**
	 * Nearest first.
	 */
	public static Comparator<Peak> sortByDistance() {
		return new Comparator<Peak>() {
			@Override
			public int compare(Peak o1, Peak o2) {
				// Float.compare keeps the order total, with NaN sorting after every number.
				return Float.compare(o1.getDistance(), o2.getDistance());
			}
		};
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int getEle() {
		return ele;
	}

	public String getName() {
		return name;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}
}
