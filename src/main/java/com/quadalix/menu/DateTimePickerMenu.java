/*
 * Bottom popup with a DatePicker and a 24-hour TimePicker that dims the window while it is open.
 * onShowMenu records the tag and opens the popup. onClick closes it for either button; on OK with
 * a listener, it combines both pickers into one local time in milliseconds. The pickers keep their
 * values between openings.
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
import android.widget.TimePicker;

import com.quadalix.R;

import java.util.Calendar;

/**
 * Bottom date and time picker. OK reports the picked time in milliseconds with the tag of the last
 * onShowMenu and closes it.
 */
public class DateTimePickerMenu implements View.OnClickListener {

	private Activity mActivity;
	private OnDateTimeListener mListener;
	private PopupWindow popupWindow;
	private View view;
	private DatePicker date_picker;
	private TimePicker time_picker;
	private String tag;

	public DateTimePickerMenu(Activity mActivity, OnDateTimeListener mListener) {
		this.mActivity = mActivity;
		this.mListener = mListener;
		view = View.inflate(mActivity, R.layout.menu_date_time_picker, null);
		date_picker = (DatePicker) view.findViewById(R.id.date_picker);
		time_picker = (TimePicker) view.findViewById(R.id.time_picker);
		time_picker.setIs24HourView(true);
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

	/** Shows the last picked time (now at first). */
	public void onShowMenu(String tag) {
		if (!popupWindow.isShowing()) {
			this.tag = tag;
			popupWindow.setAnimationStyle(R.style.AnimationPreview);
			popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			setAlpha(0.5f);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes first for both buttons, and the dismiss listener restores the window
		// alpha.
		popupWindow.dismiss();
		// Without a listener, OK only closes the popup.
		if (v.getId() == R.id.menu_ok_text && mListener != null) {
			date_picker.clearFocus();
			time_picker.clearFocus();
			Calendar calendar = Calendar.getInstance();
			// clear() drops the current milliseconds that getInstance carried; without it, the
			// moment of the click would leak into the result, which should sit exactly on the
			// picked minute.
			calendar.clear();
			// The DatePicker month is 0-based, as Calendar.set expects, and getCurrentHour is 0 to
			// 23.
			calendar.set(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth(),
					time_picker.getCurrentHour(), time_picker.getCurrentMinute(), 0);
			// The value is computed in the device's default time zone.
			mListener.onDateTime(tag, calendar.getTimeInMillis());
		}
	}

	public interface OnDateTimeListener {
		void onDateTime(String tag, long time);
	}
}
