/*
 * Holds a minimum and a maximum elevation as plain ints, set by the constructor and changed
 * separately through setters.
 */
package eu.calrirex.ourhills.object;

/**
 * Object holding maximum and minimum elevation
 * 
 */
public class MinMaxElevation {

	private int minElevation;
	private int maxElevation;

	/**
	 * Values are stored as given: nothing checks that the minimum is not above the maximum.
	 */
	public MinMaxElevation(int minElevation, int maxElevation) {
		super();
		this.minElevation = minElevation;
		this.maxElevation = maxElevation;
	}

	public int getMaxElevation() {
		return maxElevation;
	}

	public int getMinElevation() {
		return minElevation;
	}

	public void setMaxElevation(int maxElevation) {
		this.maxElevation = maxElevation;
	}

	public void setMinElevation(int minElevation) {
		this.minElevation = minElevation;
	}

}
