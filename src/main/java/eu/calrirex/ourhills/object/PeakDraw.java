package eu.calrirex.ourhills.object;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.calrirex.ourhills.R;
import eu.calrirex.ourhills.activity.PeakActivity;
import eu.calrirex.ourhills.gui.StrokedTextView;
import eu.calrirex.ourhills.utils.PeakDrawSettings;
import eu.calrirex.ourhills.utils.ScreenUtils;

/**
 * Object for drawing peaks on the viewGroup.
 */
public class PeakDraw {

	// x and y value for position on the screen
	private int positionX;
	private int positionY;

	// object variables
	private Peak peak;
	private ViewGroup rootViewGroup;
	private ImageView pointImageView;
	private ImageView lineImageView;
	private TextView peakDistanceTextView;
	private StrokedTextView peakNameTextView;
	/**
	 * Static and read by the constructor, so it must be set before the first PeakDraw is built, or
	 * construction throws.
	 */
	public static Camera.Parameters cameraParameters;
	private float cameraWidthDegrees;
	private float cameraHeightDegrees;

	private Activity activity;
	private int labelHeightPositionTop;
	private double currentAltitude;
	private float screenStepX;
	private float screenStepY;

	// Layout params
	private RelativeLayout.LayoutParams layoutParamsName;
	private RelativeLayout.LayoutParams layoutParamsDistance;
	private RelativeLayout.LayoutParams layoutParamsPoint;
	private RelativeLayout.LayoutParams layoutParamsLine;
	private Paint paint = new Paint();

	// Constants
	private static int LEFT_OUTSIDE = 5000; // Outside of the view
	private final static String[] COLORS = new String[] { "#9448c7", "#ff5f74", "#ff6b44", "#ffd65c", "#00a9bf", "#93c85c", "#7f9097", "#3787e0", "#e36faa", "#00bd8a", "#72869f", "#856c54" };
	/**
	 * Shared by every PeakDraw, so each new instance takes the next colour and wraps after the
	 * last one.
	 */
	public static int actualColorPosition = 0; // index for COLORS array

	// used for text size calculation
	private static final double TEXT_SIZE_RESIZE_CONSTANT = 1.3;
	
	private static final int MIN_SIZE = 10;
	
	private double peakPixelHeightPosition;
	
	

	/**
	 * Constructor
	 * 
	 * @param peak
	 * @param rootViewGroup
	 * @param activity
	 * @param currentAltitude
	 * @param labelHeightPositionTop
	 */
	public PeakDraw(Peak peak, ViewGroup rootViewGroup, Activity activity, double currentAltitude, int labelHeightPositionTop) {
		// activity must be a PeakActivity; position updates and name clicks cast it.
		this.rootViewGroup = rootViewGroup;
		this.peak = peak;
		this.activity = activity;

		this.cameraWidthDegrees = cameraParameters.getHorizontalViewAngle();
		// Screen height divided by horizontal pixels per degree. Example: 1920x1080 at 60° gives
		// 32 px/deg and 1080 / 32 = 33.75°.
		this.cameraHeightDegrees = ScreenUtils.getScreenResolution(activity).y / (ScreenUtils.getScreenResolution(activity).x / cameraParameters.getHorizontalViewAngle());
		this.currentAltitude = currentAltitude;
		this.labelHeightPositionTop = labelHeightPositionTop;
		screenStepX = ScreenUtils.getScreenResolution(activity).x / cameraWidthDegrees;
		// Because of how cameraHeightDegrees is built, this equals screenStepX apart from float
		// rounding.
		screenStepY = ScreenUtils.getScreenResolution(activity).y / cameraHeightDegrees;
		layoutParamsName = new RelativeLayout.LayoutParams(700, 60);
		layoutParamsDistance = new RelativeLayout.LayoutParams(700, 60);
		layoutParamsPoint = new RelativeLayout.LayoutParams(12, 12);
		// Starting pixel sizes; the line height is recomputed on every position update.
		layoutParamsLine = new RelativeLayout.LayoutParams(1, 300);
		init();

	}

	/**
	 * calculate the relative text size; in the middle of the screen the text size is the biggest. The base value MIN_SIZE is 10. It is
	 * multiplied by a factor that decreases by TEXT_SIZE_RESIZE_CONSTANT from the center to the screen edge
	 * 
	 * @param leftMargin
	 */
	private void calculateTextSize(double leftMargin) {
		double textSize = MIN_SIZE;
		// Factor is 2.3 at the screen centre and 1.0 at either edge. Example: width 1080, margin
		// 540 gives 23; margin 0 gives 10.
		double centerSizeConstant = 2.3 - TEXT_SIZE_RESIZE_CONSTANT / (ScreenUtils.getScreenResolution(activity).x / 2) * Math.abs(leftMargin - ScreenUtils.getScreenResolution(activity).x / 2);
		textSize *= centerSizeConstant;

		peakNameTextView.setTextSize((int) textSize);
		// The distance text is always 70% of the name size.
		peakDistanceTextView.setTextSize((int) (0.7*textSize));
	}

