/*
 * Hosts the sign-record list and builds chart data in three modes kept in dateType. Mode 0 counts
 * the selected day's records per hour, 1 counts per day of the shown month and 2 counts per month
 * of the shown year. SignDataAdapter (day) and SignDataMonthAdapter (month and year) read the
 * shared times, xValues and xText arrays through getters. So the arrays must be rebuilt before the
 * matching adapter is set or notified. The fragment also owns the AudioMedia player that the
 * adapters start and stop.
 */
package com.quadalix.cn.locationsign;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadalix.R;
import com.quadalix.cn.news.AudioMedia;

import java.util.Calendar;

import org.talbenor.logic.DateLogic;

public class SignDataFragment extends Fragment {

	/**
	 * Start of each bucket in epoch seconds, used as keys for getSizeMap; empty in day mode.
	 */
	private long[] times;
	private int[] xValues;
	private String[] xText;

	private View mView;
	private ListView data_list;
	private SignDataAdapter mAdapter;
	private LocSignActivity mActivity;
	private SignDataMonthAdapter mDataMonthAdapter;
	private DateLogic mDateLogic;
	private AudioMedia mAudioMedia;

	private int dateType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_location_sign_data, container, false);
		init();
		return mView;
	}

	@Override
	public void onDestroy() {
		// Releases the player before the fragment itself is torn down.
		mAudioMedia.onDestroy();
		super.onDestroy();
	}

	private void init(){
		mActivity = (LocSignActivity) this.getActivity();
		mDateLogic = new DateLogic(mActivity);
		this.times = new long[0];
		// 24 hourly slots, labelled from 01:00 at index 0 to 24:00 at index 23.
		this.xValues = new int[24];
		this.xText = new String[24];

		for(int i = 0;i < xText.length;i++){
			int hour = i+1;
			xText[i] = hour < 10 ? "0"+hour+":00" : hour+":00";
		}

		data_list = (ListView) mView.findViewById(R.id.data_list);
		// A transparent selector hides the press highlight on rows.
		data_list.setSelector(new ColorDrawable(0x00000000));
		mAdapter = new SignDataAdapter(this, data_list);
		mDataMonthAdapter = new SignDataMonthAdapter(this);
		data_list.setAdapter(mAdapter);

		mAudioMedia = new AudioMedia(mActivity, data_list, null);
	}

	protected void onGotMap(){
		mActivity.onGotMap();
	}

	protected void startPlayAudio(String url,int position){
		mAudioMedia.startPlayer(url, position);
	}

	protected void stopPlayer(){
		mAudioMedia.stopPlayer();
	}

	protected void onSetTrackCount(int type) {
		dateType = type;
		if(type == 0){
			data_list.setAdapter(mAdapter);

			xValues = new int[24];
			xText = new String[24];

			for(int i = 0;i < xText.length;i++){
				int hour = i+1;
				xText[i] = hour < 10 ? "0"+hour+":00" : hour+":00";
			}

			onSetDayCount();
		}else if(type == 1){
			// The arrays are rebuilt before setAdapter, so the month adapter's first getCount sees
			// the new day count.
			onSetMonthCount();
			data_list.setAdapter(mDataMonthAdapter);
		}else{
			this.times = new long[12];
			this.xValues = new int[12];
			this.xText = new String[12];

			Calendar calendar = Calendar.getInstance();
			for(int i = 0;i < times.length;i++){
				// Calendar months are zero-based, so i = 0 is January; set() leaves milliseconds
				// untouched, and the division by 1000 drops them.
				calendar.set(mActivity.getShowYear(), i, 1, 0, 0, 0);
				this.times[i] = calendar.getTimeInMillis()/1000;
				this.xValues[i] = mActivity.getSignData().getSizeMap(this.times[i]);
				this.xText[i] = (i+1)+"月";
			}

			data_list.setAdapter(mDataMonthAdapter);

		}

	}

	private void onSetDayCount(){
		this.xValues = new int[24];

		Calendar calendar = Calendar.getInstance();
		for(int i=0;i < mActivity.getSignData().getLocSignListSize();i++){
			int sign_log_id = mActivity.getSignData().getLocSignListItem(i);
			LocSignItem item = mActivity.getSignData().getLocSignMap(sign_log_id);
			calendar.setTimeInMillis(item.getSignTime()*1000l);
			// HOUR_OF_DAY runs from 0 to 23, so each record lands in one of the 24 slots; a record
			// at 09:30 increments xValues[9].
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			this.xValues[hour]++;
		}
	}

	private void onSetMonthCount(){
		Calendar calendar = Calendar.getInstance();

		int num = mDateLogic.getDaysOfMonth(mActivity.getShowYear(), mActivity.getShowMonth());
		this.times = new long[num];
		this.xValues = new int[num];
		this.xText = new String[num];

		for(int i = 0;i < times.length;i++){
			// The shown month is 1-based, hence the -1; for a 30-day month this fills days 1 to 30
			// at local midnight.
			calendar.set(mActivity.getShowYear(), mActivity.getShowMonth()-1, i+1, 0, 0, 0);
			this.times[i] = calendar.getTimeInMillis()/1000;
			this.xValues[i] = mActivity.getSignData().getSizeMap(this.times[i]);
			this.xText[i] = (i+1)+"日";
		}
	}

	private void onSetYearCount(){
		// Reuses the month starts built by onSetTrackCount(2) and only refreshes their counts.
		for(int i = 0;i < times.length;i++){
			this.xValues[i] = mActivity.getSignData().getSizeMap(this.times[i]);
		}
	}

	protected void onNotifyDataSetChanged() {
		// Before onCreateView there are no views or adapters, so the call does nothing.
		if (mView != null){
			if(dateType == 0){
				onSetDayCount();
				mAdapter.notifyDataSetChanged();
			}else if(dateType == 1){
				onSetMonthCount();
				mDataMonthAdapter.notifyDataSetChanged();
			}else if(dateType == 2){
				onSetYearCount();
				mDataMonthAdapter.notifyDataSetChanged();
			}

		}
	}

	protected long[] getTimes() {
		return times;
	}

	protected int[] getxValues() {
		return xValues;
	}

	protected String[] getxText() {
		return xText;
	}

	protected int getDateType() {
		return dateType;
	}
}
