/*
 * Converts between the server's CRM JSON packets and the app's stored CRM data. Request builders
 * pass fields and a request number to JsonPacket.create; builders that assemble their own
 * JSONObject swallow any exception and return null instead. Reply handlers parse with JsonPacket
 * and accept a reply when result is below 20000, where they check it at all. They then update
 * CustomerData's shared items in place and mirror them into the SQLite helper under the current
 * user's team and user ids. ta is read on each call, so this manager holds no CRM state of its
 * own.
 */
package com.quadalix.cn.customer;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.business.saletarget.SaleFunnelData;
import com.quadalix.cn.customer.business.saletarget.SaleFunnelItem;
import com.quadalix.cn.customer.business.saletarget.SaleTargetData;
import com.quadalix.cn.customer.clue.ClueItem;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.contract.InfoProgressItem;
import com.quadalix.cn.customer.contract.repayplan.InvoiceItem;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.cn.customer.contract.repayplan.RepayItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;
import org.talbenor.logic.TextLogic;

/**
 * CRM replies JsonLogic handles. An id list (192, 207, 221, 266, 271, 291, 331) names the items
 * whose update_time is newer than the cached one; JsonLogic then asks for their info (193, 222,
 * 267, 292, 332), which fills CustomerData. Replies about contract follow-ups carry a con_id.
 */
public class CustomerJsonManager {

	private TeamApplication ta;

	public CustomerJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	private CustomerData getData() {
		return ta.getCustomerData();
	}

	/**
	 * Reads con_id straight from the raw reply text with 0 as the default. Several handlers use it
	 * instead of the parsed object.
	 */
	public int getContract_id(String json) {
		return JsonPacket.getInt(json, "con_id", 0);
	}

	public int getClient_flag(String json) {
		return JsonPacket.getInt(json, "client_flag", 0);
	}

	/**
	 * Common body of the five info-by-id requests, which differ only in request number, list key
	 * and id key. Any exception while building is swallowed and null is returned, so the caller
	 * must cope with a null packet.
	 */
	private byte[] getInfoByIdList(int requestId, ArrayList<Integer> ids, String listName, String idName) {
		try {
			JSONObject person = new JSONObject();
			person.put(listName, JsonPacket.toIdArray(ids, idName));
			return JsonPacket.create(ta.getClientAPI(), requestId, person);
		} catch (Exception e) {
		}
		return null;
	}

	public byte[] getCustomerInfoByIDList(ArrayList<Integer> ids) {
		return getInfoByIdList(193, ids, "customer_id_list", "customer_id");
	}

	public byte[] getBusinessInfoByIDList(ArrayList<Integer> ids) {
		return getInfoByIdList(222, ids, "business_id_list", "business_id");
	}

	public byte[] getContractInfoByIDList(ArrayList<Integer> ids) {
		return getInfoByIdList(267, ids, "con_id_list", "con_id");
	}

	public byte[] getContacterInfoByIDList(ArrayList<Integer> ids) {
		return getInfoByIdList(292, ids, "contacter_id_list", "contacter_id");
	}

	public byte[] getClueInfoByIdList(ArrayList<Integer> ids) {
		return getInfoByIdList(332, ids, "clue_id_list", "clue_id");
	}

	/** Adds to ids the listed items whose update_time is newer than the cached one (kind picks the cache). */
	private void getUpdateIdList(String json, String listName, String idName, int kind, ArrayList<Integer> ids) {
		// ids works as an accumulator: entries from earlier calls stay, and an id already present
		// is not added twice.
		for (JSONObject item : JsonPacket.getList(JsonPacket.parse(json), listName)) {
			int id = JsonPacket.getInt(item, idName, 0);
			int time = JsonPacket.getInt(item, "update_time", 0);
			int local;
			// kind 1 is customer, 2 business, 3 contract and 5 clue. Any other kind, including the
			// 4 used for contacts, gets local = -1, since ContacterItem has no update time.
			switch (kind) {
			case 1:
				// For an unseen id, getCustomerMap creates and caches an empty item whose
				// update_time is 0, so the comparison below still works and the id is now
				// registered.
				local = getData().getCustomerMap(id).getUpdate_time();
				break;
			case 2:
				local = getData().getBusinessMap(id).getUpdate_time();
				break;
			case 3:
				local = getData().getContractMap(id).getUpdate_time();
				break;
			case 5:
				local = getData().getClueMap(id).getUpdate_time();
				break;
			default:
				local = -1;
				break;
			}
			// An id is wanted when it is nonzero and the listed time is newer than the cached one
			// or is 0. Example: cached 100 and listed 120 adds it; listed 100 skips it; listed 0
			// adds it. A new customer has cached time 0, so any listed time of 0 or more adds it.
			if (id != 0 && (time > local || time == 0) && !ids.contains(id)) {
				ids.add(id);
			}
		}
	}

