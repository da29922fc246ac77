/*
 * Renders the day cells of a month calendar for location sign-ins: each cell shows its day number,
 * a highlight for the selected day, and a mark when the sign data holds a sign for that day. The
 * CalendarView must be passed in through setCalendarView before any count or view is requested.
 * When the calendar reports a time, onUpdateSignedLog loads that month's sign times for the chosen
 * staff from the local SQLite store into mSignData and redraws. It then asks LocSignLogic to fetch
 * whatever range the store does not yet cover.
 */
package com.quadalix.cn.locationsign;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.view.calender.CalendarAdapter;
import com.quadalix.view.calender.CalendarItem;
import com.quadalix.view.calender.CalendarView;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.PictureLogic;

class SignCalendarAdapter extends CalendarAdapter{

	private LayoutInflater inflater;
	/**
	 * Cell side length in px: the screen width minus 12 dp, split over seven columns.
	 */
	private int height;
	private LocSignLogic mLogic;
	private CalendarView mCalendarView;
	private DateLogic mDateLogic;
	private TeamApplication mApplication;

	private LocSignData mSignData;
	
	/**
	 * Last reported time, in epoch seconds; onUpdateSignedLog reads it to pick the month.
	 */
	private long time;
	
	protected SignCalendarAdapter(Activity mActivity, LocSignLogic mLogic){
		this.inflater = LayoutInflater.from(mActivity);
		this.mLogic = mLogic;
		mApplication = (TeamApplication) mActivity.getApplication();
		this.mDateLogic = new DateLogic(mActivity);
		int width = mActivity.getResources().getDisplayMetrics().widthPixels - new PictureLogic().dip2px(mActivity, 12);
		// Integer division; for example, if width comes to 1050 px, height is 150 and each
		// date_layout below is set to 148 px tall.
		height = width / 7;
		
		mSignData = new LocSignData();
	}

	@Override
	public int getCount() {
		return mCalendarView.getCalendarData().getCalendarsSize();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;

		if (convertView == null) {			
			
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.calendar_item, null);
			
			mViewHolder.special_text = (TextView) convertView.findViewById(R.id.special_text);
			mViewHolder.date_layout = (RelativeLayout) convertView.findViewById(R.id.date_layout);
			mViewHolder.sign_status_image = (ImageView) convertView.findViewById(R.id.sign_status_image);
			convertView.setTag(mViewHolder);
			
			// Set once at inflation; later binds only toggle the mark's visibility.
			mViewHolder.sign_status_image.setImageResource(R.drawable.sign_status_normal);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewHolder.date_layout.getLayoutParams();
			params.height = height - 2;
			mViewHolder.date_layout.setLayoutParams(params);
			
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

        CalendarItem item = mCalendarView.getCalendarData().getCalendarsItem(position);
        
        mViewHolder.special_text.setText(item.getSpecialDay() + "");
        
        // Cells whose isNowDate is false are greyed and never show a sign mark.
        if(item.isNowDate()){
        	// The selected-day highlight applies only while the calendar shows the same year and
        	// month as LocSignLogic; other months show plain cells.
        	if(mCalendarView.getShowYear() == mLogic.getShowYear() && mCalendarView.getShowMonth() == mLogic.getShowMonth()){
        		if (position == mCalendarView.getCalendarData().getCalendarIndex()) {
        			mViewHolder.date_layout.setBackgroundResource(R.drawable.sign_date_bg);
            		mViewHolder.special_text.setTextColor(0xffffffff);
    			} else {
    				mViewHolder.date_layout.setBackgroundResource(0);
    				mViewHolder.special_text.setTextColor(0xff333333);
    			}
        	}else{
        		mViewHolder.date_layout.setBackgroundResource(0);
				mViewHolder.special_text.setTextColor(0xff333333);
        	}
    		// A value of 1 for the cell's time means a sign on that day.
    		if(mSignData.getTimeMap(item.getTime()) == 1){
    			mViewHolder.sign_status_image.setVisibility(View.VISIBLE);
    		}else{
    			mViewHolder.sign_status_image.setVisibility(View.GONE);
    		}
        }else{
        	mViewHolder.date_layout.setBackgroundResource(0);
			mViewHolder.special_text.setTextColor(0xffc3c3c3);
			mViewHolder.sign_status_image.setVisibility(View.GONE);
        }
		
		return convertView;
	}
	

	@Override
	public void setCalendarView(CalendarView mCalendarView) {
		
		this.mCalendarView = mCalendarView;
	}
	
	@Override
	public void onUnprocessedSignedLog(boolean status, long time) {
		
		this.time = time;
		onUpdateSignedLog();
	}
	
	/**
	 * Works in epoch seconds: time is multiplied by 1000 for Calendar, and results are divided
	 * back. The range runs in local time from 00:00:00 on day 1 to 00:00:00 on the last day; for a
	 * time in March that is March 1 to March 31 at midnight. With nothing stored, the whole range
	 * is fetched; otherwise the fetch runs from the last stored entry's time, and is skipped when
	 * that time is at or past end_time.
	 */
	protected void onUpdateSignedLog(){
		
		Calendar NowTime = Calendar.getInstance();		
		// clear resets every field, and a whole-second time leaves milliseconds at 0, so the set
		// calls below give exact second values.
		NowTime.clear();
		NowTime.setTimeInMillis(time * 1000);
		int showYear = NowTime.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added here and subtracted again in the set calls.
		int showMonth = NowTime.get(Calendar.MONTH) + 1;
		
		int daysOfMonth = mDateLogic.getDaysOfMonth(showYear, showMonth);
		
		NowTime.set(showYear, showMonth - 1, 1, 0, 0, 0);
		long start_time = NowTime.getTimeInMillis() / 1000;
		
		NowTime.set(showYear, showMonth - 1, daysOfMonth, 0, 0, 0);
		long end_time = NowTime.getTimeInMillis() / 1000;
		
		// Queries with the team id, the signed-in user id and mLogic's user id over start_time to
		// end_time, filling mSignData; the redraw that follows shows stored marks before any
		// fetch.
		mApplication.getSQLiteHelper().queryLocSignTimeList(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), 
				mLogic.getUserId(), start_time, end_time, mSignData);
		notifyDataSetChanged();
		if(mSignData.getTimeListSize() == 0){
			mLogic.onGetTrackTimeListJson(start_time, end_time);
		}else{
			
			int sql_time = mSignData.getTimeListItem(mSignData.getTimeListSize() - 1);
			if(sql_time < end_time){
				mLogic.onGetTrackTimeListJson(sql_time, end_time);
			}
		}
	}

	private class ViewHolder {
		TextView special_text;
		RelativeLayout date_layout;
		ImageView sign_status_image;
	}
}
