/*
 * Shows the camera preview with a label for every peak around the current GPS position.
 * Accelerometer and magnetometer events go to MySensorEventListener, which works on the same
 * peakDrawList this class fills. Each position from MyLocationListener arrives in useNewLocation,
 * which queries the peaks within the saved distance and elevation range, gives each its angle and
 * rebuilds the labels. onResume opens the camera and registers the sensor and GPS listeners;
 * onPause releases the camera and sensors, and also the GPS unless the background setting is on.
 * The menu buttons start another screen and finish this one.
 */
package eu.calrirex.ourhills.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.android.custom.component.RangeSeekBar;
import eu.calrirex.ourhills.constants.DialogEnum;
import eu.calrirex.ourhills.helper.AdHelper;
import eu.calrirex.ourhills.listeners.CalibrationSeekbarListener;
import eu.calrirex.ourhills.listeners.ElevationSeekBarListener;
import eu.calrirex.ourhills.object.Peak;
import eu.calrirex.ourhills.object.PeakDraw;
import eu.calrirex.ourhills.sensor.MyLocationListener;
import eu.calrirex.ourhills.sensor.MySensorEventListener;
import eu.calrirex.ourhills.sensor.PeakRotationInterface;
import eu.calrirex.ourhills.timer.BigAdInterface;
import eu.calrirex.ourhills.utils.DialogUtils;
import eu.calrirex.ourhills.utils.PeaksListUtils;
import eu.calrirex.ourhills.utils.PreferencesUtil;
import eu.calrirex.ourhills.utils.ScreenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the camera preview with a label for each peak around the GPS position.
 */
public class PeakActivity extends MyActivity implements PeakRotationInterface, BigAdInterface {
	private static final String TAG = PeakActivity.class.getName();

	private static final int CALIBRATION_SEEKBAR_MAX = 300;
	private static final int ELEVATION_SEEKBAR_MAX = 9000;
	private static final int LABEL_TOP_DP = 40;

	/**
	 * Elevation filter in metres that useNewLocation applies; loaded from the preferences in
	 * initElevationSeekBar.
	 */
	public int minElevation;
	public int maxElevation;

	/**
	 * Degrees from -15 to +15 by the calibration seek bar's mapping; 0 when the keep-calibration
	 * setting is off.
	 */
	private float calibrationValue;
	/**
	 * Null until the first position reaches useNewLocation.
	 */
	private Location location;
	private Camera camera;
	private SurfaceHolder cameraHolder;
	private LocationManager locationManager;
	private MyLocationListener locationListener;
	private SensorManager sensorManager;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;
	private MySensorEventListener rotationSensorListener;
	/**
	 * The same list instance is given to rotationSensorListener, so the labels rebuilt in
	 * useNewLocation are the ones it moves.
	 */
	private final List<PeakDraw> peakDrawList = new ArrayList<PeakDraw>();
	private RelativeLayout peaksLayout;
	private RangeSeekBar<Integer> elevationSeekBar;
	private DialogUtils dialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Start activity.");
		super.onCreate(savedInstanceState);
		// The database is initialized before the layout, whose setContentView also starts the
		// banner.
		init();
		setContentView(R.layout.peak_activity);
		peaksLayout = (RelativeLayout) findViewById(R.id.peak_activity_peaks);
		cameraHolder = ((SurfaceView) findViewById(R.id.peak_activity_camera)).getHolder();
		// The surface may become ready before or after onResume opens the camera. Both paths call
		// startCameraPreview, and its guard makes the earlier call do nothing.
		cameraHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				startCameraPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		rotationSensorListener = new MySensorEventListener(peakDrawList, this, mAccelerometer, mMagnetometer);
		// Enabled from the start; globalDialogHandler turns it off while a dialog is open.
		rotationSensorListener.setListenerEnabled(true);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationListener = new MyLocationListener(this);

