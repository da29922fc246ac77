package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells its listener when its size changes (the soft keyboard opens or closes).
 */
public class ResizeRelativeLayout extends RelativeLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onResize(w, h, oldw, oldh);
		}
	}
}
