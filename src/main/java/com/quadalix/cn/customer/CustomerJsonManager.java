package com.quadalix.cn.customer;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.business.saletarget.SaleFunnelData;
import com.quadalix.cn.customer.business.saletarget.SaleFunnelItem;
import com.quadalix.cn.customer.business.saletarget.SaleTargetData;
import com.quadalix.cn.customer.clue.ClueItem;
import com.quadalix.cn.customer.contract.ContractItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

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

	public int getContract_id(String json) {
		return JsonPacket.getInt(json, "con_id", 0);
	}

	public int getClient_flag(String json) {
		return JsonPacket.getInt(json, "client_flag", 0);
	}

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
		for (JSONObject item : JsonPacket.getList(JsonPacket.parse(json), listName)) {
			int id = JsonPacket.getInt(item, idName, 0);
			int time = JsonPacket.getInt(item, "update_time", 0);
			int local;
			switch (kind) {
			case 1:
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
			if (id != 0 && (time > local || time == 0) && !ids.contains(id)) {
				ids.add(id);
			}
		}
	}

	public void onRevGetCustomerIDList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "customer_list", "customer_id", 1, ids);
	}

	public void onRevGetCustomerBusinessList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "business_list", "business_id", 2, ids);
	}

	public void onRevGetBusinessIDList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "business_list", "business_id", 2, ids);
	}

	public void onRevContractIDList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "con_list", "con_id", 3, ids);
	}

	public void onRevGetCustomerContractList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "con_list", "con_id", 3, ids);
	}

	public void onRevGetContacterIdList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "contacter_list", "contacter_id", 4, ids);
	}

	public void onRevGetCustomerClueIdList(String json, ArrayList<Integer> ids) {
		getUpdateIdList(json, "clue_list", "clue_id", 5, ids);
	}

	private void putCustomer(JSONObject info) {
		CustomerItem item = getData().getCustomerMap(JsonPacket.getInt(info, "customer_id", 0));
		item.setCustomer_id(JsonPacket.getInt(info, "customer_id", 0));
		item.setCustomer_name(JsonPacket.getText(info, "customer_name"));
		item.setLeader_id(JsonPacket.getInt(info, "leader_id", 0));
		item.setStatus(JsonPacket.getInt(info, "status", 0));
		item.setUpdate_time(JsonPacket.getInt(info, "update_time", 0));
		getData().putCustomerMap(item.getCustomer_id(), item);
		getData().addCustomerList(item.getCustomer_id());
	}

	private void putBusiness(JSONObject info) {
		int businessId = JsonPacket.getInt(info, "business_id", 0);
		BusinessItem item = getData().getBusinessMap(businessId);
		item.setBusiness_id(businessId);
		item.setCustomer_id(JsonPacket.getInt(info, "customer_id", 0));
		item.setBusiness_name(JsonPacket.getText(info, "business_name"));
		item.setBusiness_note(JsonPacket.getText(info, "business_note"));
		item.setPresell(JsonPacket.getText(info, "presell"));
		item.setDeal_date(info.optLong("deal_date", 0));
		item.setSell_step(JsonPacket.getInt(info, "sell_step", 1));
		item.setLeader(JsonPacket.getInt(info, "leader_id", 0));
		item.setCreate_time(JsonPacket.getInt(info, "create_time", 0));
		item.setUpdate_time(JsonPacket.getInt(info, "update_time", 0));
		getData().putBusinessMap(businessId, item);
		if (!getData().getBusinessList().contains(businessId)) {
			getData().addBusinessList(0, businessId);
		}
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
		getData().putContractMap(item.getCon_id(), item);
	}

	private void putContacter(JSONObject info) {
		ContacterItem item = getData().getContacterMap(JsonPacket.getInt(info, "contacter_id", 0));
		item.setContacter_id(JsonPacket.getInt(info, "contacter_id", 0));
		item.setCustomer_id(JsonPacket.getInt(info, "customer_id", 0));
		item.setContacter_name(JsonPacket.getText(info, "contacter_name"));
		item.setJob(JsonPacket.getText(info, "job"));
		item.setMobile(JsonPacket.getText(info, "mobile"));
		getData().putContacterMap(item.getContacter_id(), item);
	}

	private void putClue(JSONObject info) {
		ClueItem item = getData().getClueMap(JsonPacket.getInt(info, "clue_id", 0));
		item.setClue_id(JsonPacket.getInt(info, "clue_id", 0));
		item.setClue_name(JsonPacket.getText(info, "clue_name"));
		item.setLeader_id(JsonPacket.getInt(info, "leader_id", 0));
		item.setStatus(JsonPacket.getInt(info, "status", 1));
		item.setUpdate_time(JsonPacket.getInt(info, "update_time", 0));
		getData().putClueMap(item.getClue_id(), item);
	}

	public synchronized void onRevGetCustomerInfoByIDList(String json) {
		for (JSONObject info : JsonPacket.getList(JsonPacket.parse(json), "customer_info_list")) {
			putCustomer(info);
		}
	}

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
		item.getContacterList().clear();
		item.getContacterList().addAll(JsonPacket.getIdList(person, "contacter_list", "contacter_id"));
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

	/** 274: returns is_finish_pkt; the plans reach the contract screens as the broadcast json. */
	public int onRevGetContractRepayPlanList(String json) {
		return JsonPacket.getInt(json, "is_finish_pkt", 1);
	}

	/** 223: {result, business_id, mark_flag}. */
	public synchronized void onRevAddOrCancelMarkBusiness(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			BusinessItem item = getData().getBusinessMap(JsonPacket.getInt(person, "business_id", 0));
			item.setMark_flag(JsonPacket.getInt(person, "mark_flag", 0));
			getData().putBusinessMap(item.getBusiness_id(), item);
		}
	}

	/** 214: {result, customer_id, mark_flag}. */
	public synchronized void onRevAddOrCancelMarkCustomer(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			CustomerItem item = getData().getCustomerMap(JsonPacket.getInt(person, "customer_id", 0));
			item.setMark_flag(JsonPacket.getInt(person, "mark_flag", 0));
			getData().putCustomerMap(item.getCustomer_id(), item);
		}
	}

	/** 211 (contract): the contract's unread follow-up replies. */
	public synchronized void onRevGetUnreadReplyProgressList(String json) {
		JSONObject person = JsonPacket.parse(json);
		ContractItem item = getData().getContractMap(JsonPacket.getInt(person, "con_id", 0));
		item.setUnread(JsonPacket.getList(person, "reply_list").size());
		getData().putContractMap(item.getCon_id(), item);
	}

	/** 213 (contract): one more unread reply on the contract. */
	public synchronized void onRevOnlineReceiveReplyProgress(String json) {
		ContractItem item = getData().getContractMap(getContract_id(json));
		item.setUnread(item.getUnread() + 1);
		getData().putContractMap(item.getCon_id(), item);
		ta.getUserInfo().setUnread_con_count(ta.getUserInfo().getUnread_con_count() + 1);
	}

	/** 208 (contract), 209 and 210 (client_flag 1): the contract screens read the broadcast json. */
	public void onRevGetProgressIDList(String json) {
	}

	public int onRevGetProgressInfoByIDList(String json) {
		return JsonPacket.getInt(json, "is_finish_pkt", 1);
	}

	public void onRevGetNewReplyProgressByIDList(String json) {
	}

	// --- Sale funnel and sale targets (issue 12): 218, 219, 225, 347; their screens read the replies ---

	/** 218: my monthly targets of a year, January first. */
	public byte[] getSetSellObjective(int year, int[] moneyArr) {
		try {
			JSONArray list = new JSONArray();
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
			data.getTargetMap(JsonPacket.getInt(item, "user_id", 0)).putSaleMap(item.optLong("month_time"),
					JsonPacket.getInt(item, "money", 0));
		}
		return new long[] { JsonPacket.getInt(person, "result", 20001), person.optLong("start_time"),
				person.optLong("end_time"), JsonPacket.getInt(person, "type", 0) };
	}

	/** 225: a user's target, completion and open stages between start and end, with his subordinates or not. */
	public byte[] getSellBusinessCountInfo(int user_id, long start_time, long end_time, int include_under) {
		return JsonPacket.create(ta.getClientAPI(), 225, "user_id", user_id, "start_time", start_time,
				"end_time", end_time, "include_under", include_under);
	}

	/** 225: {result, start_time, end_time, include_under}; the sums go into data. */
	public long[] onRevGetSellBusinessCountInfo(String json, SaleTargetData data) {
		JSONObject person = JsonPacket.parse(json);
		data.setObjective_value(person.optDouble("objective_value", 0));
		data.setFirst_step_value(person.optDouble("first_step_value", 0));
		data.setSecond_step_value(person.optDouble("second_step_value", 0));
		data.setThird_step_value(person.optDouble("third_step_value", 0));
		data.setFourth_step_value(person.optDouble("fourth_step_value", 0));
		data.setComplete_value(person.optDouble("complete_value", 0));
		return new long[] { JsonPacket.getInt(person, "result", 20001), person.optLong("start_time"),
				person.optLong("end_time"), JsonPacket.getInt(person, "include_under", 0) };
	}

	/** 347: every visible user's stage amounts between start and end (s). */
	public byte[] getJsonGetSaleBusinessInfo(long start_time, long end_time) {
		return JsonPacket.create(ta.getClientAPI(), 347, "start_time", start_time, "end_time", end_time);
	}

	/** 347: replaces data's users with the reply's, each with his department and stage amounts. */
	public void onRevGetSaleBusinessInfo(String json, SaleFunnelData data) {
		JSONObject person = JsonPacket.parse(json);
		data.clearSaleList();
		for (JSONObject item : JsonPacket.getList(person, "user_list")) {
			int user_id = JsonPacket.getInt(item, "user_id", 0);
			data.addUserList(user_id);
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
