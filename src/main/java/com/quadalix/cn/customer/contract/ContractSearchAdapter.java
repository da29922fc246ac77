/*
 * A list adapter that draws contract search results. The row count and each row's contract id come
 * from the search list in mLogic's contract data. Each id is resolved to a ContractItem through
 * the application's customer data. The row then shows its name, the owning customer's name, a
 * status label, the formatted total, a time string and an unread marker. getItem and getItemId
 * return fixed placeholders, so callers must map positions through the search list themselves.
 */
package com.quadalix.cn.customer.contract;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.report.ReportDateLogic;

import java.text.DecimalFormat;
import java.text.Format;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

public class ContractSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ContractLogic mLogic;
	private TeamApplication mApplication;
	private DateLogic mDateLogic;
	private Format mFormat;
		
	public ContractSearchAdapter(ContractActivity mContract,
			ContractLogic mLogic) {
		super();
		this.mLogic = mLogic;
		inflater = LayoutInflater.from(mContract);
		this.mApplication = (TeamApplication) mContract.getApplication();
		this.mDateLogic = new DateLogic(mContract);
		// Formats amounts with grouping and two decimals, so 1234.5 shows as "1,234.50".
		mFormat = new DecimalFormat("#,##0.00");
	}

	@Override
	public int getCount() {
		return mLogic.getContractData().getSearchListSize();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up views only for a new row and caches them in a holder on the tag. A
		// recycled row reuses its holder instead of searching the views again.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_contract_item, null);
			holder.item_name_text = (TextView) view
					.findViewById(R.id.item_name_text);
			holder.item_crm_text = (TextView) view
					.findViewById(R.id.item_crm_text);
			holder.item_money_text = (TextView) view
					.findViewById(R.id.item_money_text);
			holder.item_status_text = (TextView) view
					.findViewById(R.id.item_status_text);
			holder.item_new_flag = (ImageView) view
					.findViewById(R.id.item_new_flag);
			holder.item_time_text = (TextView) view
					.findViewById(R.id.item_time_text);
			holder.item_margin_line = (ImageView) view
					.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) view
					.findViewById(R.id.item_bottom_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Only the last row shows the bottom line instead of the margin line. Both branches set
		// both lines, because a recycled view may carry the other state.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		
		int con_id = mLogic.getContractData().getSearchListItem(position);
		ContractItem item = mApplication.getCustomerData().getContractMap(con_id);
		
		holder.item_name_text.setText(item.getCon_name());
		holder.item_crm_text.setText(mApplication.getCustomerData().getCustomerMap(item.getCtm_id()).getCustomer_name());
		// Clamps the status before it is shifted by one into the label array. For example, status
		// -1 gives index 0, status 2 gives index 3, and status 7 becomes 4, giving index 5. So
		// getStatusSrcArr must hold at least six entries.
		int status = item.getCon_status() + 1 < 0 ? 0 : (item.getCon_status() > 4 ? 4
				: item.getCon_status());
		holder.item_status_text.setText(mLogic.getStatusSrcArr()[status + 1]);
		holder.item_money_text.setText(mFormat.format(item.getTotal_money()));
		showTime(item, holder.item_time_text);
		// INVISIBLE, not GONE, keeps the flag's space so row layout stays the same whether or not
		// the contract is unread.
		if (item.getUnread() > 0) {
			holder.item_new_flag.setVisibility(View.VISIBLE);
		} else {
			holder.item_new_flag.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	/**
	 * Builds the time text from the contract's update time and the application's current system
	 * time.
	 */
	private void showTime(ContractItem item, TextView timeTv) {
		String timeStr = ReportDateLogic.getDailyTimeStr(mApplication,
				mDateLogic, item.getUpdate_time(),
				mApplication.getCurrSystermTime());
		timeTv.setText(timeStr);
	}
	
	class ViewHolder {
		private TextView item_name_text;
		private TextView item_crm_text;
		private TextView item_money_text;
		private TextView item_status_text;
		private ImageView item_new_flag;
		private TextView item_time_text;
		private ImageView item_margin_line;
		private ImageView item_bottom_line;
	}
}
