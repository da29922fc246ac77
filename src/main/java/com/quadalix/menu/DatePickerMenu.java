/*
 * Bottom popup around a DatePicker that dims the window while it is open. The two-argument
 * onShowMenu first moves the picker to a time given in seconds, then opens through the
 * one-argument form. Because the picker is reused, its last date stays for the next opening. OK
 * only reports, cancel closes the popup, and any dismissal restores the window's full alpha.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.quadalix.R;

import java.util.Calendar;

/**
 * Bottom date picker. OK reports year, month (0-based, as Calendar takes it) and day with the tag
 * of the last onShowMenu; the caller dismisses it.
 */
public class DatePickerMenu implements View.OnClickListener {

	private Activity mActivity;
	private OnDateTimeListener mListener;
	private PopupWindow popupWindow;
	private View view;
	private DatePicker date_picker;
	private String tag;

	public DatePickerMenu(Activity mActivity, OnDateTimeListener mListener) {
		this.mActivity = mActivity;
		this.mListener = mListener;
		view = View.inflate(mActivity, R.layout.menu_date_picker, null);
		date_picker = (DatePicker) view.findViewById(R.id.date_picker);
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

	/** Shows the last picked date (today at first). */
	public void onShowMenu(String tag) {
		if (!popupWindow.isShowing()) {
			this.tag = tag;
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			// The popup is anchored to the activity's decor view, so callers need not pass a view.
			popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			setAlpha(0.5f);
		}
	}

	/** Shows the date of time (seconds); 0 shows today. */
	public void onShowMenu(String tag, long time) {
		Calendar calendar = Calendar.getInstance();
		// For example, time 86400 becomes 86400000 ms; zero or a negative value leaves the
		// Calendar at the current moment.
		if (time > 0) {
			calendar.setTimeInMillis(time * 1000L);
		}
		// The picker is moved even when the popup is already showing, but then onShowMenu keeps
		// the old tag.
		date_picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		onShowMenu(tag);
	}

	public void dismissMenu() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_ok_text:
			// clearFocus makes the picker take in a value still being edited in its fields before
			// they are read.
			date_picker.clearFocus();
			if (mListener != null) {
				mListener.onDate(tag, date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth());
			}
			break;
		// Cancel is the only other registered view, so this branch closes the popup.
		default:
			dismissMenu();
			break;
		}
	}

	public interface OnDateTimeListener {
		void onDate(String tag, int year, int month, int day);
	}
}
