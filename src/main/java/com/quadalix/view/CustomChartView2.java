package com.quadalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar chart of sign counts per bucket (hours of a day, days of a month or months of a year), in
 * the style of CustomChartView: y ticks on the left, labels below, thinned so they don't overlap.
 */
public class CustomChartView2 extends View {

	private final int yNum = 4;
	private final int line_color = 0xFFCCCCCC, mark_color = 0xFF5CAFEF, txt_color = 0xFF787878, bar_color = 0xFF93C244;
	private int[] xValues = new int[0];
	private String[] xText = new String[0];
	private final int[] yText = new int[yNum];
	private float textSize;
	private Paint paint, textPaint;
	private Rect bounds;

	public CustomChartView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		bounds = new Rect();
		float scale = getResources().getDisplayMetrics().scaledDensity;
		textSize = (7 * scale + 0.5f);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(txt_color);
		textPaint.setTextSize(textSize);
		initYText(0);
	}

	/** Both arrays hold one entry a bucket; only the common length is drawn. */
	public void initData(int[] xValues, String[] xText) {
		int length = Math.min(xValues.length, xText.length);
		this.xValues = new int[length];
		this.xText = new String[length];
		System.arraycopy(xValues, 0, this.xValues, 0, length);
		System.arraycopy(xText, 0, this.xText, 0, length);
		int maxValue = 0;
		for (int v : this.xValues) {
			maxValue = Math.max(maxValue, v);
		}
		initYText(maxValue);
		invalidate();
	}

	private void initYText(int maxValue) {
		// Step at least 1, top tick at least the max, e.g. max 10 gives 3, 6, 9, 12.
		int step = maxValue / yNum + 1;
		for (int i = 0; i < yNum; i++) {
			yText[i] = (i + 1) * step;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String top = "" + yText[yNum - 1];
		textPaint.getTextBounds(top, 0, top.length(), bounds);
		float space = bounds.width() + 15;
		float bottom = getHeight() - (textSize + 8);
		float perHeight = (bottom - textSize) / yNum;

		for (int i = 0; i < yNum; i++) {
			float y = bottom - perHeight * (i + 1);
			paint.setColor(line_color);
			canvas.drawLine(space, y, getWidth(), y, paint);
			String str = "" + yText[i];
			textPaint.getTextBounds(str, 0, str.length(), bounds);
			canvas.drawText(str, space - (bounds.width() + 5), y + bounds.height() / 2f, textPaint);
		}
		paint.setColor(mark_color);
		canvas.drawLine(space, bottom, getWidth(), bottom, paint);

		int n = xValues.length;
		if (n == 0) {
			return;
		}
		float perWidth = (getWidth() - space) / n;
		// Every label is as wide as the widest; show every step-th label.
		float labelWidth = 0;
		for (String s : xText) {
			labelWidth = Math.max(labelWidth, textPaint.measureText(s == null ? "" : s));
		}
		int labelStep = Math.max(1, (int) Math.ceil((labelWidth + 4) / perWidth));
		float valueHeight = perHeight * yNum / yText[yNum - 1];
		for (int i = 0; i < n; i++) {
			float center = space + perWidth * i + perWidth / 2;
			if (xValues[i] > 0) {
				paint.setColor(bar_color);
				canvas.drawRect(center - perWidth / 3, bottom - valueHeight * xValues[i], center + perWidth / 3, bottom, paint);
			}
			if (i % labelStep == 0 && xText[i] != null) {
				canvas.drawText(xText[i], center - textPaint.measureText(xText[i]) / 2, bottom + textSize + 4, textPaint);
			}
		}
	}
}
