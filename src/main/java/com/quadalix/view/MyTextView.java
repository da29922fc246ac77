package com.quadalix.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reports the width its text gets, so callers can count the lines of a text before
 * deciding to cut it (createWorkingLayout).
 */
public class MyTextView extends TextView {

	private CalculateLineCountCallBack mCallBack;

	public interface CalculateLineCountCallBack {
		void onLineCountCallBack(int width);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCalculateLineCountCallBack(CalculateLineCountCallBack callBack) {
		mCallBack = callBack;
		int width = getTextWidth();
		if (mCallBack != null && width > 0) {
			mCallBack.onLineCountCallBack(width);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = getTextWidth();
		if (mCallBack != null && w != oldw && width > 0) {
			mCallBack.onLineCountCallBack(width);
		}
	}

	private int getTextWidth() {
		return getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
	}

	/** Lays text out with this view's paint and spacing at the given width. */
	public Layout createWorkingLayout(String text, int width) {
		return new StaticLayout(text == null ? "" : text, getPaint(), Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false);
	}
}
