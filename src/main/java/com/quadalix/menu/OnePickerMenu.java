/*
 * Keeps an index into items that the add and reduce buttons step with wrap-around, showing
 * items[index] in the popup's text. onSetMenu sets the title and a clamped start index. onShowMenu
 * redraws the current item and opens the popup at the bottom, dimming the window. OK closes the
 * popup and reports the index; cancel only closes it. The index survives closing, so the next
 * opening starts at the last stepped value, even one that was never confirmed.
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
import android.widget.TextView;

import com.quadalix.R;

/**
 * TowPickerMenu with one column: a bottom popup stepping through the items with wrap. OK reports
 * the index with the tag and closes it.
 */
public class OnePickerMenu implements View.OnClickListener {

	private Activity mActivity;
	private OnDateTimeListener mListener;
	private PopupWindow popupWindow;
	private View view;
	private TextView date_title, date_text;
	private final String[] items;
	private final String tag;
	/**
	 * Starts at 0, which is valid for any non-empty items.
	 */
	private int index;

	/** items must not be empty */
	public OnePickerMenu(Activity mActivity, String[] items, String tag, OnDateTimeListener mListener) {
		this.mActivity = mActivity;
		this.items = items;
		this.tag = tag;
		this.mListener = mListener;
		view = View.inflate(mActivity, R.layout.menu_date_one, null);
		date_title = (TextView) view.findViewById(R.id.date_title);
		date_text = (TextView) view.findViewById(R.id.date_text);
		view.findViewById(R.id.date_add_image).setOnClickListener(this);
		view.findViewById(R.id.date_reduce_image).setOnClickListener(this);
		view.findViewById(R.id.menu_cancel_text).setOnClickListener(this);
		view.findViewById(R.id.menu_ok_text).setOnClickListener(this);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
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

	/** The title is a string resource id; the index is clamped to the items. */
	public void onSetMenu(int title, int index) {
		date_title.setText(title);
		// With 5 items, -2 becomes 0, 7 becomes 4, and 3 stays 3.
		this.index = Math.max(0, Math.min(index, items.length - 1));
		date_text.setText(items[this.index]);
	}

	public void onShowMenu() {
		if (!popupWindow.isShowing()) {
			// The text is redrawn from the kept index, which may have been stepped during an
			// earlier, cancelled opening.
			date_text.setText(items[index]);
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			setAlpha(0.5f);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_add_image:
			// With 3 items, the index steps 0, 1, 2 and then back to 0.
			index = index < items.length - 1 ? index + 1 : 0;
			date_text.setText(items[index]);
			break;
		case R.id.date_reduce_image:
			// From 0 the index wraps to the last item, for example 2 with 3 items.
			index = index > 0 ? index - 1 : items.length - 1;
			date_text.setText(items[index]);
			break;
		case R.id.menu_ok_text:
			// The popup is closed before the listener receives the index.
			popupWindow.dismiss();
			if (mListener != null) {
				mListener.onDate(tag, index);
			}
			break;
		// Cancel reaches this branch and closes the popup without reporting.
		default:
			popupWindow.dismiss();
			break;
		}
	}

	public interface OnDateTimeListener {
		void onDate(String tag, int index);
	}
}
