/*
 * Shows a bottom popup with gallery, camera and cancel rows, dimming the activity window to half
 * alpha while it is open and restoring full alpha on any dismissal. showMenu stores the caller's
 * tag, and onClick hands it back with the chosen index, so one menu can serve several pickers.
 * Every click, including one on the popup's own background, closes the popup before the listener
 * is told.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quadalix.R;

/**
 * Bottom menu choosing where a picture comes from: index 0 the gallery, 1 the camera; cancel only
 * closes it.
 */
public class Bitmap_Menu implements View.OnClickListener {

	private Activity mActivity;
	private View mainView;
	private OnMenuItemClickListener mListener;
	private PopupWindow popupWindow;
	/**
	 * Holds the tag of the showMenu call that opened the popup, until the next opening replaces
	 * it.
	 */
	private String tag;

	public Bitmap_Menu(Activity mActivity, View mainView, OnMenuItemClickListener mListener) {
		this.mActivity = mActivity;
		this.mainView = mainView;
		this.mListener = mListener;
		View view = View.inflate(mActivity, R.layout.menu_bitmap, null);
		view.findViewById(R.id.menu_gallery_text).setOnClickListener(this);
		view.findViewById(R.id.menu_camera_text).setOnClickListener(this);
		view.findViewById(R.id.menu_cancel_text).setOnClickListener(this);
		view.setOnClickListener(this);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(1f);
			}
		});
	}

	private void setAlpha(float alpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = alpha;
		mActivity.getWindow().setAttributes(lp);
	}

	public void showMenu(String tag) {
		// A second call while the popup is showing is ignored, so the first tag stays.
		if (!popupWindow.isShowing()) {
			this.tag = tag;
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			setAlpha(0.5f);
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel and background clicks fall through the switch without a callback; only the two
		// picture rows report.
		popupWindow.dismiss();
		if (mListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.menu_gallery_text:
			mListener.onMenuItemClick(tag, 0);
			break;
		case R.id.menu_camera_text:
			mListener.onMenuItemClick(tag, 1);
			break;
		}
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(String tag, int index);
	}
}
