/*
 * Stands in for the phone under Robolectric: it grants permissions, sets the camera's horizontal
 * view angle, registers an accelerometer and a magnetometer, puts the display in landscape, turns
 * on GPS and binds an unpaid billing service. Its constructor first clears the app's static state,
 * so each test starts as a new process would, and it must run before any activity is built. The
 * fix, heading and GPS methods post through Robolectric's shadows and then run the main looper for
 * 100 ms, so by the time they return, listeners in the activity have already reacted.
 */
package eu.calrirex.ourhills;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Surface;
import android.view.WindowManager;

import com.android.vending.billing.UnpaidBillingService;

import eu.calrirex.ourhills.database.DatabaseUtil;
import eu.calrirex.ourhills.sensor.SensorSetX;
import eu.calrirex.ourhills.sensor.SensorSetY;
import eu.calrirex.ourhills.utils.PeaksListUtils;
import eu.calrirex.ourhills.utils.ScreenUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part under Robolectric, as a phone does it: permissions, the camera's view angle,
 * the two sensors and their events, the landscape display, the GPS and the store, which answers
 * unpaid. It holds no logic of the app; it also forgets the app's static state, as a new process
 * would.
 */
public final class PhoneHost {
	/**
	 * Written as the camera's horizontal-view-angle parameter, in degrees.
	 */
	public static final String CAMERA_VIEW_ANGLE = "60";

	public final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	public PhoneHost() {
		// The open database connection is closed before its static holder is cleared, so clearing
		// it leaves no connection open.
		DatabaseUtil database = ReflectionHelpers.getStaticField(DatabaseUtil.class, "databaseUtil");
		if (database != null) {
			database.closeConnection();
		}
		for (Class<?> type : new Class<?>[] { DatabaseUtil.class, PeaksListUtils.class, ScreenUtils.class, SensorSetX.class, SensorSetY.class }) {
			for (java.lang.reflect.Field field : type.getDeclaredFields()) {
				// Only static, non-final reference fields are cleared; primitives and constants
				// keep their values.
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
						&& !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
					ReflectionHelpers.setStaticField(type, field.getName(), null);
				}
			}
		}
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
		// Camera 0 is opened, given the view angle and released, so the camera is free when the
		// app opens it.
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("horizontal-view-angle", CAMERA_VIEW_ANGLE);
		camera.setParameters(parameters);
		camera.release();
		shadowOf(sensorManager).addSensor(accelerometer);
		shadowOf(sensorManager).addSensor(magnetometer);
		// Every new PhoneHost starts in ROTATION_90, whatever an earlier test set.
		setRotation(Surface.ROTATION_90);
		setGps(true);
		setStore(new UnpaidBillingService());
	}

	/** The display's rotation; the phone starts in landscape, ROTATION_90. */
	public void setRotation(int rotation) {
		shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(rotation);
	}

	/** The store app's in-app billing service, as the donate screen binds it; null: no store. */
	public void setStore(IBinder billing) {
		// Binding the store's billing intent returns this binder; null leaves the binding without
		// a service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	public void setGps(boolean on) {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		// The looper runs so that listeners in the activity see the provider change before this
		// returns.
		idle();
	}

	public void fix(double lat, double lon, double alt) {
		Location location = location(lat, lon);
		location.setProvider(LocationManager.GPS_PROVIDER);
		location.setAltitude(alt);
		// The fix carries the GPS provider, the altitude and the current time, so it reads as a
		// fresh GPS fix.
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
		idle();
	}

	/**
	 * Held upright in landscape, facing the compass heading: gravity along x, a field of 20 µT
	 * north and 40 µT down.
	 */
	public void face(double heading) {
		// The field is (−40, 20 sin h, −20 cos h): heading 0 gives (−40, 0, −20) and heading 90
		// gives (−40, 20, 0), while gravity stays along x at 9.81.
		double h = Math.toRadians(heading);
		// Twelve pairs of readings are sent, each accelerometer event paired with a magnetometer
		// event of the same timestamp, from 0 to 11.
		for (int i = 0; i < 12; i++) {
			shadowOf(sensorManager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.81f, 0f, 0f }).setTimestamp(i).build());
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer,
					new float[] { -40f, (float) (20 * Math.sin(h)), (float) (-20 * Math.cos(h)) }).setTimestamp(i).build());
		}
		idle();
	}

	public static Location location(double lat, double lon) {
		Location location = new Location("test");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	/** A finger on the view at (x, y); without y, at half its height. */
	public static void touch(View view, int action, float x) {
		touch(view, action, x, view.getHeight() / 2f);
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state, so each call is a separate
		// event and does not reuse an earlier gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public static void idle() {
		// Advances the main looper's clock by 100 ms and runs whatever falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}
}
