package eu.calrirex.ourhills.sensor;

import java.util.ArrayList;

/**
 * List of recent azimuth values used to compute a smoothed average
 * 
 */
public class SensorSetX extends ArrayList<Float> {


	private static final long serialVersionUID = 1L;
	private static SensorSetX instance;
	private int maxArraySize = 0;
	private Float lastAverage;

	/**
	 * Constructor
	 * 
	 * @param maxArraySize
	 */
	private SensorSetX(int maxArraySize) {
		super();
		this.maxArraySize = maxArraySize;
	}

	/**
	 * Custom Singleton
	 * 
	 * @return the shared instance
	 */
	public static SensorSetX getInstance() {
		if (instance == null) {
			instance = new SensorSetX(10);
		}
		return instance;
	}

	/**
	 * Add value to the ArrayList. First check if the differance between the new value and the old average value exceed the 4f then the whole List will be cleared. Second if the ArrayList size
	 * exceeds maxArraySize then the first element will be removed.
	 * The new value is added at the end for the new average computation
	 * 
	 * @param value
	 * @return true, if added
	 */
	@Override
	public boolean add(Float value) {
		// lastAverage changes only in average(). Example: with an average of 100, the value 105
		// clears the list; so does a heading crossing 0°/360°.
		if (lastAverage != null && Math.abs(lastAverage - value) > 4f) {
			//if the position is going to change in a great way then start again from the new value
			clear();
		}
		// The check runs before adding, so the list holds at most maxArraySize + 1 values, here
		// 11.
		if (size() > maxArraySize) {
			remove(0);
		}	
		super.add(value);
		return true;
	}
	
	
	/**
	 * Computes the average of the stored values and remembers it
	 * 
	 * @return average, or null if the list is empty
	 */
	public Float average() {
		if(size()==0){
			lastAverage=null;
			return null;
		}
		double sum = 0;
		for (int i = 0; i < size(); i++) {
			sum = sum + get(i);
		}
		 // The cast applies to sum, then float division follows; the result is kept for the next
		 // jump check.
		 lastAverage=(float) sum / size();
		return lastAverage;
	}
	
}
