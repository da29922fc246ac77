/*
 * Manages a pop-up filter menu with three fixed options, marking the chosen one with a visible
 * image and reporting user choices through OnTeskScreenListener. While shown, the activity window
 * is dimmed to half alpha, and the pop-up's dismiss listener restores full alpha however it
 * closes. setScreenTesk holds the selection state, which is shared by preselection in
 * onShowMenu(int) and by row clicks.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quadalix.R;

import org.talbenor.logic.PictureLogic;

public class TeskScreenMenu {

	public static final int All_Task_Type = 0;
	public static final int My_Task_Type = 1;
	public static final int My_Orders_Type = 2;

	/**
	 * -1 matches no type, so the first setScreenTesk call always counts as a change and hides no
	 * earlier marker.
	 */
	private int TeskScreenType = -1;
	private View mainView;
	private Activity mActivity;
	private OnTeskScreenListener mListener;

	private PopupWindow popupWindow;

	private View view;
	private ImageView all_task_image, my_task_image, my_orders_image;

	public TeskScreenMenu(Activity mActivity, View mainView, OnTeskScreenListener mListener) {
		this.mActivity = mActivity;
		this.mainView = mainView;
		this.mListener = mListener;

		view = View.inflate(mActivity, R.layout.menu_tesk_screen, null);
		TeskScreenMenuListener listener = new TeskScreenMenuListener();

		view.findViewById(R.id.all_task_layout).setOnClickListener(listener);
		view.findViewById(R.id.my_task_layout).setOnClickListener(listener);
		view.findViewById(R.id.my_orders_layout).setOnClickListener(listener);

		all_task_image = (ImageView) view.findViewById(R.id.all_task_image);
		my_task_image = (ImageView) view.findViewById(R.id.my_task_image);
		my_orders_image = (ImageView) view.findViewById(R.id.my_orders_image);

		initMenu();
		// initMenu has to run first because it is what creates popupWindow.
		popupWindow.setOnDismissListener(listener);
	}

	private void initMenu() {
		popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setContentView(view);
		view.setFocusableInTouchMode(true);
	}

	public void setScreenTesk(int TeskScreenType, boolean isShow) {
		// Picking the current type does nothing: there is no callback and no dismiss, so a click
		// on the marked row leaves the menu open.
		if (TeskScreenType != this.TeskScreenType) {
			// Hide the old marker before storing and showing the new one; moving from 0 to 1 hides
			// all_task_image and shows my_task_image.
			switch (this.TeskScreenType) {
			case All_Task_Type:
				all_task_image.setVisibility(View.GONE);
				break;
			case My_Task_Type:
				my_task_image.setVisibility(View.GONE);
				break;
			case My_Orders_Type:
				my_orders_image.setVisibility(View.GONE);
				break;
			}

			this.TeskScreenType = TeskScreenType;
			switch (this.TeskScreenType) {
			case All_Task_Type:
				all_task_image.setVisibility(View.VISIBLE);
				break;
			case My_Task_Type:
				my_task_image.setVisibility(View.VISIBLE);
				break;
			case My_Orders_Type:
				my_orders_image.setVisibility(View.VISIBLE);
				break;
			}
			// isShow false means a row click, so the listener gets the new type and the pop-up
			// closes. Preselection through onShowMenu(int) passes true and changes only the
			// marker.
			if (!isShow) {
				if (mListener != null) {
					mListener.onTeskScreen(TeskScreenType);
				}
				popupWindow.dismiss();
			}
		}
	}

	public void onShowMenu() {
		Rect frame = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The pop-up is placed frame.top plus dip2px of 44 pixels from the top, with no x offset.
		int Height = frame.top + new PictureLogic().dip2px(mActivity, 44);
		popupWindow.setAnimationStyle(R.style.AnimationPreview2);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAtLocation(mainView, Gravity.TOP, 0, Height);
		// The dimming is undone only by the dismiss listener's call to setAlpha(1.0f).
		setAlpha(0.5f);
	}

	public void onShowMenu(int TeskScreenType) {
		setScreenTesk(TeskScreenType, true);
		onShowMenu();
	}

	public boolean isShowingMenu() {
		return popupWindow.isShowing();
	}

	public void onDismissMenu() {
		popupWindow.dismiss();
	}

	class TeskScreenMenuListener implements View.OnClickListener, PopupWindow.OnDismissListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_task_layout:
				TeskScreenMenu.this.setScreenTesk(All_Task_Type, false);
				break;
			case R.id.my_task_layout:
				TeskScreenMenu.this.setScreenTesk(My_Task_Type, false);
				break;
			case R.id.my_orders_layout:
				TeskScreenMenu.this.setScreenTesk(My_Orders_Type, false);
				break;
			}
		}

		@Override
		public void onDismiss() {
			TeskScreenMenu.this.setAlpha(1.0f);
		}

	}

	/**
	 * The alpha is set on the activity window's own attributes, so 0.5f dims the activity behind
	 * the separate pop-up window.
	 */
	private void setAlpha(float alpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = alpha;
		mActivity.getWindow().setAttributes(lp);
	}

	public interface OnTeskScreenListener {

		void onTeskScreen(int TeskScreenType);

	}

}
