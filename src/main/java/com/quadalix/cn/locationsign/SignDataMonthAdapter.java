/*
 * Lists per-bucket counts for month and year modes. Row 0 is the chart header, row 1 a column
 * title, and each later row one entry of the fragment's times array. Labels switch on the
 * fragment's dateType: 1 means days of a month, and any other value is shown as months of a year.
 * Counts come from the activity's sign data, keyed by the bucket's start time.
 */
package com.quadalix.cn.locationsign;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.view.CustomChartView2;

public class SignDataMonthAdapter extends BaseAdapter {

	private SignDataFragment mSignData;
	private LocSignActivity mLocSign;

	public SignDataMonthAdapter(SignDataFragment mSignData) {
		this.mSignData = mSignData;
		this.mLocSign = (LocSignActivity) mSignData.getActivity();
	}

	@Override
	public int getCount() {
		// Two header rows plus one per bucket: a 31-day month gives 33 rows and a year gives 14.
		return mSignData.getTimes().length+2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;

		if(position == 0){
			type = 0;
		}else if(position == 1){
			type = 1;
		}else{
			type = 2;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Three types keep each recycled view matched to its layout and holder fields.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null){
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
				case 0:
					convertView = View.inflate(mLocSign, R.layout.list_sign_target_item, null);
					holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
					holder.chartView = (CustomChartView2) convertView.findViewById(R.id.chartView);
					break;
				case 1:
					convertView = View.inflate(mLocSign, R.layout.list_sign_month_title_item, null);
					holder.sign_date_title_text = (TextView) convertView.findViewById(R.id.sign_date_title_text);
					break;
				default:
					convertView = View.inflate(mLocSign, R.layout.list_sign_data_month_item, null);
					holder.sign_date_text = (TextView) convertView.findViewById(R.id.sign_date_text);
					holder.sign_size_text = (TextView) convertView.findViewById(R.id.sign_size_text);
					break;
			}

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
			case 0:
				onShowChartView(holder);
				break;
			case 1:
				// Only the title text changes with the mode; the layout is shared.
				if(mSignData.getDateType() == 1){
					holder.sign_date_title_text.setText("日期");
				}else{
					holder.sign_date_title_text.setText("月份");
				}
				break;
			default:
				onShowDataItem(holder,position-2);
				break;
		}
		return convertView;
	}

	private void onShowChartView(ViewHolder holder){
		if(mSignData.getDateType() == 1){
			// Month mode names both year and month; other modes name only the year.
			holder.date_text.setText(mLocSign.getShowYear()+"年"+mLocSign.getShowMonth()+"月");
		}else{
			holder.date_text.setText(mLocSign.getShowYear()+"年");
		}

		holder.chartView.initData(mSignData.getxValues(), mSignData.getxText());
	}

	private void onShowDataItem(ViewHolder holder,int position){
		if(mSignData.getDateType() == 1){
			// Index 0 is day 1 (or month 1); the count is read live from the sign data instead of
			// from xValues.
			holder.sign_date_text.setText(mLocSign.getShowMonth()+"月"+(position+1)+"日");
			holder.sign_size_text.setText(""+mLocSign.getSignData().getSizeMap(mSignData.getTimes()[position]));
		}else{
			holder.sign_date_text.setText((position+1)+"月");
			holder.sign_size_text.setText(""+mLocSign.getSignData().getSizeMap(mSignData.getTimes()[position]));
		}
	}


	private class ViewHolder {
		private TextView sign_date_text,sign_size_text,sign_date_title_text,date_text;
		private CustomChartView2 chartView;
	}

}
