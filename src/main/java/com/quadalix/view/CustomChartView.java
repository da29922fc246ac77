/*
 * Draws a line chart of monthly target and complete values over a six-step vertical scale.
 * initData copies the two series, derives the scale labels from their largest value and recomputes
 * the layout. onMeasure sets the plot area and recomputes the same layout. onDraw then paints the
 * scale, month labels, two connecting lines and a ring at each point. setMonthNum and
 * setStartMonth choose how many months are shown and which month label comes first.
 */
package com.quadalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CustomChartView extends View {
	
	private final int yNum = 6;
	private float perHeight;
	private float perWidth;
	private final String[] month = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月",
			"12月" };
	private int viewWidth;

	private float viewHeight;

	private float textSize;

	private Paint paint, textPaint;
	private Rect bounds;
	private final long[] yText = new long[yNum];
	private long[] complete;
	private long[] target;
	/**
	 * Pixels per unit of value, so a value v is drawn at viewHeight - v * perValueOFh.
	 */
	private float perValueOFh;
	/**
	 * Left margin that holds the vertical scale labels; the y axis is drawn at this x.
	 */
	private int space;
	private final int line_color = 0xFFCCCCCC, mark_color = 0xFF5CAFEF, txt_color = 0xFF787878, target_color = 0xFFFCA41C,
			complete_color = 0xFF93C244;
	private int monthNum = 12;
	private int startMonthIdx = 0;

	public interface ChartPointCallBack {
		void pointLimit(int idx, int complete, int target);
	}

	public CustomChartView(Context context) {
		this(context, null);
	}

	public CustomChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		complete = new long[monthNum];
		target = new long[monthNum];
		bounds = new Rect();

		float scale = this.getResources().getDisplayMetrics().scaledDensity;

		// Seven scaled pixels, with 0.5 added before use as the text size.
		textSize = (7 * scale + 0.5f);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(txt_color);
		textPaint.setTextSize(textSize);
	}

	/**
	 * Both series are copied into new arrays of monthNum entries, so shorter input is padded with
	 * zeros and longer input is cut off.
	 */
	public void initData(long[] complete, long[] target) {

		this.complete = new long[monthNum];
		this.target = new long[monthNum];

		int length = Math.min(complete.length, monthNum);
		System.arraycopy(complete, 0, this.complete, 0, length);

		length = Math.min(target.length, monthNum);
		System.arraycopy(target, 0, this.target, 0, length);

		long maxValue = this.complete[0];

		for (int i = 1; i < this.complete.length; i++) {
			maxValue = Math.max(maxValue, this.complete[i]);
		}

		for (int i = 0; i < this.target.length; i++) {
			maxValue = Math.max(maxValue, this.target[i]);
		}

		// Example: a largest value of 50 gives a step of 9 and labels 9, 18, 27, 36, 45 and 54, so
		// the top label always exceeds the largest value.
		long v = maxValue / 6 + 1;

		for (int i = 0; i < 6; i++) {
			yText[i] = (i + 1) * v;
		}

		getInitValue();

		invalidate();
	}

	/**
	 * The margin is the width of the widest (top) label plus 15. Each of the six steps gets an
	 * equal share of the height left after two text heights. With 12 months the extra right space
	 * s is one text size, and it grows by one text size for each month fewer.
	 */
	private void getInitValue() {
		String text = "" + yText[yText.length - 1];
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		space = bounds.right - bounds.left + 15;

		perHeight = (viewHeight - textSize * 2) / 6;
		float s = ((12 - monthNum + 1) * textSize);

		perWidth = (viewWidth - space - s) / monthNum;
		// perHeight divided by the value of one step. With a top label of 54 this is perHeight /
		// 9, so 54 lands exactly six steps up.
		perValueOFh = perHeight * 1.0f / ((yText[yText.length - 1] * 1.0f) / 6f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The bottom text size plus 8 pixels is kept below the x axis for the month labels.
		viewHeight = h - (textSize + 8);
		getInitValue();
		setMeasuredDimension(viewWidth, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		for (int i = 0; i < yNum; i++) {

			float sh = perHeight * (i + 1);

			// Ticks count upward from the x axis, so tick i sits i + 1 steps above viewHeight and
			// its label is right-aligned 5 pixels left of the axis.
			sh = viewHeight - sh;
			paint.setColor(mark_color);
			canvas.drawLine(space, sh, space + 8, sh, paint);

			String str = "" + yText[i];
			textPaint.getTextBounds(str, 0, str.length(), bounds);
			int textWidth = bounds.right - bounds.left;
			canvas.drawText(str, space - (textWidth + 5), (bounds.bottom - bounds.top) / 2 + sh, textPaint);

		}

		float preTY = 0, preX = 0, preCY = 0;

		for (int i = 0; i < monthNum; i++) {

			float sw = perWidth * (i + 1);

			sw += space;

			paint.setColor(mark_color);
			canvas.drawLine(sw, viewHeight, sw, viewHeight - 8, paint);

			// Tick marks sit on the right edge of each month's slot, and points and labels sit
			// half a slot back, at its centre.
			sw -= perWidth / 2;

			String str = month[startMonthIdx + i];
			textPaint.getTextBounds(str, 0, str.length(), bounds);

			canvas.drawText(str, sw - ((bounds.right - bounds.left) / 2), (viewHeight + (bounds.bottom - bounds.top)) + 5, textPaint);

			float th = perValueOFh * target[i];

			float ty = viewHeight - th;

			// Each segment joins the previous month's point to this one, so the first month only
			// records its position.
			if (i > 0) {
				paint.setColor(target_color);
				canvas.drawLine(preX, preTY, sw, ty, paint);
			}

			float ch = perValueOFh * complete[i];

			float cy = viewHeight - ch;

			if (i > 0) {
				paint.setColor(complete_color);
				canvas.drawLine(preX, preCY, sw, cy, paint);
			}

			preX = sw;
			preTY = ty;
			preCY = cy;
		}

		// Points are drawn in a second pass so that their white-filled rings cover the line ends
		// beneath them.
		for (int i = 0; i < monthNum; i++) {

			float sw = perWidth * (i + 1);

			sw += (space - (perWidth / 2));

			float th = perValueOFh * target[i];

			float ty = viewHeight - th;

			drawCircleOfTarget(canvas, sw, ty);

			float ch = perValueOFh * complete[i];

			float cy = viewHeight - ch;

			drawCircleOfComplete(canvas, sw, cy);
		}

		// Axes are drawn last, on top of the series: the x axis runs from the margin to the full
		// width, and the y axis runs from the top down to viewHeight.
		paint.setColor(line_color);
		canvas.drawLine(space, viewHeight, viewWidth, viewHeight, paint);
		canvas.drawLine(space, 0, space, viewHeight, paint);

		super.onDraw(canvas);
	}

	private void drawCircleOfComplete(Canvas canvas, float cx, float cy) {

		// A white fill under the outline hides the line behind the point.
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, 4, paint);

		paint.setColor(complete_color);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, 4, paint);
	}

	private void drawCircleOfTarget(Canvas canvas, float cx, float cy) {
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, 4, paint);

		paint.setColor(target_color);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, 4, paint);
	}

	public void setMonthNum(int monthNum) {

		// Values outside 1 to 12 fall back to 12 months.
		if (monthNum > 0 && monthNum <= 12) {

			this.monthNum = monthNum;

		} else {

			this.monthNum = 12;
		}

	}

	public void setStartMonth(int month) {

		// The month is 1-based and is stored as an index into month. Values outside 1 to 12 fall
		// back to the first label.
		if (month > 0 && month <= 12) {

			startMonthIdx = month - 1;

		} else {

			startMonthIdx = 0;
		}

	}
}
