/*
 * Runs the launcher screen once with settings from system properties, so the app can be seen
 * without a phone. It builds PhoneHost before the activity, sends a GPS fix unless gps=off, taps
 * OK on the welcome dialog if it shows, sends the heading, and prints the status, open dialogs and
 * labels before and after. Native graphics mode lets the window be drawn into a real bitmap for
 * the screenshot.
 */
package eu.calrirex.ourhills;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.calrirex.ourhills.activity.PeakActivity;
import eu.calrirex.ourhills.gui.StrokedTextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a phone would (README): the launcher activity, a GPS fix from -Dlat, -Dlon,
 * -Dalt and a heading from -Dheading. It prints what the screen shows and saves it to
 * target/peak_activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("log")) {
			// Robolectric's log goes to standard output only when -Dlog=true is given.
			ShadowLog.stream = System.out;
		}
		PhoneHost phone = new PhoneHost();
		// Only "off" switches GPS off; any other value, or none, leaves it on.
		boolean gps = !"off".equals(System.getProperty("gps"));
		phone.setGps(gps);
		Activity activity = Robolectric.buildActivity(PeakActivity.class).setup().get();
		print(activity, "started");

		if (gps) {
			// Without properties the fix is 49.06, 20.30 at 700 m, and the heading below defaults
			// to 315.
			phone.fix(Double.parseDouble(System.getProperty("lat", "49.06")), Double.parseDouble(System.getProperty("lon", "20.30")),
					Double.parseDouble(System.getProperty("alt", "700")));
		}
		View ok = activity.findViewById(R.id.start_dialog_ok);
		// The welcome dialog may not show, for example while the GPS dialog is open instead, so OK
		// is tapped only if it is visible.
		if (ok.isShown()) {
			ok.performClick();
			System.out.println("(the user taps OK on the welcome dialog)");
		}
		phone.face(Double.parseDouble(System.getProperty("heading", "315")));
		print(activity, "after the fix and the heading");

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's full size, so the screenshot includes the status and
		// any open dialog.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder is missing.
		File file = new File("target/peak_activity.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void print(Activity activity, String when) {
		System.out.println("== " + when);
		TextView status = (TextView) activity.findViewById(R.id.peak_activity_status);
		// A hidden status is printed as "(hidden)" rather than its leftover text.
		System.out.println("status: " + (status.isShown() ? status.getText() : "(hidden)"));
		for (int id : new int[] { R.id.start_dialog, R.id.about_dialog, R.id.gps_dialog, R.id.exit_application }) {
			ViewGroup dialog = (ViewGroup) activity.findViewById(id);
			if (dialog.isShown()) {
				// Each dialog's title is read as the first child of its first child.
				System.out.println("dialog: " + ((TextView) ((ViewGroup) dialog.getChildAt(0)).getChildAt(0)).getText());
			}
		}
		ViewGroup peaks = (ViewGroup) activity.findViewById(R.id.peak_activity_peaks);
		for (int i = 0; i < peaks.getChildCount(); i++) {
			if (peaks.getChildAt(i) instanceof StrokedTextView) {
				TextView name = (TextView) peaks.getChildAt(i);
				TextView distance = (TextView) peaks.getChildAt(i + 1);
				View point = peaks.getChildAt(i + 2);
				RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) point.getLayoutParams();
				// As in the tests, a left margin over 4000 marks a label out of view; otherwise
				// the point's centre is printed.
				System.out.println("label: " + name.getText() + " " + distance.getText()
						+ (at.leftMargin > 4000 ? "  (out of view)" : "  at x=" + (at.leftMargin + at.width / 2) + " y=" + (at.topMargin + at.height / 2)));
			}
		}
	}
}
