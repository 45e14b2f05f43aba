/*
 * Draws the text twice in onDraw: first an outline 4 pixels wide in the stroke colour, then the
 * fill in the colour the text had. Calling setTextColor between the passes would invalidate the
 * view and schedule yet another draw, so invalidate is held back while drawingStroke is set.
 */
package eu.calrirex.ourhills.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * TextView whose text has an outline in the stroke colour and is filled in the text colour.
 */
public class StrokedTextView extends TextView {

	private static final float STROKE_WIDTH = 4f;

	/**
	 * Stays 0, a fully transparent colour, until setStrokeColor is called.
	 */
	private int strokeColor;
	private boolean drawingStroke;

	public StrokedTextView(Context context) {
		super(context);
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int fillColor = getCurrentTextColor();
		// setTextColor invalidates the view; that is held back while the two passes are drawn
		drawingStroke = true;
		getPaint().setStyle(Paint.Style.STROKE);
		getPaint().setStrokeWidth(STROKE_WIDTH);
		setTextColor(strokeColor);
		super.onDraw(canvas);

		getPaint().setStyle(Paint.Style.FILL);
		setTextColor(fillColor);
		super.onDraw(canvas);
		drawingStroke = false;
	}

	@Override
	public void invalidate() {
		if (!drawingStroke) {
			super.invalidate();
		}
	}
}
