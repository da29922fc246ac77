/*
 * Builds the JSON packets for customer follow-ups through JsonPacket and parses the server's
 * replies into SQLite rows, UserInfo counters and in-memory customer and business items. Requests
 * either go back to the caller as byte arrays or, for 208 and the 209 it triggers, go straight out
 * through the application's TcpManager. A 208 answer drives the sync: ids not yet stored are asked
 * for with 209, whose answer stores each progress and its replies, while a 210 answer stores
 * replies only. Each parser treats a result below 20000 as success, and a missing result reads as
 * 20001, so it counts as a failure.
 */
package com.quadalix.cn.customer.info;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.pic.PicJsonManager;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.json.JsonPacket;
import org.talbenor.logic.TextLogic;

/**
 * Customer follow-ups (progresses) of customers, businesses and clues: creating one (201), their ids
 * (208) and rows with replies (209, 210, stored in SQLite), replying (212) and replies pushed to me
 * (213); and the unread CRM counts the login sequence asks for (220), stored in UserInfo. The
 * contract's progresses (con_id not 0, client_flag 1) go through CustomerJsonManager instead.
 */
public class CustomerProgressJsonManager {

	private ClientAPI mClientAPI;

	private TeamApplication ta;

	/**
	 * The context's application object must be the TeamApplication, since it is cast; the client
	 * API is fetched once here and reused by every packet builder.
	 */
	public CustomerProgressJsonManager(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
		this.mClientAPI = ta.getClientAPI();
	}

	public byte[] getJsonGetCustomerBusinessUnreadNum() {
		// The request carries an empty body; the counts come back in the 220 reply.
		return JsonPacket.create(mClientAPI, 220, new JSONObject());
	}

