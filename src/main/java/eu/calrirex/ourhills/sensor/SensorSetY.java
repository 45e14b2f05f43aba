package eu.calrirex.ourhills.sensor;

import java.util.ArrayList;

/**
 * List of recent rotation values used to compute a smoothed average
 * 
 */
public class SensorSetY extends ArrayList<Float> {


	private static final long serialVersionUID = 1L;
	private static SensorSetY instance;
	private int maxArraySize = 0;
	private Float lastAverage;

	/**
	 * Constructor
	 * 
	 * @param maxArraySize
	 */
	private SensorSetY(int maxArraySize) {
		super();
		this.maxArraySize = maxArraySize;
	}

	/**
	 * Custom Singleton
	 * 
	 * @return the shared instance
	 */
	public static SensorSetY getInstance() {
		if (instance == null) {
			instance = new SensorSetY(10);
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
		// Compared with the last computed average, not the last value. Example: with an average of
		// 90, the value 95 clears the list.
		if (lastAverage != null && Math.abs(lastAverage - value) > 4f) {
			//if the phone Y position is going to change in a great way then start again from the new value
			clear();
		}
		// Runs before the add, so up to maxArraySize + 1 values (11) can be stored.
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
		 // The cast applies to sum before the division; the result is stored for the next jump
		 // check in add.
		 lastAverage=(float) sum / size();
		return lastAverage;
	}
	
}
