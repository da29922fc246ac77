/*
 * Supplies the four pages of the main screen's pager and relays events from the activity's
 * broadcast receiver to those pages. The constructor creates each page fragment once, and getItem
 * hands back those same instances, so the relay methods act on the fragments the pager shows.
 * Several message callbacks first ask the logic object to update the new-message count and then
 * pass the JSON on to the recent-news page. onSearchList fills a list of staff ids that
 * getSearchList and onItemClick read by position.
 */
package com.quadalix.cn.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.cn.depart.DepartFragment;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.login.LoginActivity;
import com.quadalix.cn.news.StaffNewsActivity;
import com.quadalix.cn.news.recent.RecentNewsFragment;
import com.quadalix.cn.set.SetFragment;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

class MainPagerAdapter extends FragmentPagerAdapter{

	/**
	 * Created once in the constructor and returned by getItem, so calls such as
	 * mDepartFragment.onRevLoginVerify reach the page the pager displays.
	 */
	private RecentNewsFragment mRecentNewsFragment;
	private DepartFragment mDepartFragment;
	private WorkFragment mWorkFragment;
	private SetFragment mSetFragment;
	private MainFragmentActivity mActivity;
	private MainFragmentReceiver mReceiver;
	private MainFragmentLogic mLogic;
	private TeamApplication mApplication;
	/**
	 * User ids that matched the last non-empty search, in staff-list order; onItemClick indexes
	 * into it by list position.
	 */
	private ArrayList<Integer> mSearchList;

	public MainPagerAdapter(FragmentManager fm, MainFragmentActivity activity, MainFragmentLogic logic) {
		super(fm);
		this.mActivity = activity;
		this.mLogic = logic;
		mApplication = (TeamApplication) activity.getApplication();
		mRecentNewsFragment = new RecentNewsFragment();
		mDepartFragment = new DepartFragment();
		mWorkFragment = new WorkFragment();
		mSetFragment = new SetFragment();
		mSearchList = new ArrayList<Integer>();
	}

	@Override
	public Fragment getItem(int index) {
		Fragment mFragment =null;
		// Index 0 is recent news, 1 departments, 2 work, and any other index is settings; with
		// getCount at 4, that is index 3.
		switch (index) {
		case 0:
			mFragment = mRecentNewsFragment;
			break;
		case 1:
			mFragment = mDepartFragment;
			break;
		case 2:
			mFragment = mWorkFragment;
			break;
		default:
			mFragment = mSetFragment;
			break;
		}
		return mFragment;
	}

	@Override
	public int getCount() {
		return 4;
	}

	/**
	 * onUnRegisterReceiver unregisters the mReceiver set here, so this must run first; the
	 * receiver is given this adapter so that broadcasts come back through the onRev methods.
	 */
	protected void onRegisterReceiver() {
		mReceiver = new MainFragmentReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.talbenor.data.JsonClient.Action");
		intentFilter.addAction("org.talbenor.data.Create_Updata");
		intentFilter.addAction("org.talbenor.data.Experience.Action");
		intentFilter.addAction("org.talbenor.data.version.paser.Action");
		mActivity.registerReceiver(mReceiver, intentFilter);
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	// 登录验证后，展示团队名称，刷新消息和部门
	protected void onRevLoginVerify() {
		// Shows the team name first, then refreshes the message tips, the department and settings
		// pages, and finally the activity.
		mActivity.onShowTeamName(mApplication.getUserInfo().getTeam_name());
		onRevNewMsgTips();
		mDepartFragment.onRevLoginVerify();
		mSetFragment.onRevLoginVerify();
		mActivity.onUpdate();
	}

	// 接收团队组织结构
	protected void onRevTeamOrganization(String json) {
		mDepartFragment.onRevTeamOrganization(json);
	}

	protected void onUpdataTeam() {
		mDepartFragment.onUpdataTeam();
	}

	// 体验账号返回登录界面
	protected void onExperience() {
		// The intent is built from the application context rather than an activity, which is why
		// FLAG_ACTIVITY_NEW_TASK is set; CLEAR_TOP removes any activities above an existing login
		// screen.
		Intent intent = new Intent(mApplication, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK// 新建和清理类型
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Login_Json_Type", -100);
		// Runs the application's annul step before the login screen is started.
		mApplication.getExitOrAnnul().onAnnulToLogin();
		mApplication.startActivity(intent);
	}

	// 接收一个员工信息列表
	protected void onRevTeamEmployeeList() {
		mDepartFragment.onRevTeamEmployeeList();
	}

	protected void onRevGetMiscInfo() {
		mActivity.onUpdate();
		mDepartFragment.onRevGetMiscInfo();
	}

	protected void onRevOfflineMessageList(String json) {
		// The count is updated before the fragment handles the message, so the fragment works from
		// the new count.
		setNewlyMsgSize();
		mRecentNewsFragment.onRevOfflineMessageList(json);
	}

	protected void onRevOfflineMessage(String json) {
		setNewlyMsgSize();
		mRecentNewsFragment.onRevOfflineMessage(json);
	}

	protected void onRevNewMsgTips() {
		setNewlyMsgSize();
		// Refreshes the recent list with an empty string in place of a message after updating the
		// count.
		mRecentNewsFragment.onRevOfflineMessage("");
	}

	public void onNotifyRecentNews() {
		mRecentNewsFragment.onNotifyDataSetChanged();
	}

	private void setNewlyMsgSize() {
		mLogic.setNewlyMsgSize();
	}

	public void onRevGroupChatInfo(String json) {
		mRecentNewsFragment.onRevGroupChatInfo(json);
	}

	public void onRevGetHandleGroupChatLogList(String json) {
		mRecentNewsFragment.onRevGetHandleGroupChatLogList(json);
	}

	protected void onSearchList(String search) {
		// A null or empty search clears the results and refreshes the list, but leaves the
		// empty-result view's visibility as it was.
		if (!TextUtils.isEmpty(search)) {
			mSearchList.clear();
			for (int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++) {
				int UserId = mApplication.getDepartData().getDepartStaffItem(i);
				StaffItem item = mApplication.getDepartData().getStaffMap(UserId);
				// A staff member matches if the text occurs in the user name, the decimal user id
				// or either getSprll field; for example, "12" matches user id 3120 because "3120"
				// contains "12".
				if (item.getUserName().indexOf(search) != -1 || (item.getUserId() + "").indexOf(search) != -1 || item.getSprll1().indexOf(search) != -1 || item.getSprll2().indexOf(search) != -1) {
					mSearchList.add(item.getUserId());
				}
			}
			// The empty-result view is shown only when nothing matched, and hidden otherwise.
			mActivity.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
			mActivity.onNotifySearchDataSetChanged();
		} else {
			mSearchList.clear();
			mActivity.onNotifySearchDataSetChanged();
		}
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	protected void onItemClick(int position) {
		Intent intent = new Intent(mActivity, StaffNewsActivity.class);
		// The position must be within mSearchList, so the search list on screen must come from
		// getSearchList.
		intent.putExtra("StaffId", mSearchList.get(position));
		mActivity.startActivity(intent);
	}

	protected void gotoWorkMore() {
		mWorkFragment.gotoWorkMore();
	}

	protected void showSignManager() {
		mWorkFragment.notifyShowItem();
	}

	protected void onRevGetTeamManagerList() {
		mDepartFragment.onRevGetTeamManagerList();
	}

	protected void onRevGetUserJoinTeamRequestList() {
		setNewlyMsgSize();
		mRecentNewsFragment.onRevGetUserJoinTeamRequestList();
	}

	public void versionPaserInit() {
		mWorkFragment.initShowModul();
	}

}
