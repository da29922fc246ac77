/*
 * Routes broadcasts to MainPagerAdapter. For JsonClient actions, the type extra picks the adapter
 * method, and the JSON is passed only to methods that take it. Each of the other three actions
 * calls one adapter method. Unlisted types and actions are ignored.
 */
package com.quadalix.cn.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the main screen: replies and pushes from JsonLogic, the team update after a leader
 * change, the fall back of an experience account and the parsed version modules, each handed to
 * MainPagerAdapter.
 */
public class MainFragmentReceiver extends BroadcastReceiver {

	private MainPagerAdapter mAdapter;

	public MainFragmentReceiver(MainPagerAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.talbenor.data.JsonClient.Action".equals(action)) {
			// A missing type reads as 0, which matches no case.
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
			switch (type) {
			// 登录验证
			case 100:
				mAdapter.onRevLoginVerify();
				break;
			// 团队组织结构
			case 102:
				mAdapter.onRevTeamOrganization(json);
				break;
			// 员工列表
			case 260:
				mAdapter.onRevTeamEmployeeList();
				break;
			case 104:
				mAdapter.onRevGetMiscInfo();
				break;
			// 离线消息列表
			case 108:
				mAdapter.onRevOfflineMessageList(json);
				break;
			// 在线消息、群消息、离线群消息
			case 110:
			case 119:
			case 120:
				mAdapter.onRevOfflineMessage(json);
				break;
			// 其他新消息提醒：任务、日报、申请、公告
			case 124:
			case 126:
			case 130:
			case 132:
			case 158:
			case 160:
			case 301:
				mAdapter.onRevNewMsgTips();
				break;
			// 消息发送结果、群信息变化、被移出群
			case 109:
			case 118:
			case 112:
			case 122:
			case 146:
				// These types only need the recent news list refreshed, so they share one call.
				mAdapter.onNotifyRecentNews();
				break;
			case 261:
				mAdapter.onRevGroupChatInfo(json);
				break;
			case 163:
				mAdapter.onRevGetHandleGroupChatLogList(json);
				break;
			case 245:
				mAdapter.onRevGetTeamManagerList();
				break;
			case 416:
				mAdapter.onRevGetUserJoinTeamRequestList();
				break;
			// 签到管理人员列表
			case 294:
				mAdapter.showSignManager();
				break;
			default:
				break;
			}
		} else if ("org.talbenor.data.Create_Updata".equals(action)) {
			mAdapter.onUpdataTeam();
		} else if ("org.talbenor.data.Experience.Action".equals(action)) {
			mAdapter.onExperience();
		} else if ("org.talbenor.data.version.paser.Action".equals(action)) {
			mAdapter.versionPaserInit();
		}
	}
}
