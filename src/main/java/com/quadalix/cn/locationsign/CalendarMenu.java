package com.quadalix.cn.locationsign;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.view.calender.CalendarAdapter;
import com.quadalix.view.calender.CalendarItem;
import com.quadalix.view.calender.CalendarView;

import java.util.Calendar;

import org.talbenor.logic.PictureLogic;

/**
 * Drop-down month calendar below a bar. Months page sideways; the pages share the given adapters
 * in turn (page p uses adapters[p % adapters.length]), so five cover the pages a pager keeps.
 * Picking a day of the shown month, or the "all dates" box, reports through
 * onUpdateCalendar(year, month 1-12, day, isAllDate) and closes the menu. bg (a shade behind the
 * menu) shows while it is open.
 */
public class CalendarMenu {

	public interface OnUpdateListener {
		void onShowMenu();

		void onDismissMenu();

		void onUpdateCalendar(int year, int month, int day, boolean isAllDate);
	}

	/** Pages either side of the start month. */
	private static final int HALF_PAGES = 600;

	private Activity mActivity;
	private View anchor;
	private ImageView bg;
	private CalendarAdapter[] mAdapters;
	private CalendarView[] mViews;
	private OnUpdateListener mListener;

	private PopupWindow popupWindow;
	private RelativeLayout title_layout;
	private TextView month_text;
	private CheckBox all_date_check;
	private View top_line;
	private ViewPager calendar_pager;

	/** The month of page HALF_PAGES. */
	private int startYear, startMonth;
	/** The picked date, month 1-12. */
	private int selYear, selMonth, selDay;

	public CalendarMenu(Activity mActivity, View anchor, ImageView bg, CalendarAdapter[] adapters,
			OnUpdateListener mListener) {
		this.mActivity = mActivity;
		this.anchor = anchor;
		this.bg = bg;
		this.mAdapters = adapters;
		this.mListener = mListener;

		View view = View.inflate(mActivity, R.layout.menu_calendar, null);
		title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
		month_text = (TextView) view.findViewById(R.id.month_text);
		all_date_check = (CheckBox) view.findViewById(R.id.all_date_check);
		top_line = view.findViewById(R.id.top_line);
		calendar_pager = (ViewPager) view.findViewById(R.id.calendar_pager);
		// Six rows of cells as high as CalendarAdapter makes them.
		int width = mActivity.getResources().getDisplayMetrics().widthPixels - new PictureLogic().dip2px(mActivity, 12);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) calendar_pager.getLayoutParams();
		params.height = width / 7 * 6;
		calendar_pager.setLayoutParams(params);

		MyListener listener = new MyListener();
		view.findViewById(R.id.last_image).setOnClickListener(listener);
		view.findViewById(R.id.next_image).setOnClickListener(listener);
		all_date_check.setOnClickListener(listener);
		// Touching below the calendar (the view's own area) closes the menu.
		view.setOnClickListener(listener);

		mViews = new CalendarView[adapters.length];
		for (int i = 0; i < adapters.length; i++) {
			mViews[i] = new CalendarView(mActivity);
			mViews[i].setCalendarAdapter(adapters[i]);
			mViews[i].setOnItemClickListener(listener);
		}

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (CalendarMenu.this.bg != null) {
					CalendarMenu.this.bg.setVisibility(View.GONE);
				}
				if (CalendarMenu.this.mListener != null) {
					CalendarMenu.this.mListener.onDismissMenu();
				}
			}
		});
	}

	/** The month bar: visibility, its background and text colours. */
	public void showTitle(int visibility, int bgColor, int textColor) {
		title_layout.setVisibility(visibility);
		title_layout.setBackgroundColor(bgColor);
		month_text.setTextColor(textColor);
	}

	/** The "all dates" box in the month bar: visibility, text colour and whether it is ticked. */
	public void showAllDate(int visibility, int color, boolean checked) {
		all_date_check.setVisibility(visibility);
		all_date_check.setTextColor(color);
		all_date_check.setChecked(checked);
	}

	public void showTopLine(int visibility) {
		top_line.setVisibility(visibility);
	}

	/** Starts on today's month with today picked. */
	public void initData() {
		Calendar calendar = Calendar.getInstance();
		startYear = selYear = calendar.get(Calendar.YEAR);
		startMonth = selMonth = calendar.get(Calendar.MONTH) + 1;
		selDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar_pager.setAdapter(new MonthPagerAdapter());
		calendar_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showMonthText(position);
			}
		});
		calendar_pager.setCurrentItem(HALF_PAGES, false);
		showMonthText(HALF_PAGES);
	}

	/** Shows the menu (true) or closes it (false). The marks are redrawn on showing. */
	public void onShowMenu(boolean isShow) {
		if (!isShow) {
			popupWindow.dismiss();
			return;
		}
		if (popupWindow.isShowing()) {
			return;
		}
		for (CalendarAdapter adapter : mAdapters) {
			adapter.notifyDataSetChanged();
		}
		if (bg != null) {
			bg.setVisibility(View.VISIBLE);
		}
		popupWindow.setAnimationStyle(R.style.AnimationPreview2);
		popupWindow.showAsDropDown(anchor, 0, 0);
		if (mListener != null) {
			mListener.onShowMenu();
		}
	}

	/** {year, month 1-12} of a page. */
	private int[] getPageMonth(int position) {
		int months = startYear * 12 + startMonth - 1 + position - HALF_PAGES;
		return new int[]{months / 12, months % 12 + 1};
	}

	private void showMonthText(int position) {
		int[] ym = getPageMonth(position);
		month_text.setText(mActivity.getString(R.string.calendar_month_title, ym[0], ym[1]));
	}

	private void showPageDate(CalendarView view, int year, int month) {
		view.setShowDate(year, month, year == selYear && month == selMonth ? selDay : 1);
	}

	private void onUpdate(boolean isAllDate) {
		all_date_check.setChecked(isAllDate);
		popupWindow.dismiss();
		if (mListener != null) {
			mListener.onUpdateCalendar(selYear, selMonth, selDay, isAllDate);
		}
	}

	class MonthPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return HALF_PAGES * 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CalendarView view = mViews[position % mViews.length];
			int[] ym = getPageMonth(position);
			showPageDate(view, ym[0], ym[1]);
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.last_image:
				calendar_pager.setCurrentItem(calendar_pager.getCurrentItem() - 1, true);
				break;
			case R.id.next_image:
				calendar_pager.setCurrentItem(calendar_pager.getCurrentItem() + 1, true);
				break;
			case R.id.all_date_check:
				onUpdate(all_date_check.isChecked());
				break;
			default:
				popupWindow.dismiss();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CalendarView calendarView = (CalendarView) parent;
			CalendarItem item = calendarView.getCalendarData().getCalendarsItem(position);
			// Days of the months around the shown one are greyed out and not picked.
			if (item.isNowDate()) {
				selYear = calendarView.getShowYear();
				selMonth = calendarView.getShowMonth();
				selDay = item.getSpecialDay();
				for (CalendarView v : mViews) {
					showPageDate(v, v.getShowYear(), v.getShowMonth());
				}
				onUpdate(false);
			}
		}
	}
}