	public void onRevGetCustomerIDList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "customer_list", "customer_id", 1, ids);
	}

	/**
	 * Uses the same keys and cache kind as onRevGetBusinessIDList, so a customer's business list
	 * reply feeds the same ids.
	 */
	public void onRevGetCustomerBusinessList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "business_list", "business_id", 2, ids);
	}

	public void onRevGetBusinessIDList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "business_list", "business_id", 2, ids);
	}

	/**
	 * Uses the same keys as onRevGetCustomerContractList, and both compare against the contract
	 * cache.
	 */
	public void onRevContractIDList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "con_list", "con_id", 3, ids);
	}

	public void onRevGetCustomerContractList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "con_list", "con_id", 3, ids);
	}

	/**
	 * With kind 4, local is -1, so every nonzero contact id with an update_time of 0 or more is
	 * requested again.
	 */
	public void onRevGetContacterIdList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "contacter_list", "contacter_id", 4, ids);
	}

	public void onRevGetCustomerClueIdList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "clue_list", "clue_id", 5, ids);
	}

	/**
	 * Fills the item CustomerData already holds or creates, in place, so views holding that object
	 * see the new values. The id is appended to the customer list only if new, and the row is then
	 * written to SQLite under the current team and user.
	 */
	private void putCustomer(JSONObject info) {
		CustomerItem item = getData().getCustomerMap(JsonPacket.getInt(info, "customer_id", 0));
		item.setCustomer_id(JsonPacket.getInt(info, "customer_id", 0));
		item.setCustomer_name(JsonPacket.getText(info, "customer_name"));
		item.setLeader_id(JsonPacket.getInt(info, "leader_id", 0));
		item.setStatus(JsonPacket.getInt(info, "status", 0));
		item.setUpdate_time(JsonPacket.getInt(info, "update_time", 0));
		item.setResponsible(JsonPacket.getInt(info, "responsible", 0));
		item.setJoined(JsonPacket.getInt(info, "joined", 0));
		item.setUnder(JsonPacket.getInt(info, "under", 0));
		item.setMark_flag(JsonPacket.getInt(info, "mark_flag", 0));
		item.setUnread(JsonPacket.getInt(info, "unread", 0));
		if (!getData().getCustomerList().contains(item.getCustomer_id())) {
			getData().addCustomerList(item.getCustomer_id());
		}
		ta.getSQLiteHelper().insertCustomer(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), item);
	}

	/**
	 * Besides its own fields, keeps three links in step: the business's contact ids, its place in
	 * the business list, and its id in the owning customer's business list.
	 */
	private void putBusiness(JSONObject info) {
		int businessId = JsonPacket.getInt(info, "business_id", 0);
		BusinessItem item = getData().getBusinessMap(businessId);
		item.setBusiness_id(businessId);
		item.setCustomer_id(JsonPacket.getInt(info, "customer_id", 0));
		item.setBusiness_name(JsonPacket.getText(info, "business_name"));
		item.setBusiness_note(JsonPacket.getText(info, "business_note"));
		item.setPresell(JsonPacket.getText(info, "presell"));
		// deal_date is read as a long, while the other times here are ints.
		item.setDeal_date(info.optLong("deal_date", 0));
		// sell_step falls back to 1, not 0, when the field is missing.
		item.setSell_step(JsonPacket.getInt(info, "sell_step", 1));
		item.setLeader(JsonPacket.getInt(info, "leader_id", 0));
		item.setCreate_time(JsonPacket.getInt(info, "create_time", 0));
		item.setUpdate_time(JsonPacket.getInt(info, "update_time", 0));
		item.setCustomer_name(JsonPacket.getText(info, "customer_name"));
		item.setResponsible(JsonPacket.getInt(info, "responsible", 0));
		item.setJoined(JsonPacket.getInt(info, "joined", 0));
		item.setUnder(JsonPacket.getInt(info, "under", 0));
		item.setMark_flag(JsonPacket.getInt(info, "mark_flag", 0));
		item.setUnread(JsonPacket.getInt(info, "unread", 0));
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		// The contact links are rebuilt from scratch in memory and in SQLite, so contacts removed
		// on the server drop out here too.
		item.clearContacterList();
		ta.getSQLiteHelper().deleteBusinessContacter(ta, teamId, userId, businessId);
		for (int contacterId : JsonPacket.getIdList(info, "contacter_list", "contacter_id")) {
			item.addContacterList(contacterId);
			ta.getSQLiteHelper().insertBusinessContacter(ta, teamId, userId, businessId, contacterId);
		}
		ta.getSQLiteHelper().insertBusiness(ta, teamId, userId, item.getCustomer_id(), item);
		if (!getData().getBusinessList().contains(businessId)) {
			// A business not yet listed goes to the front of the list; one already listed keeps
			// its place.
			getData().addBusinessList(0, businessId);
		}
		// getCustomerMap creates the owning customer if it is not cached, so the link exists
		// before that customer's info arrives. The customer's business list is not written to
		// SQLite here.
		CustomerItem customer = getData().getCustomerMap(item.getCustomer_id());
		if (!customer.getBusinessList().contains(businessId)) {
			customer.addBusinessList(businessId);
			getData().putCustomerMap(item.getCustomer_id(), customer);
		}
	}

	private void putContract(JSONObject info) {
		ContractItem item = getData().getContractMap(JsonPacket.getInt(info, "con_id", 0));
		item.setCon_id(JsonPacket.getInt(info, "con_id", 0));
		item.setCtm_id(JsonPacket.getInt(info, "customer_id", 0));
		item.setBus_id(JsonPacket.getInt(info, "business_id", 0));
		item.setCon_name(JsonPacket.getText(info, "con_name"));
		item.setCon_status(JsonPacket.getInt(info, "con_status", 0));
		item.setTotal_money(info.optDouble("total_money", 0));
		item.setUpdate_time(JsonPacket.getInt(info, "update_time", 0));
		item.setCreate_time(JsonPacket.getInt(info, "create_time", 0));
		// sprll2 falls back to the contract name when the field is missing or JSON null. con_name
		// is set first, so the fallback uses the name from this reply.
		item.setSprll2(info.isNull("sprll2") ? item.getCon_name() : JsonPacket.getText(info, "sprll2"));
		ta.getSQLiteHelper().insertContract(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), item);
		getData().putContractMap(item.getCon_id(), item);
	}

	/**
	 * Stores the contact but links it to no customer. onRevGetCustomerContacterList adds the link
	 * when it calls this.
	 */
	private void putContacter(JSONObject info) {
		ContacterItem item = getData().getContacterMap(JsonPacket.getInt(info, "contacter_id", 0));
		item.setContacter_id(JsonPacket.getInt(info, "contacter_id", 0));
		item.setCustomer_id(JsonPacket.getInt(info, "customer_id", 0));
		item.setContacter_name(JsonPacket.getText(info, "contacter_name"));
		item.setJob(JsonPacket.getText(info, "job"));
		item.setMobile(JsonPacket.getText(info, "mobile"));
		ta.getSQLiteHelper().insertContacter(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), item);
	}

	/**
	 * Clues stay in memory only: unlike the other put methods, nothing here goes to SQLite. status
	 * falls back to 1.
	 */
	private void putClue(JSONObject info) {
		ClueItem item = getData().getClueMap(JsonPacket.getInt(info, "clue_id", 0));
		item.setClue_id(JsonPacket.getInt(info, "clue_id", 0));
		item.setClue_name(JsonPacket.getText(info, "clue_name"));
		item.setLeader_id(JsonPacket.getInt(info, "leader_id", 0));
		item.setStatus(JsonPacket.getInt(info, "status", 1));
		item.setUpdate_time(JsonPacket.getInt(info, "update_time", 0));
		getData().putClueMap(item.getClue_id(), item);
	}

	/**
	 * List replies are stored without a result check; every object in customer_info_list goes
	 * through putCustomer.
	 */
	public synchronized void onRevGetCustomerInfoByIDList(String json) {
		for (JSONObject info : JsonPacket.getList(JsonPacket.parse(json), "customer_info_list")) {
			putCustomer(info);
		}
	}

	/**
	 * A single-item reply carries the item itself at the top level. It is stored only when result
	 * is below 20000, and a missing result reads as 20001, so that reply is dropped.
	 */
	public synchronized void onRevGetCustomerInfo(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			putCustomer(person);
		}
	}

	public synchronized void onRevGetBusinessInfoByIDList(String json) {
		for (JSONObject info : JsonPacket.getList(JsonPacket.parse(json), "business_info_list")) {
			putBusiness(info);
		}
	}

	public synchronized void onRevGetBusinessInfo(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			putBusiness(person);
		}
	}

	public synchronized void onRevContractInfoByIDList(String json) {
		for (JSONObject info : JsonPacket.getList(JsonPacket.parse(json), "con_info_list")) {
			putContract(info);
		}
	}

	public synchronized void onRevGetContractInfo(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			putContract(person);
		}
	}

	public synchronized void onRevGetContacterInfoByIDList(String json) {
		for (JSONObject info : JsonPacket.getList(JsonPacket.parse(json), "contacter_info_list")) {
			putContacter(info);
		}
	}

	/** 199: the customer's contacts, with their info. */
	public synchronized void onRevGetCustomerContacterList(String json) {
		JSONObject person = JsonPacket.parse(json);
		CustomerItem customer = getData().getCustomerMap(JsonPacket.getInt(person, "customer_id", 0));
		// Cleared first, so the customer's list ends up holding exactly this reply's contacts, in
		// reply order.
		customer.clearContacterList();
		for (JSONObject info : JsonPacket.getList(person, "contacter_info_list")) {
			putContacter(info);
			customer.addContacterList(JsonPacket.getInt(info, "contacter_id", 0));
		}
		getData().putCustomerMap(customer.getCustomer_id(), customer);
	}

	/** 293: the contract's contact ids. */
	public synchronized void onRevGetContractContacterList(String json) {
		JSONObject person = JsonPacket.parse(json);
		ContractItem item = getData().getContractMap(JsonPacket.getInt(person, "con_id", 0));
		// The list is replaced in memory, then the whole id list is written to SQLite for the
		// contract.
		item.getContacterList().clear();
		item.getContacterList().addAll(JsonPacket.getIdList(person, "contacter_list", "contacter_id"));
		ta.getSQLiteHelper().insertContractContacter(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),
				item.getCon_id(), item.getContacterList());
		getData().putContractMap(item.getCon_id(), item);
	}

	public synchronized void onRevGetClueInfoByIdList(String json) {
		for (JSONObject info : JsonPacket.getList(JsonPacket.parse(json), "clue_info_list")) {
			putClue(info);
		}
	}

	public synchronized void onRevGetCustomerClueInfo(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			putClue(person);
		}
	}

	/** 274: stores the contract's plans (the first packet replaces the stored ones); returns is_finish_pkt. */
	public int onRevGetContractRepayPlanList(String json) {
		JSONObject person = JsonPacket.parse(json);
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		// is_first_pkt falls back to 1, so a reply without the flag also clears the contract's
		// stored plans first, and a 0 only appends. con_id comes from the top level of the reply.
		if (JsonPacket.getInt(person, "is_first_pkt", 1) == 1) {
			ta.getSQLiteHelper().deleteRepayPlan(ta, teamId, userId, getContract_id(json));
		}
		for (JSONObject info : JsonPacket.getList(person, "plan_list")) {
			ta.getSQLiteHelper().insertRepayPlan(ta, teamId, userId, getPlan(info));
		}
		// is_finish_pkt falls back to 1 when missing.
		return JsonPacket.getInt(person, "is_finish_pkt", 1);
	}

	/** 223: {result, business_id, mark_flag}. */
	public synchronized void onRevAddOrCancelMarkBusiness(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			BusinessItem item = getData().getBusinessMap(JsonPacket.getInt(person, "business_id", 0));
			item.setMark_flag(JsonPacket.getInt(person, "mark_flag", 0));
			// Only mark_flag changed in memory, but the whole cached item goes to
			// updateBusinessInfo.
			ta.getSQLiteHelper().updateBusinessInfo(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), item);
		}
	}

	/** 214: {result, customer_id, mark_flag}. */
	public synchronized void onRevAddOrCancelMarkCustomer(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			CustomerItem item = getData().getCustomerMap(JsonPacket.getInt(person, "customer_id", 0));
			item.setMark_flag(JsonPacket.getInt(person, "mark_flag", 0));
			// Memory only: unlike the business mark, no SQLite write happens. putCustomerMap
			// stores the same object again.
			getData().putCustomerMap(item.getCustomer_id(), item);
		}
	}

	/** 211 (contract): the contract's progresses that have replies, with them; unread = the replies not yet read. */
	public synchronized void onRevGetUnreadReplyProgressList(String json) {
		JSONObject person = JsonPacket.parse(json);
		ContractItem item = getData().getContractMap(JsonPacket.getInt(person, "con_id", 0));
		// added counts replies newly stored and written by someone else, and it raises the user's
		// unread contract total. The contract's own unread is recounted from SQLite rather than
		// incremented. Example: a total of 3 plus two new replies from colleagues gives 5.
		int added = putProgressList(person);
		int unread = ta.getSQLiteHelper().queryContractProgressReplyNewlySize(ta, ta.getUserInfo().getUserId(),
				ta.getUserInfo().getTeamId(), item.getCon_id(), 0);
		ta.getUserInfo().setUnread_con_count(ta.getUserInfo().getUnread_con_count() + added);
		item.setUnread(unread);
		ta.getSQLiteHelper().updateContractInfoSize(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),
				item.getCon_id(), unread);
		getData().putContractMap(item.getCon_id(), item);
	}

	/** 213 (contract): a reply pushed to the user; stored, and one more unread reply on the contract. */
	public synchronized void onRevOnlineReceiveReplyProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		ContractItem item = getData().getContractMap(getContract_id(json));
		// Both counters rise by one only when the insert returns true. Unlike putProgressList, the
		// replier is not compared with the current user, and pro_id comes from the top level of
		// the pushed reply.
		if (ta.getSQLiteHelper().insertContractProgressReply(ta, ta.getUserInfo().getUserId(),
				ta.getUserInfo().getTeamId(), getReply(person, JsonPacket.getInt(person, "pro_id", 0)))) {
			item.setUnread(item.getUnread() + 1);
			ta.getSQLiteHelper().updateContractInfoRead(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), item);
			ta.getUserInfo().setUnread_con_count(ta.getUserInfo().getUnread_con_count() + 1);
		}
		getData().putContractMap(item.getCon_id(), item);
	}

	/** 208 (contract): the contract screens read the broadcast json. */
	public void onRevGetProgressIDList(String json) {
	}

	/** 209 (client_flag 1): stores the progresses with their replies; returns is_finish_pkt. */
	public int onRevGetProgressInfoByIDList(String json) {
		JSONObject person = JsonPacket.parse(json);
		// The new-reply count putProgressList returns is discarded here, so the user's unread
		// total is left as it is.
		putProgressList(person);
		return JsonPacket.getInt(person, "is_finish_pkt", 1);
	}

	/** 210 (client_flag 1): stores the newer replies. */
	public void onRevGetNewReplyProgressByIDList(String json) {
		putProgressList(JsonPacket.parse(json));
	}

	// --- CRM business: the requests of the business screens and the pickers ---

	public int getJsonResult(String json) {
		// Falls back to 20001 when result is missing, so such a reply fails every below-20000 test
		// in this class.
		return JsonPacket.getInt(json, "result", 20001);
	}

	public int getCustomerId(String json) {
		return JsonPacket.getInt(json, "customer_id", 0);
	}

	public int getBusinessId(String json) {
		return JsonPacket.getInt(json, "business_id", 0);
	}

	public byte[] getCustomerIDList() {
		return JsonPacket.create(ta.getClientAPI(), 192, new JSONObject());
	}

	public byte[] getBusinessIDList() {
		return JsonPacket.create(ta.getClientAPI(), 221, new JSONObject());
	}

	public byte[] getCustomerBusinessList(int customer_id) {
		// Takes the request number, then key and value pairs, like the other one-line builders.
		return JsonPacket.create(ta.getClientAPI(), 207, "customer_id", customer_id);
	}

	public byte[] getCustomerContacterList(int customer_id) {
		return JsonPacket.create(ta.getClientAPI(), 199, "customer_id", customer_id);
	}

	/** 194: a new customer with its name and leader. */
	public byte[] getCreateCustomer(CustomerItem item) {
		// The name goes URL-encoded through TextLogic, while leader_id goes as a number.
		return JsonPacket.create(ta.getClientAPI(), 194, "customer_name",
				TextLogic.getIntent().enCodeUrl(item.getCustomer_name()), "leader_id", item.getLeader_id());
	}

	/** 195: one field of a customer (modify_type 1 leader). */
	public byte[] getUpdateCustomerInfo(int modify_type, CustomerItem item) {
		// customer_id and leader_id are sent whatever modify_type is.
		return JsonPacket.create(ta.getClientAPI(), 195, "modify_type", modify_type, "customer_id", item.getCustomer_id(),
				"leader_id", item.getLeader_id());
	}

	/** 194: the result; on success the new id goes into the item. */
	public int onRevCreateCustomer(String json, CustomerItem item) {
		// The new id goes only into the caller's item; nothing is added to CustomerData or SQLite
		// here.
		int result = getJsonResult(json);
		if (result < 20000) {
			item.setCustomer_id(getCustomerId(json));
		}
		return result;
	}

	/**
	 * Shared body of create (202) and update (204). Name and note are URL-encoded, presell and the
	 * numbers go as they are, and business_id is sent in both cases.
	 */
	private JSONObject getBusinessJson(BusinessItem item) throws Exception {
		JSONObject person = new JSONObject();
		person.put("business_id", item.getBusiness_id());
		person.put("customer_id", item.getCustomer_id());
		person.put("business_name", TextLogic.getIntent().enCodeUrl(item.getBusiness_name()));
		person.put("presell", item.getPresell());
		person.put("deal_date", item.getDeal_date());
		person.put("sell_step", item.getSell_step());
		person.put("business_note", TextLogic.getIntent().enCodeUrl(item.getBusiness_note()));
		person.put("leader_id", item.getLeader());
		return person;
	}

	public byte[] getCreateCustomerBusiness(BusinessItem item) {
		try {
			return JsonPacket.create(ta.getClientAPI(), 202, getBusinessJson(item));
		} catch (Exception e) {
		}
		return null;
	}

	/** 202: the result; on success the new business id goes into the item. */
	public int onRevCreateCustomerBusiness(String json, BusinessItem item) {
		int result = getJsonResult(json);
		if (result < 20000) {
			item.setBusiness_id(getBusinessId(json));
		}
		return result;
	}

	/** 204: one field of a business (modify_type 1 leader, 2 name, 3 money, 4 deal date, 5 stage, 6 note). */
	public byte[] getUpdateBusinessInfo(int modify_type, BusinessItem item) {
		try {
			// Each update sends the whole business body, with modify_type naming the changed
			// field.
			JSONObject person = getBusinessJson(item);
			person.put("modify_type", modify_type);
			return JsonPacket.create(ta.getClientAPI(), 204, person);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sends the business's complete contact id list in one request.
	 */
	public byte[] getUpdateBusinessContacter(int customer_id, int business_id, ArrayList<Integer> ids) {
		try {
			JSONObject person = new JSONObject();
			person.put("customer_id", customer_id);
			person.put("business_id", business_id);
			person.put("contacter_list", JsonPacket.toIdArray(ids, "contacter_id"));
			return JsonPacket.create(ta.getClientAPI(), 205, person);
		} catch (Exception e) {
		}
		return null;
	}

	public byte[] getDeleteBusiness(int customer_id, int business_id) {
		return JsonPacket.create(ta.getClientAPI(), 206, "customer_id", customer_id, "business_id", business_id);
	}

	/** 223: mark_flag 1 marks the business, 0 unmarks it. */
	public byte[] getAddOrCancelMarkBusiness(int business_id, int mark_flag) {
		return JsonPacket.create(ta.getClientAPI(), 223, "business_id", business_id, "mark_flag", mark_flag);
	}

	/** 268: modify_type 2 links the contract to item's bus_id. */
	public byte[] getUpdateContractInfo(int modify_type, ContractItem item) {
		return JsonPacket.create(ta.getClientAPI(), 268, "modify_type", modify_type, "con_id", item.getCon_id(),
				"bus_id", item.getBus_id());
	}

	// --- contracts: the contract screen, repay plans, repayments, invoices, progress replies ---

	public byte[] getContractInfo(int con_id) {
		return JsonPacket.create(ta.getClientAPI(), 265, "con_id", con_id);
	}

	public byte[] getCustomerContractList(int customer_id) {
		return JsonPacket.create(ta.getClientAPI(), 271, "customer_id", customer_id);
	}

	public byte[] getContractContacterList(int con_id) {
		return JsonPacket.create(ta.getClientAPI(), 293, "con_id", con_id);
	}

	public byte[] getContractRepayPlanList(int con_id) {
		return JsonPacket.create(ta.getClientAPI(), 274, "con_id", con_id);
	}

	/** 211: the contract's progresses that have replies (answered as -211). */
	public byte[] getUnreadReplyProgressList(int con_id) {
		return JsonPacket.create(ta.getClientAPI(), 211, "con_id", con_id);
	}

	/** 282: one plan with its repayments and invoices. */
	public byte[] getRepayPlanTimesInfoList(int con_id, int plan_id) {
		return JsonPacket.create(ta.getClientAPI(), 282, "con_id", con_id, "plan_id", plan_id);
	}

	public int getRepayId(String json) {
		return JsonPacket.getInt(json, "repay_id", 0);
	}

	public int getInvoiceId(String json) {
		return JsonPacket.getInt(json, "invoice_id", 0);
	}

	/**
	 * Shared body of create (275) and update (276). Customer and business ids come from the
	 * arguments and the rest from the item; only the note is URL-encoded.
	 */
	private JSONObject getRepayJson(int ctm_id, int bus_id, RepayItem item) throws Exception {
		JSONObject person = new JSONObject();
		person.put("customer_id", ctm_id);
		person.put("business_id", bus_id);
		person.put("con_id", item.getCon_id());
		person.put("plan_id", item.getPlan_id());
		person.put("repay_id", item.getRepay_id());
		person.put("repay_time", item.getRepay_time());
		person.put("repay_money", item.getRepay_money());
		person.put("repay_note", TextLogic.getIntent().enCodeUrl(item.getRepay_note()));
		person.put("is_open_invoice", item.getIs_open_invoice());
		person.put("pay_type", item.getPay_type());
		return person;
	}

	/** 275: a new repayment of a plan; the reply carries its repay_id. */
	public byte[] getCreateRepayLog(int ctm_id, int bus_id, RepayItem item) {
		try {
			return JsonPacket.create(ta.getClientAPI(), 275, getRepayJson(ctm_id, bus_id, item));
		} catch (Exception e) {
		}
		return null;
	}

	public byte[] getUpdateRepayLong(int ctm_id, int bus_id, RepayItem item) {
		try {
			return JsonPacket.create(ta.getClientAPI(), 276, getRepayJson(ctm_id, bus_id, item));
		} catch (Exception e) {
		}
		return null;
	}

	public byte[] getDeleteRepayLog(int ctm_id, int bus_id, int con_id, int repay_id) {
		return JsonPacket.create(ta.getClientAPI(), 277, "customer_id", ctm_id, "business_id", bus_id, "con_id", con_id,
				"repay_id", repay_id);
	}

	/**
	 * Shared body of create (278) and update (279). It is built like getRepayJson but without
	 * pay_type.
	 */
	private JSONObject getInvoiceJson(int ctm_id, int bus_id, InvoiceItem item) throws Exception {
		JSONObject person = new JSONObject();
		person.put("customer_id", ctm_id);
		person.put("business_id", bus_id);
		person.put("con_id", item.getCon_id());
		person.put("plan_id", item.getPlan_id());
		person.put("invoice_id", item.getInvoice_id());
		person.put("invoice_time", item.getInvoice_time());
		person.put("invoice_money", item.getInvoice_money());
		person.put("invoice_note", TextLogic.getIntent().enCodeUrl(item.getInvoice_note()));
		person.put("is_open_invoice", item.getIs_open_invoice());
		return person;
	}

	/** 278: a new invoice of a plan; the reply carries its invoice_id. */
	public byte[] getCreateInvoiceLog(int ctm_id, int bus_id, InvoiceItem item) {
		try {
			return JsonPacket.create(ta.getClientAPI(), 278, getInvoiceJson(ctm_id, bus_id, item));
		} catch (Exception e) {
		}
		return null;
	}

	public byte[] getUpdateInvoiceLog(int ctm_id, int bus_id, InvoiceItem item) {
		try {
			return JsonPacket.create(ta.getClientAPI(), 279, getInvoiceJson(ctm_id, bus_id, item));
		} catch (Exception e) {
		}
		return null;
	}

	public byte[] getDeleteInvoiceLog(int ctm_id, int bus_id, int con_id, int invoice_id) {
		return JsonPacket.create(ta.getClientAPI(), 280, "customer_id", ctm_id, "business_id", bus_id, "con_id", con_id,
				"invoice_id", invoice_id);
	}

	/** 281: a plan's date, money, note and repaid state. */
	public byte[] getUpdateRepayPlan(int ctm_id, int bus_id, PlanItem item) {
		// Only the note is URL-encoded; plan_time goes as the item's long value.
		return JsonPacket.create(ta.getClientAPI(), 281, "customer_id", ctm_id, "business_id", bus_id, "con_id",
				item.getCon_id(), "plan_id", item.getPlan_id(), "plan_time", item.getPlan_time(), "plan_money",
				item.getPlan_money(), "note", TextLogic.getIntent().enCodeUrl(item.getNote()), "is_repay", item.getIs_repay());
	}

	/**
	 * Reads one plan object, with money fields as doubles, plan_time as a long and the rest as
	 * ints or text. Used for each entry of a 274 plan_list and for the top level of a 282 reply.
	 */
	private PlanItem getPlan(JSONObject info) {
		PlanItem item = new PlanItem();
		item.setCon_id(JsonPacket.getInt(info, "con_id", 0));
		item.setPlan_id(JsonPacket.getInt(info, "plan_id", 0));
		item.setPlan_times(JsonPacket.getInt(info, "plan_times", 0));
		item.setPlan_money(info.optDouble("plan_money", 0));
		item.setBack_money(info.optDouble("back_money", 0));
		item.setInvoice_money(info.optDouble("invoice_money", 0));
		item.setPlan_time(info.optLong("plan_time", 0));
		item.setNote(JsonPacket.getText(info, "note"));
		item.setIs_repay(JsonPacket.getInt(info, "is_repay", 0));
		return item;
	}

	/** 282: stores the plan and replaces its stored repayments and invoices. */
	public void onRevGetRepayPlanTimesInfoList(String json) {
		JSONObject person = JsonPacket.parse(json);
		// A failed reply returns before any storage is touched.
		if (getJsonResult(json) >= 20000) {
			return;
		}
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		PlanItem plan = getPlan(person);
		// The plan row is written, then deleteRepayPlanLog clears the plan's stored logs before
		// the repayments and invoices below are inserted, so the stored logs match this reply.
		ta.getSQLiteHelper().insertRepayPlan(ta, teamId, userId, plan);
		ta.getSQLiteHelper().deleteRepayPlanLog(ta, teamId, userId, plan.getPlan_id());
		for (JSONObject info : JsonPacket.getList(person, "repay_list")) {
			RepayItem item = new RepayItem();
			// Each repayment takes con_id and plan_id from the plan, not from its own entry.
			// pay_type falls back to 1.
			item.setCon_id(plan.getCon_id());
			item.setPlan_id(plan.getPlan_id());
			item.setRepay_id(JsonPacket.getInt(info, "repay_id", 0));
			item.setRepay_time(info.optLong("repay_time", 0));
			item.setRepay_money(info.optDouble("repay_money", 0));
			item.setRepay_note(JsonPacket.getText(info, "repay_note"));
			item.setIs_open_invoice(JsonPacket.getInt(info, "is_open_invoice", 0));
			item.setPay_type(JsonPacket.getInt(info, "pay_type", 1));
			ta.getSQLiteHelper().insertRepayLog(ta, teamId, userId, item);
		}
		for (JSONObject info : JsonPacket.getList(person, "invoice_list")) {
			InvoiceItem item = new InvoiceItem();
			// Invoices are likewise tied to the plan's con_id and plan_id.
			item.setCon_id(plan.getCon_id());
			item.setPlan_id(plan.getPlan_id());
			item.setInvoice_id(JsonPacket.getInt(info, "invoice_id", 0));
			item.setInvoice_time(info.optLong("invoice_time", 0));
			item.setInvoice_money(info.optDouble("invoice_money", 0));
			item.setInvoice_note(JsonPacket.getText(info, "invoice_note"));
			item.setIs_open_invoice(JsonPacket.getInt(info, "is_open_invoice", 0));
			ta.getSQLiteHelper().insertInvoiceLog(ta, teamId, userId, item);
		}
	}

	/** 212: a reply to a contract progress; client_flag comes back in the answer. */
	public byte[] getJsonReplyProgress(int ctm_id, int bus_id, int con_id, int pro_id, int receiver_id, String content,
			int reply_type, int client_flag) {
		// reply_content is URL-encoded, while receiver_id and reply_type go as given.
		return JsonPacket.create(ta.getClientAPI(), 212, "customer_id", ctm_id, "business_id", bus_id, "con_id", con_id,
				"pro_id", pro_id, "receiver_id", receiver_id, "reply_content", TextLogic.getIntent().enCodeUrl(content),
				"reply_type", reply_type, "client_flag", client_flag);
	}

	/** -212: {result, client_flag, last_reply_time, reply_id}. */
	public int[] onRevReplyProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		// result falls back to 20001 and the other three values fall back to 0.
		return new int[] { JsonPacket.getInt(person, "result", 20001), JsonPacket.getInt(person, "client_flag", 0),
				JsonPacket.getInt(person, "last_reply_time", 0), JsonPacket.getInt(person, "reply_id", 0) };
	}

	/** -213: {reply_id, pro_id, con_id}. */
	public int[] getOnlineReceiveReplyProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		return new int[] { JsonPacket.getInt(person, "reply_id", 0), JsonPacket.getInt(person, "pro_id", 0),
				getContract_id(json) };
	}

	/** 210: the replies newer than each {pro_id, since time}. */
	public byte[] getJsonGetNewReplyProgressByIDList(int client_flag, ArrayList<long[]> list) {
		try {
			JSONArray array = new JSONArray();
			// Each long[] is {pro_id, reply_time}. Example: a list holding {12, 500} gives
			// pro_list [{pro_id:12, reply_time:500}].
			for (long[] arr : list) {
				array.put(new JSONObject().put("pro_id", arr[0]).put("reply_time", arr[1]));
			}
			JSONObject person = new JSONObject();
			person.put("client_flag", client_flag);
			person.put("pro_list", array);
			return JsonPacket.create(ta.getClientAPI(), 210, person);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * pro_id is passed in: it comes from the enclosing progress in putProgressList, or from the
	 * top level for a pushed reply. reply_type falls back to 1.
	 */
	private ReportReplyItem getReply(JSONObject info, int pro_id) {
		ReportReplyItem item = new ReportReplyItem();
		item.setReplyId(JsonPacket.getInt(info, "reply_id", 0));
		item.setReportId(pro_id);
		item.setReplyerId(JsonPacket.getInt(info, "reply_uid", 0));
		item.setReplyerName(JsonPacket.getText(info, "reply_uname"));
		item.setReplyRecverId(JsonPacket.getInt(info, "receiver_id", 0));
		item.setReplyRecverName(JsonPacket.getText(info, "receiver_name"));
		item.setReplyType(JsonPacket.getInt(info, "reply_type", 1));
		item.setReplyTime(JsonPacket.getInt(info, "reply_time", 0));
		item.setReplyContent(JsonPacket.getText(info, "reply_content"));
		return item;
	}

	/** Stores progress_list (a progress's fields when it carries them, and its replies); returns the new replies stored. */
	private int putProgressList(JSONObject person) {
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		int added = 0;
		for (JSONObject info : JsonPacket.getList(person, "progress_list")) {
			int pro_id = JsonPacket.getInt(info, "pro_id", 0);
			// isNull is true when submit_id is missing or JSON null. Only then are the progress
			// fields skipped, leaving just its replies to store.
			if (!info.isNull("submit_id")) {
				InfoProgressItem item = new InfoProgressItem();
				item.setPro_id(pro_id);
				item.setCon_id(JsonPacket.getInt(info, "con_id", 0));
				item.setSubmit_id(JsonPacket.getInt(info, "submit_id", 0));
				item.setSubmit_name(JsonPacket.getText(info, "submit_name"));
				item.setSubmit_head(JsonPacket.getText(info, "submit_head"));
				item.setLebel(JsonPacket.getText(info, "lebel"));
				item.setContent(JsonPacket.getText(info, "content"));
				item.setVoice_url(JsonPacket.getText(info, "voice_url"));
				item.setVseconds(JsonPacket.getInt(info, "vseconds", 0));
				item.setAddr(JsonPacket.getText(info, "addr"));
				item.setLatitude(info.optDouble("latitude", 0));
				item.setLongitude(info.optDouble("longitude", 0));
				item.setCreate_time(JsonPacket.getInt(info, "create_time", 0));
				// Each picture adds its small and big URLs to the progress's image list before the
				// progress is stored.
				for (JSONObject pic : JsonPacket.getList(info, "pic_info_list")) {
					ImageUrlItem url = new ImageUrlItem();
					url.setSmall_pic_url(JsonPacket.getText(pic, "small_pic"));
					url.setBig_pic_url(JsonPacket.getText(pic, "big_pic"));
					item.getImageList().add(url);
				}
				ta.getSQLiteHelper().insertContractProgress(ta, teamId, userId, item);
			}
			for (JSONObject reply : JsonPacket.getList(info, "reply_list")) {
				// A reply counts only if the insert returns true and its replier is not the
				// current user. Example: of three replies, one insert returns false and one is the
				// user's own, so added = 1. These reply-table calls take the user id before the
				// team id.
				if (ta.getSQLiteHelper().insertContractProgressReply(ta, userId, teamId, getReply(reply, pro_id))
						&& JsonPacket.getInt(reply, "reply_uid", 0) != userId) {
					added++;
				}
			}
		}
		return added;
	}

	// --- Sale funnel and sale targets: 218, 219, 225, 347; their screens read the replies ---

	/** 218: my monthly targets of a year, January first. */
	public byte[] getSetSellObjective(int year, int[] moneyArr) {
		try {
			JSONArray list = new JSONArray();
			// Index i becomes month i + 1, so moneyArr[0] is January and a 12-entry array covers
			// months 1 to 12.
			for (int i = 0; i < moneyArr.length; i++) {
				list.put(new JSONObject().put("month", i + 1).put("money", moneyArr[i]));
			}
			return JsonPacket.create(ta.getClientAPI(), 218, "year", year, "objective_list", list);
		} catch (Exception e) {
		}
		return null;
	}

	/** 219: a user's monthly targets between start and end (s). */
	public byte[] getSellObjectiveList(int user_id, long start_time, long end_time, int type) {
		return JsonPacket.create(ta.getClientAPI(), 219, "user_id", user_id, "start_time", start_time,
				"end_time", end_time, "type", type);
	}

	/** 219: {result, start_time, end_time, type}; each target goes to its user's map by month start (s). */
	public long[] onRevGetSellObjectiveList(String json, SaleTargetData data) {
		JSONObject person = JsonPacket.parse(json);
		for (JSONObject item : JsonPacket.getList(person, "objective_list")) {
			// Targets go into the map of the user named in each entry, keyed by month_time
			// (optLong, 0 when missing).
			data.getTargetMap(JsonPacket.getInt(item, "user_id", 0)).putSaleMap(item.optLong("month_time"),
					JsonPacket.getInt(item, "money", 0));
		}
		// result and type are widened from int into the returned long array.
		return new long[] { JsonPacket.getInt(person, "result", 20001), person.optLong("start_time"),
				person.optLong("end_time"), JsonPacket.getInt(person, "type", 0) };
	}

	/** 225: a user's target, completion and open stages between start and end, with his subordinates or not. */
	public byte[] getSellBusinessCountInfo(int user_id, long start_time, long end_time, int include_under) {
		return JsonPacket.create(ta.getClientAPI(), 225, "user_id", user_id, "start_time", start_time,
				"end_time", end_time, "include_under", include_under);
	}

	/** 225: {result, start_time, end_time, include_under, user_id}; the sums go into data. */
	public long[] onRevGetSellBusinessCountInfo(String json, SaleTargetData data) {
		JSONObject person = JsonPacket.parse(json);
		// Every sum is overwritten, with 0 when missing, whether or not result signals success.
		// The caller gets result back to check.
		data.setObjective_value(person.optDouble("objective_value", 0));
		data.setFirst_step_value(person.optDouble("first_step_value", 0));
		data.setSecond_step_value(person.optDouble("second_step_value", 0));
		data.setThird_step_value(person.optDouble("third_step_value", 0));
		data.setFourth_step_value(person.optDouble("fourth_step_value", 0));
		data.setComplete_value(person.optDouble("complete_value", 0));
		return new long[] { JsonPacket.getInt(person, "result", 20001), person.optLong("start_time"),
				person.optLong("end_time"), JsonPacket.getInt(person, "include_under", 0),
				JsonPacket.getInt(person, "user_id", 0) };
	}

	/** 347: every visible user's stage amounts between start and end (s). */
	public byte[] getJsonGetSaleBusinessInfo(long start_time, long end_time) {
		return JsonPacket.create(ta.getClientAPI(), 347, "start_time", start_time, "end_time", end_time);
	}

	/** 347: replaces data's users with the reply's, each with his department and stage amounts. */
	public void onRevGetSaleBusinessInfo(String json, SaleFunnelData data) {
		JSONObject person = JsonPacket.parse(json);
		// Cleared first, so users absent from this reply drop out. setSale is set only after the
		// list is built, and is true when result is below 20000.
		data.clearSaleList();
		for (JSONObject item : JsonPacket.getList(person, "user_list")) {
			int user_id = JsonPacket.getInt(item, "user_id", 0);
			data.addUserList(user_id);
			// getSaleMap hands back the user's item, which is filled in place.
			SaleFunnelItem sale = data.getSaleMap(user_id);
			sale.setDid(JsonPacket.getInt(item, "did", 0));
			sale.setFirst_step(item.optDouble("first_step", 0));
			sale.setSecond_step(item.optDouble("second_step", 0));
			sale.setThird_step(item.optDouble("third_step", 0));
			sale.setFourth_step(item.optDouble("fourth_step", 0));
			sale.setComplete(item.optDouble("complete", 0));
		}
		data.setSale(JsonPacket.getInt(person, "result", 20001) < 20000);
	}
}