		initCalibrationSeekBar();
		initElevationSeekBar();
		initMenu();
		initDialogs();
		initDonateVersion();
	}

	@Override
	protected void initDonateVersion() {
	}

	private void initCalibrationSeekBar() {
		// With keep-calibration off the value starts at 0, which the seek bar shows as progress
		// 150, the middle; a saved -2.5 gives (-2.5 + 15) * 10 = 125.
		calibrationValue = PreferencesUtil.LoadKeepCalibration(this) ? PreferencesUtil.LoadCalibrationValue(this) : 0f;
		SeekBar calibrationSeekBar = (SeekBar) findViewById(R.id.peak_activity_calibration);
		calibrationSeekBar.setMax(CALIBRATION_SEEKBAR_MAX);
		// the listener's inverse: progress 0..300 is -15..+15 degrees
		calibrationSeekBar.setProgress(Math.round((calibrationValue + 15f) * 10f));
		calibrationSeekBar.setOnSeekBarChangeListener(new CalibrationSeekbarListener(this));
	}

	private void initElevationSeekBar() {
		minElevation = PreferencesUtil.LoadMinElevation(this);
		maxElevation = PreferencesUtil.LoadMaxElevation(this);
		// The range is 0 to 9000 m. The minimum is set first, and the maximum is then raised to it
		// if lower, so saved values 500 and 300 both end as 500.
		elevationSeekBar = new RangeSeekBar<Integer>(0, ELEVATION_SEEKBAR_MAX, this);
		elevationSeekBar.setSelectedMinValue(minElevation);
		elevationSeekBar.setSelectedMaxValue(maxElevation);
		// location is still null here; useNewLocation installs a new listener holding each
		// position.
		elevationSeekBar.setOnRangeSeekBarChangeListener(new ElevationSeekBarListener(this, location));
		((RelativeLayout) findViewById(R.id.peak_activity_elevation)).addView(elevationSeekBar);
		((TextView) findViewById(R.id.min_elevation_value)).setText(minElevation + " " + getString(R.string.unit_m));
		((TextView) findViewById(R.id.max_elevation_value)).setText(maxElevation + " " + getString(R.string.unit_m));
	}

	private void initMenu() {
		findViewById(R.id.menu_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With null the map gets only the current position, if there is one.
				openMapActivity(null);
			}
		});
		openOnClick(R.id.menu_compass, CompassActivity.class);
		openOnClick(R.id.menu_settings, AppSettings.class);
		openOnClick(R.id.menu_donate, Donate.class);
		findViewById(R.id.menu_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.showDialog(DialogEnum.ABOUT);
			}
		});
	}

	private void openOnClick(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// openActivity also finishes this activity.
				openActivity(new Intent(getApplicationContext(), screen));
			}
		});
	}

	private void initDialogs() {
		dialogUtils = new DialogUtils(this);
		// One listener closes the dialog for every button that only dismisses it.
		View.OnClickListener hideDialog = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.hideDialog();
			}
		};
		findViewById(R.id.start_dialog_ok).setOnClickListener(hideDialog);
		findViewById(R.id.about_dialog_ok).setOnClickListener(hideDialog);
		findViewById(R.id.gps_dialog_cancel).setOnClickListener(hideDialog);
		findViewById(R.id.exit_application_no).setOnClickListener(hideDialog);
		findViewById(R.id.gps_dialog_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.hideDialog();
				// Opens the system location settings so that GPS can be turned on.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		findViewById(R.id.exit_application_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The welcome dialog appears only while its preference is set.
		if (PreferencesUtil.LoadShowStartDialog(this)) {
			dialogUtils.showDialog(DialogEnum.WELCOME);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on every resume because onPause releases it, and its parameters are
		// kept in a static field of PeakDraw.
		camera = Camera.open();
		PeakDraw.cameraParameters = camera.getParameters();
		startCameraPreview();

		// Listening needs both sensors; a device missing either one registers nothing.
		if (mAccelerometer != null && mMagnetometer != null) {
			sensorManager.registerListener(rotationSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(rotationSensorListener, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
		}

		// The searching message stays until useNewLocation clears it with the first position.
		if (location == null) {
			setErrorMsg(getString(R.string.peakActivity_searchGPS));
		}
		// Minimum time and distance of 0 ask for every GPS update. If background search kept the
		// listener registered, this request replaces the old one.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		// A disabled provider replaces the searching message and opens the dialog that leads to
		// the location settings.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			setErrorMsg(getString(R.string.peakActivity_noGPS));
			dialogUtils.showDialog(DialogEnum.NO_GPS);
		}
	}

	private void startCameraPreview() {
		// Needs both an open camera and a valid surface; see the surface callback in onCreate.
		if (camera != null && cameraHolder.getSurface() != null && cameraHolder.getSurface().isValid()) {
			try {
				camera.setPreviewDisplay(cameraHolder);
				camera.startPreview();
			} catch (IOException e) {
				// A failed preview is only logged.
				Log.e(TAG, "Problem to start camera preview", e);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			// Released so the camera is free while this screen is hidden; the field is nulled so
			// that startCameraPreview skips it.
			camera.release();
			camera = null;
		}
		// Removes the listener from both sensors.
		sensorManager.unregisterListener(rotationSensorListener);
		// With background search on, positions keep reaching useNewLocation while paused;
		// onDestroy removes the updates in any case.
		if (!PreferencesUtil.LoadSearchGpsInBackground(this)) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Loads the peaks around the new position and makes a label for each visible one.
	 */
	public void useNewLocation(Location location) {
		this.location = location;
		setErrorMsg(null);
		// The seek bar listener is replaced so that it holds this position instead of the earlier
		// one or null.
		elevationSeekBar.setOnRangeSeekBarChangeListener(new ElevationSeekBarListener(this, location));

		int maxDistance = PreferencesUtil.LoadMaxDistanceMaxValue(this);
		// Queried with 0 and maxDistance * 1000 as distance bounds, Peak distances being in
		// metres, and with the current elevation range.
		List<Peak> peaks = PeaksListUtils.findPeaksByDinstanceAndElevation(location, 0, maxDistance * 1000, minElevation, maxElevation, maxDistance);
		// One Location is reused for every peak; only its coordinates change.
		Location peakLocation = new Location("Peak");
		// bearingTo gives -180..180 from north. Adding 270 rather than subtracting 90 keeps the
		// remainder non-negative: east (90) gives 0, north (0) gives 270 and west (-90) gives 180.
		for (Peak peak : peaks) {
			peakLocation.setLatitude(peak.getLat());
			peakLocation.setLongitude(peak.getLon());
			// compass bearing minus 90, in 0..360, as the azimuth that MySensorEventListener gives
			peak.setAngle((location.bearingTo(peakLocation) + 270) % 360);
		}
		peaks = PeaksListUtils.removeHiddenPeaks(peaks);

		// Old labels leave the layout before the list is cleared; otherwise their views would stay
		// on screen.
		for (PeakDraw peakDraw : peakDrawList) {
			peakDraw.removePeakDrawFromView();
		}
		peakDrawList.clear();
		// 40 dp in pixels, the same top offset for every label.
		int labelTop = ScreenUtils.convertDpToPixels(LABEL_TOP_DP, this);
		for (Peak peak : peaks) {
			peakDrawList.add(new PeakDraw(peak, peaksLayout, this, location.getAltitude(), labelTop));
		}
	}

	/**
	 * Shows the message in the status line; null hides it.
	 */
	public void setErrorMsg(String message) {
		TextView status = (TextView) findViewById(R.id.peak_activity_status);
		status.setText(message);
		status.setVisibility(message == null ? View.GONE : View.VISIBLE);
	}

	public void setCalibrationValue(float calibrationValue) {
		this.calibrationValue = calibrationValue;
		// Saved only with keep-calibration on; otherwise the next start begins at 0 again.
		if (PreferencesUtil.LoadKeepCalibration(this)) {
			PreferencesUtil.SaveCalibrationValue(this, calibrationValue);
		}
	}

	public float getCalibrationValue() {
		return calibrationValue;
	}

	/**
	 * Opens the map with the current position and, when given, the peak.
	 */
	public void openMapActivity(Peak peak) {
		Intent intent = new Intent(getApplicationContext(), MapScreenActivity.class);
		// Without a position no extras are sent, not even the peak.
		if (location != null) {
			intent.putExtra(MapScreenActivity.INTENT_KEY_CURRENT_LOCATION_LAT, Double.valueOf(location.getLatitude()));
			intent.putExtra(MapScreenActivity.INTENT_KEY_CURRENT_LOCATION_LON, Double.valueOf(location.getLongitude()));
			if (peak != null) {
				intent.putExtra(MapScreenActivity.INTENT_KEY_SELECTED_PEAK, peak);
			}
		}
		openActivity(intent);
	}

	/**
	 * The other screens open this activity again when they close.
	 */
	private void openActivity(Intent intent) {
		startActivity(intent);
		finish();
	}

	public int getCurrentAdHeight() {
		// 0 while the banner is hidden or absent.
		return isAdPanelShown() ? AdHelper.countAdHeight(this) : 0;
	}

	/**
	 * The labels stand still while a dialog is open.
	 */
	public void globalDialogHandler(boolean show) {
		rotationSensorListener.setListenerEnabled(!show);
	}

	@Override
	public void onBackPressed() {
		// Back asks first; the dialog's yes button calls finish.
		dialogUtils.showDialog(DialogEnum.EXIT_APPLICATION);
	}
}
