/*
 * Edits an existing repay plan in place: onCreate fills the form from the PlanItem extra, the date
 * picker and the repaid dialog write straight into that item, and saving copies amount and note
 * into it before queuing request 281. One PlanEditListener handles the clicks, the dialog
 * callbacks and the JsonClient reply broadcast. On a successful reply the whole plan is written to
 * SQLite and handed back to the caller; on a failed one the edited values stay in the item but are
 * not stored.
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
import org.talbenor.logic.TextLogic;

/**
 * 编辑回款计划: the date, money, note and repaid state of the plan handed in as "PlanItem". Sends
 * 281; on success stores the plan and answers 10087 with "PlanItem".
 */
public class PlanEditActivity extends MyActivity {

	private final double maxMoney = 99999999.99;

	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private TeamToast mToast;
	private DateLogic mDateLogic;
	/**
	 * A copy rebuilt from the Intent, so changes made here reach the caller only through the
	 * result extra.
	 */
	private PlanItem mPlanItem;

	private TextView plan_date_text, plan_status_text;
	private EditText money_edit, plan_note_edit;
	private ProgressDialog mProgressDialog;
	private DatePickerMenu mDatePickerMenu;
	private WhetherSelectedDialog mWhetherSelectedDialog;
	private PlanEditListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_edit);
		mApplication = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApplication);
		mToast = TeamToast.getToast(this);
		mDateLogic = new DateLogic(this);
		mPlanItem = getIntent().getParcelableExtra("PlanItem");

		((TextView) findViewById(R.id.plan_times_text)).setText(getString(R.string.con_repay_time, mPlanItem.getPlan_times()));
		plan_date_text = (TextView) findViewById(R.id.plan_date_text);
		plan_status_text = (TextView) findViewById(R.id.plan_status_text);
		money_edit = (EditText) findViewById(R.id.money_edit);
		plan_note_edit = (EditText) findViewById(R.id.plan_note_edit);
		listener = new PlanEditListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		plan_date_text.setOnClickListener(listener);
		plan_status_text.setOnClickListener(listener);
		mWhetherSelectedDialog = new WhetherSelectedDialog(this, listener, new String[] { "未回款", "已回款" });
		mDatePickerMenu = new DatePickerMenu(this, listener);
		mProgressDialog = new ProgressDialog(this, listener);
		// plan_time is in seconds while the formatter takes milliseconds, hence the * 1000.
		plan_date_text.setText(mDateLogic.getDate(mPlanItem.getPlan_time() * 1000, "yyyy.MM.dd"));
		plan_status_text.setText(mWhetherSelectedDialog.getWhetherStr(mPlanItem.getIs_repay()));
		money_edit.setText(TextLogic.getIntent().enCodeMoney(mPlanItem.getPlan_money()));
		plan_note_edit.setText(mPlanItem.getNote());
		// Paired with unregisterReceiver in onDestroy; onReceive keeps only type 281 of the shared
		// JsonClient action.
		registerReceiver(listener, new IntentFilter("org.talbenor.data.JsonClient.Action"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(listener);
		super.onDestroy();
	}

	private void onSave() {
		String text = money_edit.getText().toString().trim();
		String note = plan_note_edit.getText().toString().trim();
		double money;
		try {
			// -1 marks bad input here because 0 is an allowed plan amount: "0" passes the check
			// below, while "5.678" (length 5, point at 1, 4 > 3) and empty text give -1 and are
			// rejected.
			money = text.indexOf('.') >= 0 && text.length() - text.indexOf('.') > 3 ? -1 : Double.valueOf(text);
		} catch (NumberFormatException e) {
			money = -1;
		}
		if (money < 0 || money > maxMoney) {
			mToast.showToast(R.string.fee_input_error);
		} else if (note.length() > 200) {
			mToast.showToast(R.string.input_limit_tips);
		} else {
			// The item is changed before the reply arrives, so a failed save still leaves these
			// values in mPlanItem.
			mPlanItem.setPlan_money(money);
			mPlanItem.setNote(note);
			mProgressDialog.showDialog("", R.string.audir_processing_prompt);
			ContractItem con = mApplication.getCustomerData().getContractMap(mPlanItem.getCon_id());
			mApplication.getTcpManager().onAddSendData(true,
					mJsonManager.getUpdateRepayPlan(con.getCtm_id(), con.getBus_id(), mPlanItem));
		}
	}

	private void onRevUpdateRepayPlan(String json) {
		mProgressDialog.cancelDialog();
		// A result below 20000 is success; insertRepayPlan then writes the edited plan, including
		// any new date and repaid state.
		if (mJsonManager.getJsonResult(json) < 20000) {
			mApplication.getSQLiteHelper().insertRepayPlan(mApplication, mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(), mPlanItem);
			mToast.showToast(R.string.save_ok);
			Intent data = new Intent();
			data.putExtra("PlanItem", mPlanItem);
			// 10087 with the PlanItem extra carries the edited plan back to the opener.
			setResult(10087, data);
			finish();
		} else {
			mToast.showToast(R.string.save_failed);
		}
	}

	private class PlanEditListener extends BroadcastReceiver implements View.OnClickListener,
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
			case R.id.plan_date_text:
				mDatePickerMenu.onShowMenu("", mPlanItem.getPlan_time());
				break;
			case R.id.plan_status_text:
				mWhetherSelectedDialog.showDialog(R.string.plan_status_title, mPlanItem.getIs_repay());
				break;
			}
		}

		@Override
		public void onWhetherSelected(int whether) {
			// Stores the picked index, 0 for 未回款 and 1 for 已回款.
			mPlanItem.setIs_repay(whether);
			plan_status_text.setText(mWhetherSelectedDialog.getWhetherStr(whether));
		}

		@Override
		public void onDate(String tag, int year, int month, int day) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day, 0, 0, 0);
			// Local midnight of the picked day, with the leftover milliseconds removed by the
			// integer division, stored in seconds.
			mPlanItem.setPlan_time(calendar.getTimeInMillis() / 1000);
			plan_date_text.setText(mDateLogic.getDate(mPlanItem.getPlan_time() * 1000, "yyyy.MM.dd"));
			mDatePickerMenu.dismissMenu();
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0) == 281) {
				onRevUpdateRepayPlan(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
			}
		}
	}
}
