package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Label grid inside a MyScrollView: tells its listener while a finger scrolls in it, so the outer
 * scroll view can leave the touches to the grid.
 */
public class ChildGridView extends GridView {

	private OnChildScrollListener mListener;

	public interface OnChildScrollListener {
		void onScroll(boolean isScroll);
	}

	public ChildGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChildScrollListener(OnChildScrollListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mListener.onScroll(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mListener.onScroll(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
