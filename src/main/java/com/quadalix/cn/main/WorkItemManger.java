package com.quadalix.cn.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadalix.R;
import com.quadalix.cn.apply.ApplyListActivity;
import com.quadalix.cn.customer.business.saletarget.BusniessSaleTargetActivity;
import com.quadalix.cn.customer.business.saletarget.SaleBusinessActivity;
import com.quadalix.cn.customer.business.saletarget.SaleFunnelActivity;
import com.quadalix.cn.customer.followrecord.CustomerFollowRecord;
import com.quadalix.cn.customer.salerecord.CustomerSaleRecord;
import com.quadalix.cn.locationsign.LocSignActivity;
import com.quadalix.cn.staffstar.StaffStarListActivity;
import com.quadalix.versionmodul.VersionFactory;

import java.util.ArrayList;
import java.util.EnumMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.system.ConfigManager;

/**
 * Items of the work page. VersionFactory gives the modules for the team's pay type, each module
 * files its items here; an item shows when its screen is in the program and the user has not
 * hidden it (ConfigManager's work item toggles, set in ActivityWorkMore).
 */
public class WorkItemManger {

	public enum ItemId {
		MobileSignClock, MobileWorkReport, DataReport, MobileWorkApply, MicroCollaboration, MobileWorkTask,
		MobileWorkNotice, SceneRecord, LocLocation, MobileWorkMemorandum, MobileSignManager, CrmManager, CrmClue,
		CrmSaleChance, CrmContract, CrmContacts, CrmCheck, CrmSeasClient, CrmSaleChanceDynamic, CrmPaymentsReceived,
		CrmRanking, CrmSaleDashboard, KnowledgeBase, MobileWorkNews, MobileWorkRule, MobileWorkStar,
		MobileWorkCommunity
	}

	/** The screen each item opens; items without one are not shown. */
	private static final EnumMap<ItemId, Class<?>> SCREENS = new EnumMap<ItemId, Class<?>>(ItemId.class);

	static {
		SCREENS.put(ItemId.MobileWorkApply, ApplyListActivity.class);
		SCREENS.put(ItemId.MobileWorkReport, CustomerSaleRecord.class);
		SCREENS.put(ItemId.SceneRecord, LocSignActivity.class);
		SCREENS.put(ItemId.MobileWorkStar, StaffStarListActivity.class);
		SCREENS.put(ItemId.CrmSaleChance, SaleBusinessActivity.class);
		SCREENS.put(ItemId.CrmSaleChanceDynamic, CustomerFollowRecord.class);
		SCREENS.put(ItemId.CrmSaleDashboard, SaleFunnelActivity.class);
		SCREENS.put(ItemId.CrmRanking, BusniessSaleTargetActivity.class);
	}

	private Context mContext;
	private TeamApplication mApplication;
	private WorkModulDataManger mDataManger;

	public WorkItemManger(Context context) {
		this.mContext = context;
		this.mApplication = (TeamApplication) context.getApplicationContext();
		this.mDataManger = new WorkModulDataManger();
	}

	/**
	 * Sorts the items of every module VersionFactory gives into shown, hidden by the user, and
	 * removed (no screen in this program).
	 */
	public void initShowData() {
		ArrayList<String> modulList = VersionFactory.getIntence(mContext).getModulList();
		for (int i = 0; i < modulList.size(); i++) {
			WorkModulDataManger.ModulData data = mDataManger.getModulData(modulList.get(i));
			data.clearList();
			for (ItemId itemId : getModulItems(modulList.get(i))) {
				if (getScreen(itemId) == null) {
					data.getRemoveList().add(itemId);
				} else if (isItemShow(itemId)) {
					data.getShowList().add(itemId);
				} else {
					data.getHideList().add(itemId);
				}
			}
		}
	}

	// The items filed under a module title of VersionFactory.
	private ItemId[] getModulItems(String modulName) {
		if (modulName.equals(mContext.getString(R.string.modul_office_text))) {
			return new ItemId[] { ItemId.MobileSignClock, ItemId.MobileWorkReport, ItemId.DataReport,
					ItemId.MobileWorkApply, ItemId.MicroCollaboration, ItemId.MobileWorkTask, ItemId.MobileWorkNotice,
					ItemId.SceneRecord, ItemId.LocLocation, ItemId.MobileWorkMemorandum, ItemId.MobileSignManager };
		} else if (modulName.equals(mContext.getString(R.string.modul_crm_text))) {
			return new ItemId[] { ItemId.CrmManager, ItemId.CrmClue, ItemId.CrmSaleChance, ItemId.CrmContract,
					ItemId.CrmContacts, ItemId.CrmCheck, ItemId.CrmSeasClient, ItemId.CrmSaleChanceDynamic,
					ItemId.CrmPaymentsReceived, ItemId.CrmRanking, ItemId.CrmSaleDashboard, ItemId.KnowledgeBase };
		} else if (modulName.equals(mContext.getString(R.string.modul_culture_text))) {
			return new ItemId[] { ItemId.MobileWorkNews, ItemId.MobileWorkRule, ItemId.MobileWorkStar,
					ItemId.MobileWorkCommunity };
		}
		return new ItemId[0];
	}

