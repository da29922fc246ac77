/*
 * Draws the values as a pie in the largest square centred in the view. Each value's share of the
 * sum sets its slice's sweep, and the slices follow each other clockwise from the top. setData
 * stores the arrays and redraws.
 */
package com.quadalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie of the values, one slice a value in its colour, starting at the top; an empty grey circle
 * when all values are 0.
 */
public class PieView extends View {

	private final int empty_color = 0xFFE5E5E5;
	private Paint paint;
	private RectF oval;
	private int[] colors = new int[0];
	private long[] values = new long[0];

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		oval = new RectF();
	}

	public void setData(int[] colors, long[] values) {
		this.colors = colors;
		this.values = values;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);

		long sum = 0;
		// Only indexes with both a colour and a value count; extra entries in the longer array are
		// ignored.
		int count = Math.min(colors.length, values.length);
		for (int i = 0; i < count; i++) {
			sum += values[i];
		}
		// With a sum of zero or less no share can be computed, so a plain grey circle is drawn
		// instead.
		if (sum <= 0) {
			paint.setColor(empty_color);
			canvas.drawOval(oval, paint);
			return;
		}
		float start = -90;
		for (int i = 0; i < count; i++) {
			// For example, values 1 and 3 give sweeps of 90 and 270, so the first slice runs from
			// -90 to 0.
			float sweep = 360f * values[i] / sum;
			paint.setColor(colors[i]);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
