/*
 * Builds a new repayment for one plan, lets the user pick its date, invoice state and pay type,
 * then sends it and waits for the reply broadcast. onCreate seeds a RepayItem with the plan's
 * contract and plan ids; the date picker, the invoice dialog and RepayTypeActivity's result each
 * write one field of it and its label. Saving checks the date and amount, fills in money and note,
 * and queues request 275. One CreateRepayListener handles the clicks and dialog callbacks and also
 * receives the JsonClient broadcast, whose reply updates SQLite and returns the item to the
 * caller.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.WhetherSelectedDialog;
import com.quadalix.menu.DatePickerMenu;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

/**
 * 新建回款: a repayment of the plan handed in as "PlanItem", on RepayEditActivity's form (without
 * delete). Sends 275; on success stores the repayment, adds it to the plan's repaid total and
 * answers 10088 with "RepayItem".
 */
public class CreateRepayActivity extends MyActivity {

	/**
	 * Inclusive upper bound for an amount, checked in onSave.
	 */
	private final double maxMoney = 99999999.99;

	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private TeamToast mToast;
	private DateLogic mDateLogic;
	private RepayItem mRepayItem;
	/**
	 * Labels from R.array.pay_type, indexed by pay_type - 1.
	 */
	private String[] PayTypes;

	private TextView repay_date_text, repay_status_text, pay_type_text;
	private EditText money_edit, repay_note_edit;
	private ProgressDialog mProgressDialog;
	private DatePickerMenu mDatePickerMenu;
	private WhetherSelectedDialog mWhetherSelectedDialog;
	private CreateRepayListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_edit);
		mApplication = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApplication);
		mToast = TeamToast.getToast(this);
		mDateLogic = new DateLogic(this);
		PayTypes = getResources().getStringArray(R.array.pay_type);
		PlanItem plan = getIntent().getParcelableExtra("PlanItem");
		mRepayItem = new RepayItem();
		mRepayItem.setCon_id(plan.getCon_id());
		mRepayItem.setPlan_id(plan.getPlan_id());

		((TextView) findViewById(R.id.title_text)).setText(R.string.con_create_repay_log);
		((TextView) findViewById(R.id.plan_times_text)).setText(getString(R.string.con_repay_time, plan.getPlan_times()));
		repay_date_text = (TextView) findViewById(R.id.repay_date_text);
		repay_status_text = (TextView) findViewById(R.id.repay_status_text);
		pay_type_text = (TextView) findViewById(R.id.pay_type_text);
		money_edit = (EditText) findViewById(R.id.money_edit);
		repay_note_edit = (EditText) findViewById(R.id.repay_note_edit);
		findViewById(R.id.delete_text).setVisibility(View.GONE);
		listener = new CreateRepayListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		repay_date_text.setOnClickListener(listener);
		repay_status_text.setOnClickListener(listener);
		pay_type_text.setOnClickListener(listener);
		mWhetherSelectedDialog = new WhetherSelectedDialog(this, listener, new String[] { "未开票", "已开票" });
		mDatePickerMenu = new DatePickerMenu(this, listener);
		mProgressDialog = new ProgressDialog(this, listener);
		repay_status_text.setText(mWhetherSelectedDialog.getWhetherStr(mRepayItem.getIs_open_invoice()));
		// A new RepayItem has pay_type 1, so the first label shows until the user picks another.
		pay_type_text.setText(PayTypes[mRepayItem.getPay_type() - 1]);
		// Paired with unregisterReceiver in onDestroy; the filter takes every JsonClient reply and
		// onReceive keeps only type 275.
		registerReceiver(listener, new IntentFilter("org.talbenor.data.JsonClient.Action"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(listener);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10083 && data != null) {
			// Clamps the returned 0-based index into the label range, with 0 when the extra is
			// missing: with four labels an index of 7 becomes 3 and is stored as pay_type 4.
			int index = Math.max(0, Math.min(PayTypes.length - 1, data.getIntExtra("status_type", 0)));
			mRepayItem.setPay_type(index + 1);
			pay_type_text.setText(PayTypes[index]);
		}
	}

	private void onSave() {
		String text = money_edit.getText().toString().trim();
		double money;
		try {
			// More than two digits after the point gives 0, which the amount check below rejects:
			// "12.345" has its point at 2 and length 6, so 6 - 2 = 4 > 3, while "12.34" gives 3
			// and is parsed. Empty or non-numeric text throws and also ends as 0.
			money = text.indexOf('.') >= 0 && text.length() - text.indexOf('.') > 3 ? 0 : Double.valueOf(text);
		} catch (NumberFormatException e) {
			money = 0;
		}
		// A repay_time of 0 means no date has been picked yet, since a new item starts without
		// one.
		if (mRepayItem.getRepay_time() == 0) {
			mToast.showToast(R.string.repay_date_failure);
		} else if (money <= 0 || money > maxMoney) {
			mToast.showToast(R.string.fee_input_error);
		} else {
			mRepayItem.setRepay_money(money);
			mRepayItem.setRepay_note(repay_note_edit.getText().toString().trim());
			mProgressDialog.showDialog("", R.string.audir_processing_prompt);
			// The contract's customer and business ids come from the in-memory customer data and
			// go into the request alongside the repayment.
			ContractItem con = mApplication.getCustomerData().getContractMap(mRepayItem.getCon_id());
			mApplication.getTcpManager().onAddSendData(true,
					mJsonManager.getCreateRepayLog(con.getCtm_id(), con.getBus_id(), mRepayItem));
		}
	}

	/**
	 * Runs for every type-275 broadcast; a result code below 20000 counts as success.
	 */
	private void onRevCreateRepayLog(String json) {
		mProgressDialog.cancelDialog();
		if (mJsonManager.getJsonResult(json) < 20000) {
			int teamId = mApplication.getUserInfo().getTeamId();
			int userId = mApplication.getUserInfo().getUserId();
			// The server's new id is set before the SQLite insert, so the stored row and the
			// returned item both carry it.
			mRepayItem.setRepay_id(mJsonManager.getRepayId(json));
			mApplication.getSQLiteHelper().insertRepayLog(mApplication, teamId, userId, mRepayItem);
			// Reads the plan back from SQLite and adds this amount to its repaid total, e.g.
			// 300.00 already repaid plus 200.00 stores 500.00.
			PlanItem item = mApplication.getSQLiteHelper().queryRepayPlanItem(mApplication, teamId, userId,
					mRepayItem.getCon_id(), mRepayItem.getPlan_id());
			item.setBack_money(item.getBack_money() + mRepayItem.getRepay_money());
			mApplication.getSQLiteHelper().updateRepayPlanMoney(mApplication, teamId, userId, item);
			mToast.showToast(R.string.save_ok);
			Intent data = new Intent();
			data.putExtra("RepayItem", mRepayItem);
			// 10088 with the RepayItem extra tells the opening screen that a repayment was
			// created.
			setResult(10088, data);
			finish();
		} else {
			mToast.showToast(R.string.save_failed);
		}
	}

	private class CreateRepayListener extends BroadcastReceiver implements View.OnClickListener,
			WhetherSelectedDialog.OnWhetherSelectedListener, DatePickerMenu.OnDateTimeListener,
			ProgressDialog.CancelListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.save_text:
				onSave();
				break;
			case R.id.repay_date_text:
				// Opens the picker at the current repay_time, which is 0 before a date is chosen.
				mDatePickerMenu.onShowMenu("", mRepayItem.getRepay_time());
				break;
			case R.id.repay_status_text:
				mWhetherSelectedDialog.showDialog(R.string.repay_status_title, mRepayItem.getIs_open_invoice());
				break;
			case R.id.pay_type_text:
				Intent intent = new Intent(CreateRepayActivity.this, RepayTypeActivity.class);
				intent.putExtra("status_type", mRepayItem.getPay_type() - 1);
				intent.putExtra("SelectData", PayTypes);
				intent.putExtra("title", "选择支付方式");
				// RepayTypeActivity answers 10083, handled in onActivityResult, which does not
				// check this request code.
				startActivityForResult(intent, 1);
				break;
			}
		}

		@Override
		public void onWhetherSelected(int whether) {
			mRepayItem.setIs_open_invoice(whether);
			repay_status_text.setText(mWhetherSelectedDialog.getWhetherStr(whether));
		}

		@Override
		public void onDate(String tag, int year, int month, int day) {
			Calendar calendar = Calendar.getInstance();
			// set() leaves the milliseconds field as it was, so the value is local midnight plus
			// up to 999 ms; the integer division by 1000 drops them and stores whole seconds.
			calendar.set(year, month, day, 0, 0, 0);
			mRepayItem.setRepay_time(calendar.getTimeInMillis() / 1000);
			repay_date_text.setText(mDateLogic.getDate(mRepayItem.getRepay_time() * 1000, "yyyy.MM.dd"));
			mDatePickerMenu.dismissMenu();
		}

		@Override
		public void onCancel(String tag) {
			// Only hides the dialog; a reply that still arrives is handled by onReceive as usual.
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0) == 275) {
				onRevCreateRepayLog(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
			}
		}
	}
}
