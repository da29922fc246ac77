/*
 * Draws a grey ring, then a green arc over it for the percentage of progress to max, then that
 * percentage as text in the centre. setMax and setProgress clamp negatives to 0 and redraw through
 * postInvalidate.
 */
package com.quadalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with progress/max, the percentage in its middle.
 */
public class RoundProgressBar extends View {

	private final int ring_color = 0xFFE5E5E5, progress_color = 0xFF93C244, txt_color = 0xFF787878;
	private Paint paint;
	private RectF oval;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		oval = new RectF();
	}

	public synchronized void setMax(int max) {
		this.max = max < 0 ? 0 : max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress < 0 ? 0 : progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float ringWidth = 8 * density;
		int size = Math.min(getWidth(), getHeight());
		// Half the stroke is taken off the radius so the ring stays inside the smaller side; for
		// example, a 100px view at density 2 gives a 16px ring and a radius of 42.
		float radius = size / 2f - ringWidth / 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(ring_color);
		canvas.drawCircle(cx, cy, radius, paint);

		// Without a target (max 0) the ring stays empty.
		int percent = max == 0 ? 0 : (int) Math.min(100L, progress * 100L / max);
		paint.setColor(progress_color);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The percentage is worked out in long, so progress times 100 cannot overflow, and it is
		// capped at 100. For example, progress 30 of max 120 gives 25% and a 90 degree arc.
		canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(txt_color);
		// The text size follows the ring's radius, so the label scales with the view.
		paint.setTextSize(radius / 2.5f);
		String text = percent + "%";
		// Adding a third of the text size to the baseline roughly centres the digits vertically.
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
	}
}
