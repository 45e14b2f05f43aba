package eu.calrirex.ourhills.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import eu.calrirex.ourhills.activity.PeakActivity;
import eu.calrirex.ourhills.object.PeakDraw;

import java.util.List;

/**
 * This class listen for sensor's values of accelerometer and magnetometer and countes values of rotation of peaks and compas.
 * 
 * 
 */
public class MySensorEventListener implements SensorEventListener {

	private float[] mLastAccelerometer = new float[3];
	private float[] mLastMagnetometer = new float[3];
	private boolean mLastAccelerometerSet = false;
	private boolean mLastMagnetometerSet = false;

	private float[] mR = new float[9];
	private float[] mOrientation = new float[3];

	/**
	 * Static and read only in the constructors, so later screen rotations are not seen. The last
	 * listener built sets the value for all instances.
	 */
	private static int displayRotation;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;

	private Activity activity;
	private Context context;
	private List<PeakDraw> peakDrawList;
	private int trashUpdateCouter;
	private boolean isListenerEnabled;

	/**
	 * Constructor for compass activity
	 * 
	 * @param activity
	 * @param sensor
	 * @param magnetometer
	 */
	public MySensorEventListener(Activity activity, Sensor sensor, Sensor magnetometer) {
		super();
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.mAccelerometer = sensor;
		this.mMagnetometer = magnetometer;
		displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	/**
	 * Constructor for Peak Activity
	 * 
	 * @param peakDrawList
	 * @param activity
	 * @param accelerometer
	 * @param magnetometer
	 */
	public MySensorEventListener(List<PeakDraw> peakDrawList, Activity activity, Sensor accelerometer, Sensor magnetometer) {
		super();
		this.peakDrawList = peakDrawList;
		// This constructor requires a PeakActivity; the compass constructor accepts any Activity.
		this.activity = (PeakActivity) activity;
		this.context = activity.getApplicationContext();
		this.mAccelerometer = accelerometer;
		this.mMagnetometer = magnetometer;
		displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// collect data
		if (event.sensor == mAccelerometer) {
			// The stored arrays hold 3 floats, so an event with more values makes arraycopy throw.
			System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
			mLastAccelerometerSet = true;
		} else if (event.sensor == mMagnetometer) {
			System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
			mLastMagnetometerSet = true;
		}

		// now we have data from both listeners 
		if (mLastAccelerometerSet && mLastMagnetometerSet) {

			SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
			SensorManager.getOrientation(mR, mOrientation);

			// convert values radian to degree
			mOrientation[0] = (float) (Math.toDegrees(mOrientation[0]) + 360) % 360;
			mOrientation[1] = (float) (Math.toDegrees(mOrientation[1]) + 360) % 360;
			mOrientation[2] = (float) (Math.toDegrees(mOrientation[2]) + 360) % 360;

			// now according to the orientation of the phone recognize which of the values to use as a azimuth
			Float azimuth = null;
			Float compasAzimuth = null;
			Float rotation = null;
			switch (displayRotation) {
				case Surface.ROTATION_0:
					compasAzimuth = mOrientation[0];
					// Java's % keeps the sign, so headings below 90 give negative results.
					// Example: 30 becomes -60.
					azimuth = (mOrientation[0] - 90) % 360;
					rotation = mOrientation[2] - 180;
					break;
				case Surface.ROTATION_90:
					compasAzimuth = mOrientation[0] + 90;
					azimuth = mOrientation[0];
					rotation = mOrientation[2] - 180;
					break;
				case Surface.ROTATION_180:
					break;
				case Surface.ROTATION_270:
					break;
				default:
					break;
			}
			// only ROTATION_0 and ROTATION_90 give values; the others leave peaks and compass as they are
			if (azimuth == null) return;

			// do the action for activity
			if (activity instanceof PeakRotationInterface) {
				// Counts combined updates; it is reset only after a successful changePosition.
				trashUpdateCouter++;
				doPeakRotation(azimuth, rotation);
			}
			if (activity instanceof CompasRotationInterface) {
				doCompassRotation(compasAzimuth);
			}

		}
	}

	/**
	 * rotates compass
	 * 
	 * @param compasAzimuth
	 */
	private void doCompassRotation(float compasAzimuth) {
		((CompasRotationInterface) activity).rotateCompass(compasAzimuth);
	}

	/**
	 * rotates peaks
	 * 
	 * @param azimuth
	 * @param rotation
	 */
	private void doPeakRotation(float azimuth, float rotation) {

		// Calibration is subtracted from the heading before smoothing.
		azimuth += ((PeakActivity) activity).getCalibrationValue() * -1f;
		// Values are smoothed even when there are no peaks or drawing is disabled.
		SensorSetX.getInstance().add(azimuth);
		SensorSetY.getInstance().add(rotation);
		// if there are not peaks 
		if (peakDrawList == null || peakDrawList.size() == 0) return;
		// draw only after more than 3 sensor updates
		if (trashUpdateCouter > 3) {
			for (PeakDraw peakDrawEntity : peakDrawList) {
				if (isListenerEnabled) {
					try {
						peakDrawEntity.changePosition(SensorSetX.getInstance().average(), SensorSetY.getInstance().average());
						trashUpdateCouter = 0;
					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {
					peakDrawEntity.clearPosition();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public boolean isListenerEnabled() {
		return isListenerEnabled;
	}

	/**
	 * don't calculate position when listener is disabled
	 * 
	 * @param isListenerEnabled
	 */
	public void setListenerEnabled(boolean isListenerEnabled) {
		// When false, peaks are moved off screen on the following sensor updates.
		this.isListenerEnabled = isListenerEnabled;
	}

}
