package com.quadalix.cn.main;

import org.talbenor.data.TeamApplication;

/**
 * Logic of the main screen: the unread count of the recent news shown on its tab.
 */
public class MainFragmentLogic {

	private MainFragmentActivity mActivity;
	private TeamApplication mApplication;

	public MainFragmentLogic(MainFragmentActivity activity) {
		this.mActivity = activity;
		this.mApplication = (TeamApplication) activity.getApplication();
	}

	// 统计未读的最近消息，显示在消息标签上
	protected void setNewlyMsgSize() {
		int size = mApplication.getSQLiteHelper().queryNewsUnreadSize(mActivity,
				mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId());
		mActivity.onShowNewlyMsgSize(size);
	}
}
