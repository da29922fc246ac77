/*
 * Sends a new sale record and completes it when the server answers. submitRecord checks both
 * texts, stores them in mData, shows a progress dialog and hands the encoded bytes to the
 * application's TCP manager. The answer arrives later as a broadcast that MyReceiver picks up. On
 * success the receiver fills the remaining fields of the same mData and saves it through the
 * application's SQLite helper. It then returns the new log id to the calling screen and finishes
 * that screen.
 */
package com.quadalix.cn.customer.salerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quadalix.R;
import com.quadalix.dialog.RoundProgressDialog;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class CreateSaleRecordLogic {

	private CreateSaleRecord record;
	private TeamApplication ta;
	private SaleRecordJsonManager jsonManager;
	private TeamToast toast;
	private MyReceiver receiver;
	
	private RoundProgressDialog mProgressDialog;
	
	private SaleRecordData mData;
	
	public CreateSaleRecordLogic(CreateSaleRecord record) {
		this.record = record;
		ta = (TeamApplication)record.getApplication();
		toast = TeamToast.getToast(record);
		jsonManager = new SaleRecordJsonManager(record);
		
		// Cancel only dismisses the dialog; an answer that arrives later is still handled by the
		// receiver.
		mProgressDialog = new RoundProgressDialog(record, new RoundProgressDialog.CancelListener() {
			
			@Override
			public void onCancel(String tag) {
				mProgressDialog.cancelDialog();
			}
		});
		
		mData = new SaleRecordData();
	}
	
	public void registerReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		record.registerReceiver(receiver, filter);
	}
	
	public void unregisterReceiver(){
		record.unregisterReceiver(receiver);
	}
	
	public void submitRecord(String content1, String content2) {
		// If either text is empty, a tip is shown and nothing is sent.
		if(TextUtils.isEmpty(content1) || TextUtils.isEmpty(content2)) {
			toast.showToast(R.string.create_salerecord_no_tips);
			return;
		}
		
		mData.setContent1(content1);
		mData.setContent2(content2);
		
		mProgressDialog.onShowDialog(record.getString(R.string.submit_text_doing));
		byte[] data = jsonManager.getJsonCreateSaleRecord(content1, content2);
		ta.getTcpManager().onAddSendData(true, data);
	}
	
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast with this action and type 333 is treated as the answer to the
			// pending submit; other types are ignored.
			if (intent.getAction().equals("org.talbenor.data.JsonClient.Action")) {
				String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
				int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
				switch(type) {
				case 333:
					mProgressDialog.cancelDialog();
					// The parse result is a status or an id. -1 and -2 each show their own tip and
					// keep the screen open, and any other value is taken as the new log id.
					int ret = jsonManager.parseJsonCreateSaleRecord(json);
					if(ret == -1) {
						toast.showToast(R.string.create_ret_no);
					} else if(ret == -2) {
						toast.showToast(R.string.team_space_limit);
					} else {
						int log_id = ret;
						mData.setLog_id(log_id);
						
						mData.setCreateTime(ta.getCurrSystermTime());
						
						// start of the creation day, in seconds
						Calendar calendar = Calendar.getInstance();
						// The stored time is in seconds. Setting hour, minute and second to zero
						// gives local midnight of the same day, so a record made at 14:30:15 gets
						// a date value 52215 seconds below its create time.
						calendar.setTimeInMillis(mData.getCreateTime() * 1000L);
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						calendar.set(year, month, day, 0, 0, 0);
						mData.setCreateTimeDate((int)(calendar.getTimeInMillis() / 1000L));
						
						mData.setCreator_Id(ta.getUserInfo().getUserId());
						mData.setCreator_Name(ta.getUserInfo().getNick_name());
						
						ta.getSQLiteHelper().insertSaleRecord(record,
								ta.getUserInfo().getTeamId(),
								ta.getUserInfo().getUserId(),
								mData);
						
						toast.showToast(R.string.create_ret_ok);
						Intent intent2 = new Intent();
						intent2.putExtra(CreateSaleRecord.key_logId, log_id);
						record.setResult(CreateSaleRecord.result_code, intent2);
						record.finish();
					}
					break;
				}
			}
		}
		
	}
}
