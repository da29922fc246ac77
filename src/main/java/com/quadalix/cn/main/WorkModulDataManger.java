/*
 * Holds fixed icon and label resources for each work item, and per-module show, hide and remove
 * lists. The item table is filled once in the constructor. getItemData returns null for an ItemId
 * without an entry. getModulData creates an empty ModulData the first time a name is asked for and
 * returns that same object afterwards, so every caller shares and changes the same lists.
 */
package com.quadalix.cn.main;

import com.quadalix.R;
import com.quadalix.cn.main.WorkItemManger.ItemId;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WorkModulDataManger {

	/**
	 * LinkedHashMap keeps insertion order, so modules and items iterate in the order they were
	 * added.
	 */
	private LinkedHashMap<String, ModulData> modulDataMap = new LinkedHashMap<String, ModulData>();
	private LinkedHashMap<ItemId, ItemData> itemDataMap = new LinkedHashMap<ItemId,ItemData>();

	public WorkModulDataManger() {

		addItemData();
	}

	private void addItemData() {
		// Each entry pairs a drawable resource with a string resource; the two-argument
		// constructor starts unread at 0.
		itemDataMap.put(ItemId.MobileSignClock, new ItemData(R.drawable.work_signin, R.string.sign_clock_text));
		itemDataMap.put(ItemId.MobileWorkReport, new ItemData(R.drawable.work_report, R.string.work_daily_text));
		itemDataMap.put(ItemId.DataReport, new ItemData(R.drawable.nb_data_report, R.string.data_report));
		itemDataMap.put(ItemId.MobileWorkApply, new ItemData(R.drawable.work_apply, R.string.work_apply_text));
		itemDataMap.put(ItemId.MicroCollaboration, new ItemData(R.drawable.micro_collaboration, R.string.micro_collaboration));
		itemDataMap.put(ItemId.MobileWorkTask, new ItemData(R.drawable.work_task, R.string.task_manager_text));
		itemDataMap.put(ItemId.MobileWorkNotice, new ItemData(R.drawable.work_pubnotice, R.string.administrator_notice_text));
		itemDataMap.put(ItemId.SceneRecord, new ItemData(R.drawable.location_sign_logo, R.string.location_sign));
		itemDataMap.put(ItemId.LocLocation, new ItemData(R.drawable.work_location, R.string.location_check));
		itemDataMap.put(ItemId.MobileWorkMemorandum, new ItemData(R.drawable.work_memorandum, R.string.memorandum_text));

		itemDataMap.put(ItemId.MobileSignManager, new ItemData(R.drawable.work_signin_manager, R.string.sign_manager_text));

		itemDataMap.put(ItemId.CrmManager, new ItemData(R.drawable.crm_customer_manager, R.string.crm_customer));
		itemDataMap.put(ItemId.CrmClue, new ItemData(R.drawable.crm_clue, R.string.crm_clue));
		itemDataMap.put(ItemId.CrmSaleChance, new ItemData(R.drawable.crm_sale_chance, R.string.crm_sale_chance));
		itemDataMap.put(ItemId.CrmContract, new ItemData(R.drawable.crm_contract, R.string.crm_contract));
		itemDataMap.put(ItemId.CrmContacts, new ItemData(R.drawable.crm_contacts, R.string.crm_contacts));
		itemDataMap.put(ItemId.CrmCheck, new ItemData(R.drawable.crm_check, R.string.crm_check));
		itemDataMap.put(ItemId.CrmSeasClient, new ItemData(R.drawable.crm_seas_client, R.string.crm_seas_client));
		itemDataMap.put(ItemId.CrmSaleChanceDynamic, new ItemData(R.drawable.crm_follow_record, R.string.crm_sale_chance_dynamic));
		itemDataMap.put(ItemId.CrmPaymentsReceived, new ItemData(R.drawable.crm_repay_manager, R.string.contract_payment_title));
		itemDataMap.put(ItemId.CrmRanking, new ItemData(R.drawable.crm_ranking, R.string.crm_target_ranking));
		itemDataMap.put(ItemId.CrmSaleDashboard, new ItemData(R.drawable.crm_sale_dashboard, R.string.crm_sale_dashboard));
		itemDataMap.put(ItemId.KnowledgeBase, new ItemData(R.drawable.knowledge_base, R.string.knowledge_base));

		itemDataMap.put(ItemId.MobileWorkNews, new ItemData(R.drawable.work_pubnew, R.string.company_news_text));
		itemDataMap.put(ItemId.MobileWorkRule, new ItemData(R.drawable.work_rule, R.string.institution_text));
		itemDataMap.put(ItemId.MobileWorkStar, new ItemData(R.drawable.work_staffstar, R.string.star_text));
		itemDataMap.put(ItemId.MobileWorkCommunity, new ItemData(R.drawable.work_community, R.string.community_text));

	}

	public ItemData getItemData(ItemId itemId) {
		return itemDataMap.get(itemId);
	}

	public ModulData getModulData(String itemName) {
		// For example, the first call with "A" stores a new empty ModulData and the second call
		// returns that same object.
		if (!modulDataMap.containsKey(itemName)) {
			ModulData data = new ModulData();
			modulDataMap.put(itemName, data);
		}
		return modulDataMap.get(itemName);
	}

	/**
	 * The getters return the live lists rather than copies, so callers fill them directly;
	 * clearList empties all three in place, so references held elsewhere stay valid.
	 */
	public class ModulData {

		private ArrayList<ItemId> showList;
		private ArrayList<ItemId> hideList;
		private ArrayList<ItemId> removeList;

		public ModulData() {
			showList = new ArrayList<ItemId>();
			hideList = new ArrayList<ItemId>();
			removeList = new ArrayList<ItemId>();
		}

		public ArrayList<ItemId> getShowList() {
			return showList;
		}

		public ArrayList<ItemId> getHideList() {
			return hideList;
		}

		public ArrayList<ItemId> getRemoveList() {
			return removeList;
		}

		public void clearList() {
			showList.clear();
			hideList.clear();
			removeList.clear();
		}
	}

	public class ItemData {

		private int drawable;
		private int text;
		/**
		 * Unread count, changed only through setUnread.
		 */
		private int unread;

		public ItemData(int drawble, int text) {
			this.drawable = drawble;
			this.text = text;
			this.unread = 0;
		}

		/**
		 * Lets the unread count be given at construction instead of starting at 0.
		 */
		public ItemData(int drawble, int text, int unread) {
			this.drawable = drawble;
			this.text = text;
			this.unread = unread;
		}

		public int getDrawable() {
			return drawable;
		}

		public int getText() {
			return text;
		}

		public final int getUnread() {
			return unread;
		}

		public final void setUnread(int unread) {
			this.unread = unread;
		}
	}

}