	/** 220: unread follow-up replies on customers, businesses, contracts, and repays to check. */
	public void parserJsonGetCustomerBusinessUnreadNum(String json) {
		JSONObject person = JsonPacket.parse(json);
		// With no result field the default 20001 fails the check, so the stored counts stay as
		// they were; on success each missing count is written as 0.
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			UserInfo info = ta.getUserInfo();
			info.setUnread_ctm_count(JsonPacket.getInt(person, "unread_ctm_count", 0));
			info.setUnread_bus_count(JsonPacket.getInt(person, "unread_bus_count", 0));
			info.setUnread_con_count(JsonPacket.getInt(person, "unread_con_count", 0));
			info.setUnread_repay_count(JsonPacket.getInt(person, "unread_repay_count", 0));
		}
	}

	/** 212: {pro_id, customer_id}; pro_id is -2 at the team space limit, -1 on another failure. */
	public int[] parserJsonReplyProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		// Success yields the server's pro_id (0 when absent); failure maps 20048 to -2, 20047 to
		// -3 and any other code to -1, so result 20048 returns {-2, customer_id}.
		int proId = result < 20000 ? JsonPacket.getInt(person, "pro_id", 0) : result == 20048 ? -2 : result == 20047 ? -3 : -1;
		// The pending reply is looked up by the client_flag echoed from the 212 request and
		// removed before the outcome is checked, so it leaves the pending store on failure as well
		// as on success.
		ReportReplyItem temp = ta.getReportDataManger().getTempReplyData(JsonPacket.getInt(person, "client_flag", 0));
		ta.getReportDataManger().removeTempReplyData(JsonPacket.getInt(person, "client_flag", 0));
		if (proId > 0) {
			temp.setReplyId(JsonPacket.getInt(person, "reply_id", 0));
			// Keeps the locally set reply time when the server sends no last_reply_time.
			temp.setReplyTime(JsonPacket.getInt(person, "last_reply_time", temp.getReplyTime()));
			temp.setReplyStatus(0);
			// My own reply is stored with is_read 1, so it never counts as unread.
			ta.getSQLiteHelper().insertCustomerProgressReply(ta, ta.getUserInfo().getUserId(), ta.getUserInfo().getTeamId(),
					JsonPacket.getInt(person, "customer_id", 0), JsonPacket.getInt(person, "business_id", 0),
					JsonPacket.getInt(person, "is_clue", 0), temp, 1);
		}
		// customer_id is read again from the reply and is 0 when the field is absent, whatever the
		// outcome.
		return new int[] { proId, JsonPacket.getInt(person, "customer_id", 0) };
	}

	/** 213: {pro_id, customer_id} of a reply pushed to me. */
	public int[] parserJsonOnlineReceiveReplyProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		int customerId = JsonPacket.getInt(person, "customer_id", 0);
		int businessId = JsonPacket.getInt(person, "business_id", 0);
		int proId = JsonPacket.getInt(person, "pro_id", 0);
		// Pushed replies are stored as unread (0) unless the packet's is_read says otherwise.
		insertReply(proId, person, 0);
		// The customer counters always go up by one; the business counter, its item and its SQLite
		// row go up only when business_id is not 0.
		ta.getUserInfo().setUnread_ctm_count(ta.getUserInfo().getUnread_ctm_count() + 1);
		CustomerItem customer = ta.getCustomerData().getCustomerMap(customerId);
		customer.setUnread(customer.getUnread() + 1);
		if (businessId != 0) {
			ta.getUserInfo().setUnread_bus_count(ta.getUserInfo().getUnread_bus_count() + 1);
			BusinessItem business = ta.getCustomerData().getBusinessMap(businessId);
			business.setUnread(business.getUnread() + 1);
			ta.getSQLiteHelper().updateBusinessUnReadNum(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),
					businessId, business.getUnread());
		}
		return new int[] { proId, customerId };
	}

	/** 201: the new progress id, -2 at the team space limit, -1 on another failure. */
	public int parserCreateCustomerProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		if (result < 20000) {
			// A success without pro_id also returns -1.
			return JsonPacket.getInt(person, "pro_id", -1);
		}
		// Same failure mapping as 212, except that 20047 is not singled out, so it returns -1
		// here.
		return result == 20048 ? -2 : -1;
	}

	/** 210: stores the replies newer than the times asked for. */
	public void parserJsonGetNewReplyProgressByIDList(String json) {
		for (JSONObject pro : JsonPacket.getList(JsonPacket.parse(json), "progress_list")) {
			// Only replies are stored; the progress rows themselves are left as they are.
			insertReplies(pro);
		}
	}

	/** 209: stores the progresses with their replies; returns is_finish_pkt. */
	public int parserJsonGetProgressInfoByIDList(String json) {
		JSONObject person = JsonPacket.parse(json);
		for (JSONObject pro : JsonPacket.getList(person, "progress_list")) {
			// The progress row is written before its replies.
			insertProgress(pro);
			insertReplies(pro);
		}
		// is_finish_pkt defaults to 1 when the field is absent.
		return JsonPacket.getInt(person, "is_finish_pkt", 1);
	}

	/** 208: asks (209) for the progresses of the list not stored yet; returns is_finish_pkt. */
	public int parserJsonGetProgressIDList(String json) {
		JSONObject person = JsonPacket.parse(json);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int proId : JsonPacket.getIdList(person, "pro_list", "pro_id")) {
			// SQLite is checked per id, so ids already stored are not asked for again.
			if (!ta.getSQLiteHelper().isCustomerProgressStored(ta, ta.getUserInfo().getTeamId(),
					ta.getUserInfo().getUserId(), proId)) {
				ids.add(proId);
			}
		}
		// Nothing is sent when the list is empty or every listed id is already stored.
		if (ids.size() > 0) {
			ta.getTcpManager().onAddSendData(true, getJsonGetProgressInfoByIDList(ids));
		}
		return JsonPacket.getInt(person, "is_finish_pkt", 1);
	}

	/** 201: a progress of a customer (and a business when businessId is not 0). */
	public byte[] getJsonCreateCustomerProgress(int customerId, int businessId, String lebel, String content,
			String longitude, String latitude, String address, ArrayList<ImageUrlItem> imageUrls, String voiceUrl,
			int vseconds) {
		try {
			TextLogic text = TextLogic.getIntent();
			JSONObject person = new JSONObject();
			person.put("customer_id", customerId);
			person.put("business_id", businessId);
			person.put("con_id", 0);
			person.put("lebel", text.enCodeUrl(lebel));
			person.put("content", text.enCodeUrl(content));
			person.put("longitude", text.enCodeUrl(longitude));
			person.put("latitude", text.enCodeUrl(latitude));
			person.put("addr", text.enCodeUrl(address));
			// The picture list goes in as a parsed JSON array, not as a string; a parse error
			// lands in the catch below.
			person.put("pic_info_list", new JSONArray(new PicJsonManager().getPicUrlJson(imageUrls)));
			person.put("voice_url", text.enCodeUrl(voiceUrl));
			person.put("vseconds", vseconds);
			return JsonPacket.create(mClientAPI, 201, person);
		} catch (Exception e) {
		}
		// Reached only when building the packet threw, so callers get null then.
		return null;
	}

	/** 208 for a customer's (and business's) progresses; sends itself, its callers don't. */
	public void getJsonGetProgressIDList(int customerId, int businessId) {
		// Queued with the same flag as the 209 follow-up in parserJsonGetProgressIDList.
		ta.getTcpManager().onAddSendData(true, JsonPacket.create(mClientAPI, 208, "customer_id", customerId,
				"business_id", businessId, "con_id", 0));
	}

	/** 209 (client_flag 0: a customer's progresses). */
	public byte[] getJsonGetProgressInfoByIDList(ArrayList<Integer> proIds) {
		try {
			// A failure while building the id array returns null.
			return JsonPacket.create(mClientAPI, 209, "client_flag", 0, "pro_id_list", JsonPacket.toIdArray(proIds, "pro_id"));
		} catch (Exception e) {
		}
		return null;
	}

	/** 210 (client_flag 0): the replies after each {pro_id, last reply time}. */
	public byte[] getJsonGetNewReplyProgressByIDList(ArrayList<int[]> list) {
		try {
			JSONArray array = new JSONArray();
			for (int[] pro : list) {
				// pro[0] is the progress id and pro[1] its last known reply time; {12, 1500}
				// becomes {"pro_id":12,"reply_time":1500}.
				array.put(new JSONObject().put("pro_id", pro[0]).put("reply_time", pro[1]));
			}
			return JsonPacket.create(mClientAPI, 210, "client_flag", 0, "pro_list", array);
		} catch (Exception e) {
		}
		return null;
	}

	/** 212: a reply to the progress's author (replyType 1) or to a replier (2). */
	public byte[] getJsonReplyProgress(int customerId, int businessId, int proId, int receiverId, String content,
			int replyType, int clientFlag, int isClue) {
		// Only the content is URL-encoded; ids and flags go as numbers, and clientFlag is echoed
		// back so parserJsonReplyProgress can find the pending reply.
		return JsonPacket.create(mClientAPI, 212, "customer_id", customerId, "business_id", businessId, "con_id", 0,
				"pro_id", proId, "receiver_id", receiverId, "reply_content", TextLogic.getIntent().enCodeUrl(content),
				"reply_type", replyType, "client_flag", clientFlag, "is_clue", isClue);
	}

	private void insertProgress(JSONObject pro) {
		CustomerProgressData item = new CustomerProgressData();
		item.setProId(JsonPacket.getInt(pro, "pro_id", 0));
		item.setCustomerId(JsonPacket.getInt(pro, "customer_id", 0));
		item.setProBusinessId(JsonPacket.getInt(pro, "business_id", 0));
		// The business name comes from the in-memory business map, not from the packet.
		item.setProBusinessName(ta.getCustomerData().getBusinessMap(item.getProBusinessId()).getBusiness_name());
		item.setProSubmitterId(JsonPacket.getInt(pro, "submit_id", 0));
		item.setProSubmitterName(JsonPacket.getText(pro, "submit_name"));
		item.setProSubmitterHead(JsonPacket.getText(pro, "submit_head"));
		item.setProLebel(JsonPacket.getText(pro, "lebel"));
		item.setProContent(JsonPacket.getText(pro, "content"));
		item.setProAudioPath(JsonPacket.getText(pro, "voice_url"));
		item.setProAudioTimeLen(JsonPacket.getInt(pro, "vseconds", 0));
		// Voice (1) needs both a non-empty voice_url and vseconds above 0; a voice_url with
		// vseconds 0 stays text (0).
		item.setProMsgType(item.getProAudioPath().length() > 0 && item.getProAudioTimeLen() > 0 ? 1 : 0);
		item.setProLocationStr(JsonPacket.getText(pro, "addr"));
		item.setProLongitude(JsonPacket.getText(pro, "longitude"));
		item.setProLatitude(JsonPacket.getText(pro, "latitude"));
		item.setProCreateTime(JsonPacket.getInt(pro, "create_time", 0));
		// update_time falls back to create_time when the packet has none.
		item.setProUpdateTime(JsonPacket.getInt(pro, "update_time", item.getProCreateTime()));
		for (JSONObject pic : JsonPacket.getList(pro, "pic_info_list")) {
			ImageUrlItem url = new ImageUrlItem();
			url.setSmall_pic_url(JsonPacket.getText(pic, "small_pic"));
			url.setBig_pic_url(JsonPacket.getText(pic, "big_pic"));
			item.addProImgUrls(url);
		}
		// proPicJson is rebuilt from the parsed URLs, so it matches pic_info_list.
		item.setProPicJson(new PicJsonManager().getPicUrlJson(item.getProImgUrls()));
		// Progresses fetched in full are stored as read and with their detail loaded.
		item.setIsRead(1);
		item.setIsGetDetail(1);
		ta.getSQLiteHelper().insertCustomerProgress(ta, ta.getUserInfo().getUserId(), ta.getUserInfo().getTeamId(), item);
	}

	/** Stores the progress's reply_list; is_read (the server's flag for me) defaults to read. */
	private void insertReplies(JSONObject pro) {
		// Every reply is stored under the enclosing progress's pro_id.
		int proId = JsonPacket.getInt(pro, "pro_id", 0);
		for (JSONObject reply : JsonPacket.getList(pro, "reply_list")) {
			insertReply(proId, reply, 1);
		}
	}

	/**
	 * defaultRead applies only when the reply has no is_read field: 1 for fetched lists, 0 for
	 * pushes.
	 */
	private void insertReply(int proId, JSONObject reply, int defaultRead) {
		ReportReplyItem item = new ReportReplyItem();
		item.setReplyId(JsonPacket.getInt(reply, "reply_id", 0));
		item.setReportId(proId);
		item.setReplyerId(JsonPacket.getInt(reply, "reply_uid", 0));
		item.setReplyerName(JsonPacket.getText(reply, "reply_uname"));
		item.setReplyRecverId(JsonPacket.getInt(reply, "receiver_id", 0));
		item.setReplyRecverName(JsonPacket.getText(reply, "receiver_name"));
		// reply_type defaults to 1, a reply to the progress's author.
		item.setReplyType(JsonPacket.getInt(reply, "reply_type", 1));
		item.setReplyTime(JsonPacket.getInt(reply, "reply_time", 0));
		item.setReplyContent(JsonPacket.getText(reply, "reply_content"));
		// customer_id, business_id and is_clue come from the reply object itself, each 0 when
		// missing.
		ta.getSQLiteHelper().insertCustomerProgressReply(ta, ta.getUserInfo().getUserId(), ta.getUserInfo().getTeamId(),
				JsonPacket.getInt(reply, "customer_id", 0), JsonPacket.getInt(reply, "business_id", 0),
				JsonPacket.getInt(reply, "is_clue", 0), item, JsonPacket.getInt(reply, "is_read", defaultRead));
	}
}