	/**
	 * Items the team's edition does not include: applications, notices and cooperation are not in
	 * pay types 10 and 50, contracts and repayments not in 10 and 30 (the pushes JsonLogic drops).
	 */
	private boolean isLockItem(ItemId itemId) {
		int payType = mApplication.getUserInfo().getTeam_pay_type();
		switch (itemId) {
		case MobileWorkApply:
		case MobileWorkNotice:
		case MicroCollaboration:
			return payType == 10 || payType == 50;
		case CrmContract:
		case CrmPaymentsReceived:
			return payType == 10 || payType == 30;
		default:
			return false;
		}
	}

	public int getItemShowSize(String modulName) {
		return mDataManger.getModulData(modulName).getShowList().size();
	}

	public ItemId getItemId(String modulName, int position) {
		return mDataManger.getModulData(modulName).getShowList().get(position);
	}

	public WorkModulDataManger.ItemData getItemData(ItemId itemId) {
		return mDataManger.getItemData(itemId);
	}

	/**
	 * Opens the item's screen. An item the team's edition locks opens the team's locked notice
	 * page when the server gave one, otherwise the page for upgrading the edition.
	 */
	public void onGotoActivity(ItemId itemId) {
		Class<?> screen = getScreen(itemId);
		if (isLockItem(itemId)) {
			boolean hasNotice = !TextUtils.isEmpty(mApplication.getUserInfo().getLocked_notice_url());
			mContext.startActivity(new Intent(mContext, hasNotice ? PayTypeActivity.class : VersionUpActivity.class));
		} else if (screen != null) {
			mContext.startActivity(new Intent(mContext, screen));
		}
	}

	/**
	 * The items the user may hide or show (those with a ConfigManager toggle), shown or hidden now,
	 * in module order.
	 */
	public ArrayList<ItemId> getSwitchList() {
		ArrayList<ItemId> list = new ArrayList<ItemId>();
		ArrayList<String> modulList = VersionFactory.getIntence(mContext).getModulList();
		for (int i = 0; i < modulList.size(); i++) {
			WorkModulDataManger.ModulData data = mDataManger.getModulData(modulList.get(i));
			for (ItemId itemId : data.getShowList()) {
				if (hasSwitch(itemId)) {
					list.add(itemId);
				}
			}
			for (ItemId itemId : data.getHideList()) {
				list.add(itemId);
			}
		}
		return list;
	}

	private boolean hasSwitch(ItemId itemId) {
		switch (itemId) {
		case LocLocation:
		case MobileWorkMemorandum:
		case SceneRecord:
		case MobileWorkReport:
		case MobileWorkTask:
		case MobileWorkApply:
		case CrmManager:
		case CrmSaleChance:
		case CrmSaleDashboard:
		case MobileSignClock:
		case MobileSignManager:
			return true;
		default:
			return false;
		}
	}

	public boolean isItemShow(ItemId itemId) {
		ConfigManager config = getConfig();
		switch (itemId) {
		case LocLocation:
			return config.getWorkItemShowOtherLocation();
		case MobileWorkMemorandum:
			return config.getWorkItemShowOtherMemorandum();
		case SceneRecord:
			return config.getWorkItemShowOtherLocationSign();
		case MobileWorkReport:
			return config.getWorkItemShowWorkReport();
		case MobileWorkTask:
			return config.getWorkItemShowWorkTask();
		case MobileWorkApply:
			return config.getWorkItemShowWorkApply();
		case CrmManager:
			return config.getWorkItemShowCrmManager();
		case CrmSaleChance:
			return config.getWorkItemShowCrmSaleChance();
		case CrmSaleDashboard:
			return config.getWorkItemShowCrmSaleDashboard();
		case MobileSignClock:
			return config.getWorkItemShowSignClock();
		case MobileSignManager:
			return config.getWorkItemShowSignManager();
		default:
			return true;
		}
	}

	public void saveItemShow(ItemId itemId, boolean isShow) {
		ConfigManager config = getConfig();
		switch (itemId) {
		case LocLocation:
			config.saveWorkItemShowOtherLocation(isShow);
			break;
		case MobileWorkMemorandum:
			config.saveWorkItemShowOtherMemorandum(isShow);
			break;
		case SceneRecord:
			config.saveWorkItemShowOtherLocationSign(isShow);
			break;
		case MobileWorkReport:
			config.saveWorkItemShowWorkReport(isShow);
			break;
		case MobileWorkTask:
			config.saveWorkItemShowWorkTask(isShow);
			break;
		case MobileWorkApply:
			config.saveWorkItemShowWorkApply(isShow);
			break;
		case CrmManager:
			config.saveWorkItemShowCrmManager(isShow);
			break;
		case CrmSaleChance:
			config.saveWorkItemShowCrmSaleChance(isShow);
			break;
		case CrmSaleDashboard:
			config.saveWorkItemShowCrmSaleDashboard(isShow);
			break;
		case MobileSignClock:
			config.saveWorkItemShowSignClock(isShow);
			break;
		case MobileSignManager:
			config.saveWorkItemShowSignManager(isShow);
			break;
		default:
			break;
		}
	}

	private ConfigManager getConfig() {
		return ConfigManager.getIntence(mContext, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId());
	}

	// The item's screen class, or null when it has none.
	private static Class<?> getScreen(ItemId itemId) {
		return SCREENS.get(itemId);
	}
}
