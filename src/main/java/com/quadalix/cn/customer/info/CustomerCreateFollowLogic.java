/*
 * Holds the follow-up record being created and turns the screen's input into a create request,
 * then into a local record. The constructor seeds the record from the intent's customer_id and
 * business_id, and setAddressInfo fills in the location. submit sends the packet through the TCP
 * manager. submitRet handles the server's answer: on success it fills in creator and time fields,
 * returns the new id to the calling screen, and writes the record and the update times to the
 * local database. imageUrls is filled by the screen's picture uploader.
 */
package com.quadalix.cn.customer.info;

import android.content.Intent;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.pic.PicJsonManager;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class CustomerCreateFollowLogic {

	private ArrayList<ImageUrlItem> imageUrls ;

	private CustomerProgressData mItem ;

	private CustomerProgressJsonManager jsonManager ;

	private TeamApplication ta ;

	private TeamToast toast ;

	private double latitude ;
	private double longitude ;

	private CustomerCreateFollow follow ;

	public CustomerCreateFollowLogic(CustomerCreateFollow follow){
		this.follow = follow ;
		this.imageUrls = new ArrayList<ImageUrlItem>() ;
		this.mItem = new CustomerProgressData();
		this.jsonManager = new CustomerProgressJsonManager(follow);
		this.ta = (TeamApplication) follow.getApplication() ;
		int customerId = follow.getIntent().getIntExtra("customer_id", 0);
		int businessId = follow.getIntent().getIntExtra("business_id", 0);
		mItem.setCustomerId(customerId);
		mItem.setProBusinessId(businessId);
		toast = TeamToast.getToast(follow);

		// The business name is looked up only for a nonzero business id, and the map result is
		// used directly.
		if(businessId != 0){
			BusinessItem item = ta.getCustomerData().getBusinessMap(businessId);
			mItem.setProBusinessName(item.getBusiness_name());
		}

		mItem.setIsRead(1);
		mItem.setIsGetDetail(1);
	}

	protected ArrayList<ImageUrlItem> getImageUrls(){
		return imageUrls;
	}

	/**
	 * The label is checked first, so when both are empty only the label tip shows.
	 */
	protected boolean judgeInput(String lebel, String content){
		boolean b = false;
		if(lebel.length() == 0){
			toast.showToast(R.string.crm_follow_type_lebel_no_selected_tips);
		}else if(content.length() == 0){
			toast.showToast(R.string.crm_customer_create_follow_input_tips);
		}else{
			b = true;
		}
		return b;
	}

	/**
	 * Coordinates are kept as doubles for reopening the map picker and stored on the record as
	 * strings, for example 31.5 becomes "31.5". Until a location is chosen, the picker gets 0.0
	 * for both.
	 */
	protected void setAddressInfo(double longitude, double latitude, String address){
		this.longitude = longitude;
		this.latitude = latitude;
		mItem.setProLocationStr(address);
		mItem.setProLongitude(longitude + "");
		mItem.setProLatitude(latitude + "");
	}

	protected double getLatitude() {
		return latitude;
	}

	protected double getLongitude() {
		return longitude;
	}

	protected void submit(String lebel, String content){
		mItem.setProLebel(lebel);
		mItem.setProContent(content);
		byte[] data = jsonManager.getJsonCreateCustomerProgress(mItem.getCustomerId(), 
				mItem.getProBusinessId(), lebel, content, mItem.getProLongitude(), 
				mItem.getProLatitude(), mItem.getProLocationStr(), 
				imageUrls, "", 0);
		ta.getTcpManager().onAddSendData(true, data);
	}

	protected void submitRet(int ret){

		// -2 means the space limit was reached and a positive value is the new record id; 0 and
		// any other negative value count as failure.
		if(ret == -2) {
			toast.showToast(R.string.team_space_limit);
		}else if(ret > 0){
			mItem.setProId(ret);
			mItem.setIsRead(1);
			mItem.setIsGetDetail(1);
			mItem.setProCreateTime(ta.getCurrSystermTime());
			mItem.setProUpdateTime(mItem.getProCreateTime());
			mItem.setProImgUrls(imageUrls);
			mItem.setProPicJson(new PicJsonManager().getPicUrlJson(imageUrls));
			mItem.setProSubmitterId(ta.getUserInfo().getUserId());
			mItem.setProSubmitterName(ta.getUserInfo().getNick_name());
			mItem.setProSubmitterHead(ta.getUserInfo().getHead_pic_url());

			toast.showToast(R.string.submit_ok);

			Intent intent=new Intent();
			intent.putExtra("progress_Id", ret);

			// finish only schedules closing the screen, so the remaining updates below still run
			// in this call.
			follow.setResult(10021, intent);	
			follow.finish();

			new CustomerProgressJsonManager(follow).getJsonGetProgressIDList(mItem.getCustomerId(), mItem.getProBusinessId());
			CustomerItem item = ta.getCustomerData().getCustomerMap(mItem.getCustomerId());
			// The customer, and the business if there is one, get the same current time as their
			// update time before being saved.
			item.setUpdate_time(ta.getCurrSystermTime());

			ta.getSQLiteHelper().insertCustomerProgress(follow, mItem.getProSubmitterId(), 
					ta.getUserInfo().getTeamId(), mItem);

			int business_id = mItem.getProBusinessId();
			if(business_id != 0){
				BusinessItem bItem = ta.getCustomerData().getBusinessMap(business_id);
				bItem.setUpdate_time(item.getUpdate_time());
				ta.getSQLiteHelper().updateBusinessInfo(follow, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), bItem);
			}
		}else{
			toast.showToast(R.string.submit_failed);
		}
	}
}
