package com.quadalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves touches to a scrolling child (ChildGridView) while isTouchEvent is set.
 */
public class MyScrollView extends ScrollView {

	public boolean isTouchEvent = false;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isTouchEvent) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
