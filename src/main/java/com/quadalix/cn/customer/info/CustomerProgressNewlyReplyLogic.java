package com.quadalix.cn.customer.info;

import android.content.Intent;

import com.quadalix.cn.customer.CustomerData;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.infodata.CustomerProgressNewlyManager;
import com.quadalix.cn.report.ReportReplyItem;

import org.talbenor.data.TeamApplication;

/**
 * Logic for the newly-reply list. It resolves a customer or clue, loads replies and clears unread
 * counts when the screen opens.
 */
class CustomerProgressNewlyReplyLogic {
	
	private CustomerProgressNewlyManager manager;
	private CustomerProgressNewlyReply reply;
	private TeamApplication ta;
	private int customerId;
	private int businessId;
	private int is_clue;
	
	protected CustomerProgressNewlyReplyLogic(CustomerProgressNewlyReply reply) {
		this.reply = reply;
		ta = (TeamApplication) reply.getApplication();
		customerId = reply.getIntent().getIntExtra(CustomerProgressNewlyReply.CUSTOMER_ID_STRING, 0);
		businessId = reply.getIntent().getIntExtra(CustomerProgressNewlyReply.BUSINESS_ID_STRING, 0);
		// Without a customer ID the screen works on a clue. is_clue becomes 1 and the clue ID
		// takes the customerId slot for every later query and for the opened detail screen.
		if(customerId == 0){
			is_clue = 1;
			int clue_id = reply.getIntent().getIntExtra(CustomerProgressNewlyReply.CLUE_ID_STRING, 0);
			customerId = clue_id;
		}
		manager = new CustomerProgressNewlyManager();
		// The first page is loaded with isRead 0.
		getLocalReplyData(0);
		// Fills the cached count now, because the activity reads it right after construction.
		getEarlyRecordNum();
		this.updateReplyStatus();
	}
	
	private void updateReplyStatus(){
		
		int userId = ta.getUserInfo().getUserId();
		int teamId = ta.getUserInfo().getTeamId();
		ta.getSQLiteHelper().updateCustomerProgressReplyNewlyStatusByCustomerId(reply, userId, teamId, customerId, businessId);
		
		CustomerData cData = ta.getCustomerData();
		// For a whole customer (businessId 0), the customer and all of its businesses drop to 0.
		// Otherwise only that business drops to 0 and its count is taken off the customer.
		if(businessId == 0){
			int cNum = cData.getCustomerMap(customerId).getUnread();
			cData.getCustomerMap(customerId).setUnread(0);
			ta.getSQLiteHelper().updateCustomerUnReadNum(reply, teamId, userId, customerId, 0);
			CustomerItem item = cData.getCustomerMap(customerId);
			for(int i = 0; i < item.getBusinessListSize(); i++){
				int bId = item.getBusinessListItem(i);
				cData.getBusinessMap(bId).setUnread(0);
				ta.getSQLiteHelper().updateBusinessUnReadNum(reply, teamId, userId, bId, 0);
			}
			// Both user totals drop by the customer's count, floored at 0, e.g. a total of 3 with
			// 5 cleared gives 0.
			int cNum2 = ta.getUserInfo().getUnread_ctm_count();
			cNum2 -= cNum;
			if(cNum2 <= 0)
				cNum2 = 0;
			ta.getUserInfo().setUnread_ctm_count(cNum2);
			
			int bNum2 = ta.getUserInfo().getUnread_bus_count();
			bNum2 -= cNum;
			if(bNum2 <= 0)
				bNum2 = 0;
			ta.getUserInfo().setUnread_bus_count(bNum2);
		}else{
			int bNum = cData.getBusinessMap(businessId).getUnread();
			cData.getBusinessMap(businessId).setUnread(0);
			ta.getSQLiteHelper().updateBusinessUnReadNum(reply, teamId, userId, businessId, 0);
			int cNum = cData.getCustomerMap(customerId).getUnread();
			cNum -= bNum;
			if(cNum < 0)
				cNum = 0;
			cData.getCustomerMap(customerId).setUnread(cNum);
			ta.getSQLiteHelper().updateCustomerUnReadNum(reply, teamId, userId, customerId, cNum);
			
			int cNum2 = ta.getUserInfo().getUnread_ctm_count();
			cNum2 -= bNum;
			if(cNum2 < 0)
				cNum2 = 0;
			ta.getUserInfo().setUnread_ctm_count(cNum2);
			
			int bNum2 = ta.getUserInfo().getUnread_bus_count();
			bNum2 -= bNum;
			if(bNum2 <= 0)
				bNum2 = 0;
			ta.getUserInfo().setUnread_bus_count(bNum2);
		}
	}
	
	protected void getLocalReplyData(int isRead){
		int userId = ta.getUserInfo().getUserId();
		int teamId = ta.getUserInfo().getTeamId();
		boolean isFinish = ta.getSQLiteHelper().queryCustomerProgressReplyNewlyByCustomerId(reply, userId, teamId, customerId, businessId, isRead, manager, is_clue);
		reply.onRefreshComplete(isFinish);
	}
	
	protected int getEarlyRecordNum(){
		// -1 means not queried yet. The query with isRead 1 returns the count in arr[0] and a user
		// ID in arr[1].
		if(manager.getNewlyReplyNum() == -1){
			int userId = ta.getUserInfo().getUserId();
			int teamId = ta.getUserInfo().getTeamId();
			int[] arr = ta.getSQLiteHelper().queryCustomerProgressReplyNewlyNUMByCustomerId(reply, userId, teamId, customerId, businessId, 1);
			manager.setNewlyReplyNum(arr[0]);
			manager.setNewlyReplyUserId(arr[1]);
		}
		return manager.getNewlyReplyNum();
	}
	
	protected int getNewlyMsgSize(){
		
		return manager.getReplyListSize();
	}
	
	/**
	 * idx is already shifted past the header by the activity.
	 */
	protected void onItemClick(int idx){
		int proId = manager.getProgressId(idx);
		Intent intent = new Intent(reply, CustomerProgressNewlyInfoReply.class);
		intent.putExtra("customer_id", customerId);
		intent.putExtra(CustomerProgressNewlyInfoReply.PROGRESS_ID_STRING, proId);
		intent.putExtra(CustomerProgressNewlyInfoReply.PROGRESS_IS_CLUE, is_clue);
		reply.startActivity(intent);
	}
	
	protected ReportReplyItem getReplyItem(int position){
		int replyId = manager.getReplyId(position);
		return manager.getReplyItem(replyId);
	}
}
