/*
 * Keeps the two selected values as fractions from 0 to 1 of the absolute range, and converts them
 * to values with valueOf and to x positions with normalizedToScreen. A touch down picks the nearer
 * thumb. Every down, move and up moves that thumb through trackTouchEvent, which reports the drag
 * values, and the up also reports the final values. Every setter keeps the minimum fraction at or
 * below the maximum.
 */
package eu.calrirex.ourhills.android.custom.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Called while a thumb is dragged and once more when it is released.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);

		public void onRangeSeekBarCurrenDragValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int THUMB_RADIUS_DP = 12;
	private static final int LINE_HEIGHT_DP = 4;

	/**
	 * Kept in T for the type check in valueOf; the double copies below do the arithmetic.
	 */
	private final T absoluteMinValue;
	private final T absoluteMaxValue;
	private final double absoluteMin;
	private final double absoluteMax;
	// selected values, normalized to 0..1
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/**
	 * Chosen on ACTION_DOWN and kept for the rest of the gesture.
	 */
	private boolean draggingMinThumb;
	private OnRangeSeekBarChangeListener<T> listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineHeight;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		this.absoluteMin = absoluteMinValue.doubleValue();
		this.absoluteMax = absoluteMaxValue.doubleValue();
		float density = context.getResources().getDisplayMetrics().density;
		thumbRadius = THUMB_RADIUS_DP * density;
		lineHeight = LINE_HEIGHT_DP * density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private T getSelectedMinValue() {
		return valueOf(normalizedMinValue);
	}

	private T getSelectedMaxValue() {
		return valueOf(normalizedMaxValue);
	}

	public void setSelectedMinValue(T value) {
		// Clamped so that the minimum never passes the current maximum, which starts at 1.
		normalizedMinValue = Math.min(normalize(value.doubleValue()), normalizedMaxValue);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMaxValue = Math.max(normalize(value.doubleValue()), normalizedMinValue);
		invalidate();
	}

	/**
	 * A range of one value (such as 0..0) keeps both thumbs at the start.
	 */
	private double normalize(double value) {
		if (absoluteMax == absoluteMin) {
			return 0d;
		}
		// With a range of 0..9000, 4500 gives 0.5 and 10000 is clamped to 1.
		return Math.max(0d, Math.min(1d, (value - absoluteMin) / (absoluteMax - absoluteMin)));
	}

	@SuppressWarnings("unchecked")
	private T valueOf(double normalized) {
		// Integer results are rounded, so 0.3333 of 0..9000 (2999.7) gives 3000; every other T
		// comes back as a Double.
		double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		}
		return (T) Double.valueOf(value);
	}

	private float normalizedToScreen(double normalized) {
		// Thumb centres are inset by the radius so the circles stay inside the view: width 500 and
		// radius 24 put 0 at x 24 and 1 at x 476.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double screenToNormalized(float x) {
		double width = getWidth() - 2 * thumbRadius;
		// Before layout the width can be 0 or less, and then every touch maps to the start.
		if (width <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered width whatever the measure mode, and a height of one thumb diameter.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (2 * thumbRadius));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so the touch is left to other views.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		// When both thumbs are equally near, the minimum thumb is taken.
		case MotionEvent.ACTION_DOWN:
			// the nearer thumb is dragged
			draggingMinThumb = Math.abs(event.getX() - normalizedToScreen(normalizedMinValue)) <= Math
					.abs(event.getX() - normalizedToScreen(normalizedMaxValue));
			// Keeps the parent from taking over the drag, for example to scroll.
			getParent().requestDisallowInterceptTouchEvent(true);
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			// The last position is tracked first, so an up sends a drag callback before the final
			// one.
			trackTouchEvent(event);
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			}
			break;
		// Other actions, ACTION_CANCEL among them, send no final callback.
		default:
			break;
		}
		return true;
	}

	private void trackTouchEvent(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		if (draggingMinThumb) {
			normalizedMinValue = Math.min(value, normalizedMaxValue);
		} else {
			normalizedMaxValue = Math.max(value, normalizedMinValue);
		}
		invalidate();
		if (listener != null) {
			listener.onRangeSeekBarCurrenDragValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		// Draws the grey full track first, then the selected part over it, then the thumbs on top.
		canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
		paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

		paint.setColor(Color.WHITE);
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
	}
}