	/**
	 * create Layout params for peak attributes (name, distance, point and line).
	 */
	private void init() {

		// some useful and beautiful colors
		if (actualColorPosition >= COLORS.length) {
			actualColorPosition = 0;
		}
		// The index is reset at the top rather than after the increment, so it may equal
		// COLORS.length between calls.
		int randomColorForThePeak = Color.parseColor(COLORS[actualColorPosition]);
		actualColorPosition++;

		// PeakName
		peakNameTextView = new StrokedTextView(activity);
		peakNameTextView.setStrokeColor(randomColorForThePeak);
		peakNameTextView.setSingleLine();
		peakNameTextView.setText(peak.getName());
		peakNameTextView.setTextColor(activity.getResources().getColor(R.color.white));
		peakNameTextView.setLayoutParams(layoutParamsName);
		// Children draw in the order added, so the point and line later draw above the labels.
		rootViewGroup.addView(peakNameTextView);

		// Distance and Elevation
		peakDistanceTextView = new TextView(activity);
		peakDistanceTextView.setSingleLine();
		peakDistanceTextView.setText(generatePeakElevationAndDistance());
		peakDistanceTextView.setTextColor(randomColorForThePeak);
		peakDistanceTextView.setLayoutParams(layoutParamsDistance);
		rootViewGroup.addView(peakDistanceTextView);

		// Must run after peakNameTextView exists, because it attaches the click handler to it.
		registerListeners();

		// Point
		pointImageView = new ImageView(activity);
		pointImageView.setImageResource(R.drawable.point);
		pointImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		pointImageView.setBackgroundColor(randomColorForThePeak);
		pointImageView.setLayoutParams(layoutParamsPoint);
		rootViewGroup.addView(pointImageView);

		// Line
		lineImageView = new ImageView(activity);
		lineImageView.setImageResource(R.drawable.line);
		lineImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		lineImageView.setBackgroundColor(randomColorForThePeak);
		lineImageView.setLayoutParams(layoutParamsLine);
		rootViewGroup.addView(lineImageView);
		// Computed once from currentAltitude and the peak distance; a new altitude needs a new
		// PeakDraw.
		verticalPositionCalculation();
		// Fresh LayoutParams have leftMargin 0, so this first call is not skipped and parks all
		// views off screen.
		updateLayoutParamPosition(LEFT_OUTSIDE, 0);
	}

	/**
	 * calculate vertical position on the screen
	 */
	private void verticalPositionCalculation() {
		// Metres covered by the full vertical view angle at the peak's distance. Example: 33.75°
		// at 10000 m is about 6680 m. A distance of 0 makes this 0 and the next division infinite
		// or NaN.
		double maxPeakHeightInMeters=Math.tan(Math.toRadians(cameraHeightDegrees))*peak.getDistance();
		double peakElevationMinusActualElevation=(peak.getEle()-currentAltitude);
		peakPixelHeightPosition=(ScreenUtils.getScreenResolution(activity).y/maxPeakHeightInMeters)*peakElevationMinusActualElevation;
		// screenStepY * cameraHeightDegrees is the screen height, so this adds half of it.
		// Example: 1000 m above at the figures above gives about 162 + 540 = 702 px.
		peakPixelHeightPosition+=screenStepY*cameraHeightDegrees/2;
	}

	/**
	 * update LayoutParams (position)
	 * 
	 * @param left
	 * @param top
	 */
	private void updateLayoutParamPosition(int left, int top) {
		// do not update if it's already outside of the view
		if (layoutParamsLine.leftMargin == LEFT_OUTSIDE && left == LEFT_OUTSIDE) return;

		// specific positioning according to the peakNameHeight
		if (top < labelHeightPositionTop) {
			layoutParamsLine.leftMargin = left;
			layoutParamsLine.topMargin = (layoutParamsPoint.height / 2) + top;
			layoutParamsLine.rightMargin = 0;
			layoutParamsLine.height = (int) (labelHeightPositionTop - top + (layoutParamsPoint.height / 2) + peakNameTextView.getTextSize()) - 15;
		} else {
			layoutParamsLine.leftMargin = left;
			layoutParamsLine.topMargin = labelHeightPositionTop + 25;
			layoutParamsLine.rightMargin = 0;
			layoutParamsLine.height = (layoutParamsPoint.height / 2) + top - labelHeightPositionTop - 25;
		}

		// left indicates how the text font size will be high
		calculateTextSize(left);
		// Rebuilt on every update so changes to the distance and elevation settings show up.
		peakDistanceTextView.setText(generatePeakElevationAndDistance());

		// text position
		paint.setTextSize(peakNameTextView.getTextSize());
		int halfTextWidth = (int) paint.measureText(peakNameTextView.getText().toString()) / 2;
		paint.setTextSize(peakDistanceTextView.getTextSize());
		int halfTextWidthDistance = (int) paint.measureText(peakDistanceTextView.getText().toString()) / 2;

		// Name
		layoutParamsName.leftMargin = left - halfTextWidth;
		layoutParamsName.topMargin = labelHeightPositionTop;
		layoutParamsName.bottomMargin = 0;
		layoutParamsName.rightMargin = 0;
		// The distance, point and line views keep the LayoutParams objects given in init, so the
		// margin changes below apply to them in place. setLayoutParams is called only here.
		peakNameTextView.setLayoutParams(layoutParamsName);

		// Distance
		layoutParamsDistance.leftMargin = left - halfTextWidthDistance;
		// Distance label sits 20 dp below the name.
		layoutParamsDistance.topMargin = layoutParamsName.topMargin + ScreenUtils.convertDpToPixels(20, activity);
		layoutParamsDistance.bottomMargin = 0;
		layoutParamsDistance.rightMargin = 0;

		// Point
		layoutParamsPoint.leftMargin = (left - (layoutParamsPoint.width / 2));
		// Centres the 12x12 point on (left, top).
		layoutParamsPoint.topMargin = top - (layoutParamsPoint.height / 2);
		layoutParamsPoint.bottomMargin = 0;
		layoutParamsPoint.rightMargin = 0;

		int adHeight = ((PeakActivity) activity).getCurrentAdHeight();
		if (adHeight != 0) {
			adHeight -= 10;
		}

	}

