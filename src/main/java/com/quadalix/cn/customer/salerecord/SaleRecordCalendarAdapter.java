/*
 * Draws the sale-record calendar grid. Cell data comes from the CalendarView passed in through
 * setCalendarView, which must be set before getCount or getView is called. The selected day is
 * highlighted only when the calendar shows the same year and month as the logic's date filter, and
 * a marker icon appears on days that hold records.
 */
package com.quadalix.cn.customer.salerecord;

import android.content.Context;
import android.graphics.Color;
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

class SaleRecordCalendarAdapter  extends CalendarAdapter{

	private LayoutInflater inflater;
	private CustomerSaleRecordLogic logic;
	private CalendarView mCalendarView;
	
	public SaleRecordCalendarAdapter(Context context, CustomerSaleRecordLogic logic) {
		super(context);
		this.logic = logic;
		inflater = LayoutInflater.from(context);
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
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.calendar_item_2, null);
			holder.special_text = (TextView) convertView.findViewById(R.id.special_text);
			holder.date_layout = (RelativeLayout) convertView.findViewById(R.id.date_layout);
			holder.sign_status_image = (ImageView) convertView.findViewById(R.id.sign_status_image);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.date_layout.getLayoutParams();
			// height is taken from the base adapter; the layout is set 2 pixels shorter.
			params.height = height - 2;
			holder.date_layout.setLayoutParams(params);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CalendarItem item = mCalendarView.getCalendarData().getCalendarsItem(position);
		holder.special_text.setText(item.getSpecialDay() + "");
		// Cells where isNowDate is false get grey text and no marker; no highlight check is made
		// for them.
		if (item.isNowDate()) {
			if (mCalendarView.getShowYear() == logic.getShowYear() && 
					mCalendarView.getShowMonth() == logic.getShowMonth()) {
				// The highlight is drawn only at the calendar's stored index, and only while the
				// shown month matches the filter month held by the logic.
				if (position == mCalendarView.getCalendarData().getCalendarIndex()) {
					holder.date_layout.setBackgroundResource(R.drawable.sign_date_bg);
					holder.special_text.setTextColor(Color.WHITE);
				}else {
					holder.date_layout.setBackgroundResource(0);
					holder.special_text.setTextColor(0xff333333);
				}
			}else {
				holder.date_layout.setBackgroundResource(0);
				holder.special_text.setTextColor(0xff333333);
			}
			// The marker shows when the logic's per-date count for this cell's time is above zero.
			if (logic.judgeIsHasData(item.getTime())) {
				holder.sign_status_image.setVisibility(View.VISIBLE);
			}else {
				holder.sign_status_image.setVisibility(View.GONE);
			}
		}else {
			holder.date_layout.setBackgroundResource(0);
			holder.special_text.setTextColor(0xffC3C3C3);
			holder.sign_status_image.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void setCalendarView(CalendarView mCalendarView) {
		this.mCalendarView = mCalendarView;
	}
	
	class ViewHolder{
		TextView special_text;
		RelativeLayout date_layout;
		ImageView sign_status_image;
	}

	@Override
	public void onUnprocessedSignedLog(boolean processed, long time) {
		
	}

}
