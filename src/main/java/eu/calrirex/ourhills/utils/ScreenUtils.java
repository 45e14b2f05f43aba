/*
 * Screen geometry helpers: the default display size, kept in a static field after the first
 * lookup; the current rotation, read fresh on each call; and dp to pixel conversion from the
 * Context's display metrics.
 */
package eu.calrirex.ourhills.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	private static Point screenResolution;
	private static Resources resources;

	/**
	 * Returns the default display size, cached after the first call.
	 */
	public static Point getScreenResolution(Context mContext) {
		// Only the first Context passed is queried; later calls return the same Point instance, so
		// a caller that modifies it changes the cached size.
		if (screenResolution == null) {
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			screenResolution = new Point();
			display.getSize(screenResolution);
		}

		return screenResolution;
	}

	public static int getRotation(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getRotation();
	}

	public static int convertDpToPixels(int dp, Context context) {
		resources = context.getResources();
		// E.g. 10 dp at density 2.0 gives 20.0; the cast truncates any fraction toward zero.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics());
	}
}