	/**
	 * @return String with peak elevation and distance
	 */
	private String generatePeakElevationAndDistance() {
		String peakDistanceText = "";
		// Returns an empty string when neither distance nor elevation is enabled.
		if (PeakDrawSettings.getInstance().isShowDistance() && PeakDrawSettings.getInstance().isShowElevation())
			peakDistanceText = "↦" + (int) peak.getDistance() + activity.getString(R.string.unit_m) + " | ↥" + peak.getEle() + activity.getString(R.string.unit_mnm);
		else if (PeakDrawSettings.getInstance().isShowDistance())
			peakDistanceText = "↦" + (int) peak.getDistance() + activity.getString(R.string.unit_m);
		else if (PeakDrawSettings.getInstance().isShowElevation())
			peakDistanceText = "↥" + peak.getEle() + activity.getString(R.string.unit_mnm);
		return peakDistanceText;
	}

	public void removePeakDrawFromView() {
		if (rootViewGroup != null) {
			rootViewGroup.removeView(peakNameTextView);
			rootViewGroup.removeView(peakDistanceTextView);
			rootViewGroup.removeView(pointImageView);
			rootViewGroup.removeView(lineImageView);
		}
	}

	private void registerListeners() {
		peakNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PeakActivity) activity).openMapActivity(peak);
			}
		});
	}

	/**
	 * Changes the position to constant outside of the screen
	 */
	public void clearPosition() {
		updateLayoutParamPosition(LEFT_OUTSIDE, 0);
	}

	/**
	 * calculates horizontal and vertical position of the peak
	 * 
	 * @param azimuth
	 * @param rotation
	 */
	public void changePosition(double azimuth, double rotation) {

		// FIX for azimuth near 0 <- 360 degrees
		double newAzimuth = azimuth;
		// Handles headings near 0°/360°. Example: 60° view, azimuth 350, peak at 10 gives -10,
		// which lies within 30° of the peak.
		if (newAzimuth < 360 && newAzimuth > 360 - cameraWidthDegrees / 2 && peak.getAngle() < cameraWidthDegrees / 2 && peak.getAngle() > 0) newAzimuth = 0 - (360 - azimuth);
		// Mirror case: azimuth 10 with the peak at 350 becomes 370.
		if (newAzimuth >= 0 && newAzimuth < cameraWidthDegrees / 2 && peak.getAngle() < 360 && peak.getAngle() > 360 - cameraWidthDegrees / 2) newAzimuth = 360 + azimuth;

		// if it's visible
		if (newAzimuth > peak.getAngle() - (cameraWidthDegrees / 2) && newAzimuth < peak.getAngle() + (cameraWidthDegrees / 2)) {
			// A heading equal to the peak bearing puts the peak at the centre. Example: 60°, 32
			// px/deg gives 30 * 32 = 960. A smaller heading moves the peak right.
			int actualX = (int) ((peak.getAngle() + cameraWidthDegrees / 2 - (newAzimuth)) * screenStepX);

			// A rotation of 90 adds no tilt offset. Each degree below 90 moves the peak down by
			// screenStepY.
			int newY = (int) (ScreenUtils.getScreenResolution(activity).y - peakPixelHeightPosition + (90d - rotation) * screenStepY);

			updateLayoutParamPosition(actualX, newY);
		} else {
			// if it's out view
			updateLayoutParamPosition(LEFT_OUTSIDE, 0);
		}
	}

	/**
	 * @return horizontal position of the peak
	 */
	public int getPositionX() {
		// changePosition never writes positionX or positionY; they hold only what the setters
		// store.
		return positionX;
	}

	/**
	 * @return vertical position of the peak
	 */
	public int getPositionY() {
		return positionY;
	}

	/**
	 * set new vertical position
	 * 
	 * @param positionY
	 */
	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	/**
	 * set new horizontal position
	 * 
	 * @param positionX
	 */
	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

}
