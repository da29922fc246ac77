/*
 * Holds the state behind the create-follow-record screen and sends the finished record to the
 * server. A CustomerProgressData item collects the customer id, location, label and content.
 * setCustomerId and setAddressInfo fill it as the user chooses, and submit completes it and
 * encodes it together with the shared image list. The bytes go to the TCP manager. A broadcast
 * receiver, registered from the activity's init and removed in onDestroy, handles the type 201
 * reply.
 */
package com.quadalix.cn.customer.followrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * 创建跟进记录
 */
class CreateFollowRecordLogic {

	private CreateFollowRecord follow;
	private TeamApplication ta;

	
	/**
	 * Shared by reference with the activity's uploader and adapter; its contents are encoded into
	 * the submitted record.
	 */
	private ArrayList<ImageUrlItem> imageUrls;

	private CustomerProgressJsonManager jsonManager;
	private TeamToast toast;

	private CustomerProgressData mItem;

	/**
	 * Kept as doubles so the map can reopen at the last picked point; both stay 0 until
	 * setAddressInfo runs.
	 */
	private double latitude;
	private double longitude;

	private MyReceiver receiver;
	
	public CreateFollowRecordLogic(CreateFollowRecord follow) {
		this.follow = follow;
		ta = (TeamApplication) follow.getApplication();

		imageUrls = new ArrayList<ImageUrlItem>();

		mItem = new CustomerProgressData();
		jsonManager = new CustomerProgressJsonManager(follow);
		toast = TeamToast.getToast(follow);
		int customerId = follow.getIntent().getIntExtra(CreateFollowRecord.Key_ctmId, 0);
		// Without a Key_ctmId extra this passes 0, the value judgeInput reads as no customer.
		setCustomerId(customerId);
	}
	
	public void registerReceiver(){
		
		receiver = new MyReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		
		follow.registerReceiver(receiver, filter);
	}
	
	public void unregisterReceiver(){
		
		follow.unregisterReceiver(receiver);
	}

	protected ArrayList<ImageUrlItem> getImageUrls() {
		return imageUrls;
	}

	/**
	 * Checks customer, then label, then content, and toasts only the first missing one. An empty
	 * label with empty text shows only the label message.
	 */
	protected boolean judgeInput(String lebel, String content) {
		boolean isOk = false;
		
		if(getCustomer_id() == 0){
			toast.showToast("请选择对应客户");
		}else if (lebel.length() == 0) {
			toast.showToast(R.string.crm_follow_type_lebel_no_selected_tips);
		} else if (content.length() == 0) {
			toast.showToast(R.string.crm_customer_create_follow_input_tips);
		}else{
			isOk = true;
		}
		
		return isOk;
	}

	protected void setAddressInfo(double longitude, double latitude,
			String address) {
		this.longitude = longitude;
		this.latitude = latitude;
		mItem.setProLocationStr(address);
		// Stored as strings by concatenation, because submit hands these string forms to the JSON
		// encoder.
		mItem.setProLongitude("" + longitude);
		mItem.setProLatitude("" + latitude);
	}

	protected double getLatitude() {
		return latitude;
	}

	protected double getLongitude() {
		return longitude;
	}

	protected void submit(String lebel, String content) {
		
		mItem.setProLebel(lebel);
		mItem.setProContent(content);

		byte[] data = jsonManager.getJsonCreateCustomerProgress(mItem.getCustomerId(), 
				0, lebel, content, mItem.getProLongitude(), mItem.getProLatitude(),
				mItem.getProLocationStr(), imageUrls, "", 0);

		// No outcome comes back here; the class learns it from the type 201 broadcast handled by
		// MyReceiver.
		ta.getTcpManager().onAddSendData(true, data);
	}

	public void showToast(int tips) {
		toast.showToast(tips);
	}
	
	/**
	 * Looks the id up in the application's customer data to show the name, and stores the id in
	 * mItem.
	 */
	public void setCustomerId(int customer_id){
		CustomerItem item = ta.getCustomerData().getCustomerMap(customer_id);
		mItem.setCustomerId(customer_id);
		follow.showCtmName(item.getCustomer_name());
	}
	
	public int getCustomer_id(){
		return mItem.getCustomerId();
	}

	private class MyReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("org.talbenor.data.JsonClient.Action".equals(action)) {
				int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
				switch (type) {

				// 创建跟进记录的返回
				case 201:
					
					// The dialog closes before the result is checked, so it goes away on success
					// and on failure alike.
					follow.cancelUploadDialog();
					
					// A missing result extra gives -1 and falls to the failure toast. -2 is shown
					// as a space limit, and any positive value counts as success.
					int res = intent.getIntExtra("org.talbenor.data.JsonClient.Result", -1);
		
					if (res == -2) {
						toast.showToast(R.string.team_space_limit);
					} else if (res > 0) {
						toast.showToast(R.string.submit_ok);
						follow.setResult(CreateFollowRecord.resultCode_create);
						follow.finish();
					} else {
						toast.showToast(R.string.submit_failed);
					}
					break;
				}
			}
		}
	}
}
