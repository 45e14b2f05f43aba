/*
 * Shows a compass. A sensor listener built on the accelerometer and the magnetometer reports an
 * azimuth through rotateCompass, which prints the heading in whole degrees and turns the dial
 * against it. Sensors are registered in onCreate and onResume and unregistered in onPause, so
 * readings arrive only while the screen is in front. The header and Back both leave for
 * PeakActivity.
 */
package eu.calrirex.ourhills.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.sensor.CompasRotationInterface;
import eu.calrirex.ourhills.sensor.MySensorEventListener;
import eu.calrirex.ourhills.timer.BigAdInterface;

public class CompassActivity extends MyActivity implements CompasRotationInterface, BigAdInterface {
	private static final String TAG = CompassActivity.class.getName();
	
    private MySensorEventListener rotationSensorListener;
    private SensorManager sensorManager; 
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Start activity.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compas_activity);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // The activity is passed in as the target for rotateCompass, together with both sensors.
        rotationSensorListener = new MySensorEventListener(this , mAccelerometer , mMagnetometer);
        rotationSensorListener.setListenerEnabled(true);
        // Only the accelerometer is registered here. onResume, which always runs after onCreate,
        // registers both sensors.
        sensorManager.registerListener(rotationSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        
        initializeListeners();
	}
	
    @Override
    protected void initDonateVersion(){
    }
	
	private void initializeListeners() {
		findViewById(R.id.compass_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getApplicationContext(), PeakActivity.class);
				startActivity(myIntent);
				finish();
			}
		});
	}

	/**
	 * The cast happens before the modulo. Example: an azimuth of 370.6 becomes 370, so the text
	 * shows 10, while the dial is rotated by -370.6 degrees, opposite to the heading.
	 */
	@Override
	public void rotateCompass(float azimuth) {
		((TextView)this.findViewById(R.id.compas_activity_value)).setText("" + ((int)azimuth % 360));
		this.findViewById(R.id.compas_activity_outside).setRotation(-1  * azimuth);
	}

	@Override 
	protected void onResume() { 
		super.onResume(); 
        // getDefaultSensor returns null on devices without that sensor, so registration is skipped
        // when either sensor is missing.
        if( rotationSensorListener != null && mAccelerometer != null && mMagnetometer != null ){
        	sensorManager.registerListener(rotationSensorListener, mAccelerometer , SensorManager.SENSOR_DELAY_NORMAL );
        	sensorManager.registerListener(rotationSensorListener, mMagnetometer   , SensorManager.SENSOR_DELAY_NORMAL );
        } 
    } 
	
	@Override 
	protected void onPause() { 
		super.onPause(); 
        // Unregistering while paused stops sensor callbacks from updating a screen that is not
        // visible.
        if( rotationSensorListener != null ){
        	sensorManager.unregisterListener(rotationSensorListener,mAccelerometer);
        	sensorManager.unregisterListener(rotationSensorListener,mMagnetometer );
        } 
	} 
	

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, and PeakActivity is then started in its
		// place.
		super.onBackPressed();
		
		Intent myIntent = new Intent(getApplicationContext(), PeakActivity.class);
		startActivity(myIntent);
		finish();
	}
}
