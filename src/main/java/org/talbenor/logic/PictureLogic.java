package org.talbenor.logic;

import android.content.Context;

public class PictureLogic {

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
