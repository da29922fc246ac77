/*
 * Connects the sign screen's views to LocSignLogic and draws what the logic reports back. A click
 * or calendar pick calls into the logic, which reloads and then calls onShowData for the titles,
 * or onNotifyDataSetChanged when stored records change. Both fragments are added once to the same
 * container and switched by hiding one of them, and isShowMap decides whether the map is redrawn
 * too. The logic's receiver is registered in onCreate and unregistered in onDestroy. The fragments
 * read their data back through the protected getters, which pass through to the logic.
 */
package com.quadalix.cn.locationsign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.view.calender.CalendarItem;
import com.quadalix.view.calender.CalendarView;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;

/**
 * Location signs of one user (the work item SceneRecord): by day, month or year, as a list
 * (SignDataFragment) or on a map (SignMapFragment). The date bar steps the shown date; tapping the
 * date opens the month calendar, which marks the days with signs; the user button picks whose
 * signs are shown (LocSignUserActivity).
 */
public class LocSignActivity extends FragmentActivity {

	/**
	 * Tags the user-picker request so that onActivityResult handles only its reply.
	 */
	private static final int REQUEST_USER = 1;

	private LocSignLogic mLogic;
	private SignDataFragment mDataFragment;
	private SignMapFragment mMapFragment;
	private CalendarView calendar_view;
	private TextView title_text, date_text;
	/**
	 * The day, month and year tabs, in the order of the logic's date types 0, 1 and 2, so the type
	 * indexes them.
	 */
	private TextView[] type_texts;
	/**
	 * True while the map fragment is the one shown; decides whether a data change also redraws the
	 * map.
	 */
	private boolean isShowMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_sign);

		// The logic reads the starting user from this activity's intent, so it is built before any
		// view.
		mLogic = new LocSignLogic(this);
		LocSignListener listener = new LocSignListener();

		title_text = (TextView) findViewById(R.id.title_text);
		date_text = (TextView) findViewById(R.id.date_text);
		type_texts = new TextView[] { (TextView) findViewById(R.id.day_text), (TextView) findViewById(R.id.month_text),
				(TextView) findViewById(R.id.year_text) };
		for (TextView text : type_texts) {
			text.setOnClickListener(listener);
		}
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.user_image).setOnClickListener(listener);
		findViewById(R.id.last_image).setOnClickListener(listener);
		findViewById(R.id.next_image).setOnClickListener(listener);
		date_text.setOnClickListener(listener);

		calendar_view = (CalendarView) findViewById(R.id.calendar_view);
		calendar_view.setCalendarAdapter(mLogic.getCalendarAdapter());
		calendar_view.setOnItemClickListener(listener);

		mDataFragment = new SignDataFragment();
		mMapFragment = new SignMapFragment();
		// Both fragments stay in the container; switching views only hides one and shows the
		// other.
		getSupportFragmentManager().beginTransaction().add(R.id.content_layout, mDataFragment)
				.add(R.id.content_layout, mMapFragment).hide(mMapFragment).commit();

		// The receiver is registered before the first request is sent. onLoadData calls back
		// onShowData, which needs the views and fragments set above, so it must come last.
		mLogic.onRegisterReceiver();
		mLogic.onLoadData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragments' views exist from here on; the chart counts the records read so far.
		mDataFragment.onNotifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled only when the picker returns its own result code with data; a missing user extra
		// keeps the current user.
		if (requestCode == REQUEST_USER && resultCode == LocSignUserActivity.resultCode && data != null) {
			mLogic.onSetUserId(data.getIntExtra(LocSignUserActivity.USERID_STRING, mLogic.getUserId()));
			// onShowData redraws the calendar only when it is visible, so this refreshes its marks
			// for the new user even while it is hidden.
			calendar_view.setShowDate(getShowYear(), getShowMonth(), getShowDay());
		}
	}

	protected LocSignData getSignData() {
		return mLogic.getSignData();
	}

	protected int getShowYear() {
		return mLogic.getShowYear();
	}

	/** 1 to 12 */
	protected int getShowMonth() {
		return mLogic.getShowMonth();
	}

	protected int getShowDay() {
		return mLogic.getShowDay();
	}

	/** The map of the shown records. */
	protected void onGotMap() {
		isShowMap = true;
		getSupportFragmentManager().beginTransaction().hide(mDataFragment).show(mMapFragment).commit();
		mMapFragment.onShowMapData();
	}

	/** Back to the list. */
	protected void onGotData() {
		isShowMap = false;
		getSupportFragmentManager().beginTransaction().hide(mMapFragment).show(mDataFragment).commit();
	}

	/** The logic changed user, date or view: titles, then the list in the view's form. */
	protected void onShowData() {
		TeamApplication ta = (TeamApplication) getApplication();
		title_text.setText(getString(R.string.locsign_title_text, ta.getDepartData().getStaffMap(mLogic.getUserId()).getUserName()));
		int type = mLogic.getDateType();
		for (int i = 0; i < type_texts.length; i++) {
			type_texts[i].setSelected(i == type);
		}
		// Day view shows year, month and day; month view shows year and month; the year view shows
		// the year alone.
		if (type == 0) {
			date_text.setText(getShowYear() + "年" + getShowMonth() + "月" + getShowDay() + "日");
		} else if (type == 1) {
			date_text.setText(getShowYear() + "年" + getShowMonth() + "月");
		} else {
			date_text.setText(getShowYear() + "年");
		}
		// A hidden calendar is brought up to date when the date text opens it.
		if (calendar_view.getVisibility() == View.VISIBLE) {
			calendar_view.setShowDate(getShowYear(), getShowMonth(), getShowDay());
		}
		// The first call comes from onLoadData in onCreate, before the fragment's view exists;
		// onStart then refreshes the list.
		if (mDataFragment.getView() != null) {
			mDataFragment.onSetTrackCount(type);
		}
		onShowMapData();
	}

	/** The records of the shown span changed. */
	protected void onNotifyDataSetChanged() {
		mDataFragment.onNotifyDataSetChanged();
		onShowMapData();
	}

	/**
	 * A hidden map is not redrawn here; onGotMap redraws it when it is shown.
	 */
	private void onShowMapData() {
		if (isShowMap) {
			mMapFragment.onShowMapData();
		}
	}

	class LocSignListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_image:
					finish();
					break;
				case R.id.user_image:
					Intent intent = new Intent(LocSignActivity.this, LocSignUserActivity.class);
					intent.putExtra(LocSignUserActivity.USERID_STRING, mLogic.getUserId());
					startActivityForResult(intent, REQUEST_USER);
					break;
				// The tabs change only the view; the logic keeps the shown date and reloads.
				case R.id.day_text:
					mLogic.onSetDateType(0);
					break;
				case R.id.month_text:
					mLogic.onSetDateType(1);
					break;
				case R.id.year_text:
					mLogic.onSetDateType(2);
					break;
				case R.id.last_image:
					mLogic.onMoveDate(-1);
					break;
				case R.id.next_image:
					mLogic.onMoveDate(1);
					break;
				case R.id.date_text:
					// The date text toggles the calendar, pointing it at the shown date before it
					// appears.
					if (calendar_view.getVisibility() == View.VISIBLE) {
						calendar_view.setVisibility(View.GONE);
					} else {
						calendar_view.setShowDate(getShowYear(), getShowMonth(), getShowDay());
						calendar_view.setVisibility(View.VISIBLE);
					}
					break;
			}
		}

		/** A day of the shown month opens that day's records. */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CalendarItem item = calendar_view.getCalendarData().getCalendarsItem(position);
			if (item.isNowDate()) {
				Calendar calendar = Calendar.getInstance();
				// The item time is in seconds and is scaled to milliseconds as a long.
				calendar.setTimeInMillis(item.getTime() * 1000L);
				calendar_view.setVisibility(View.GONE);
				// Picking a day hides the calendar and switches to the day view of that date, with
				// the month turned into 1 to 12.
				mLogic.onSetDate(0, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
			}
		}
	}
}
