package com.quadalix.cn.apply;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.data.ApplyReplyItem;
import com.quadalix.cn.pic.PicJsonManager;
import com.quadalix.imageloader.ImageUrlItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;
import org.talbenor.logic.TextLogic;

/**
 * Application (approval) requests. The login sequence asks for the apply models (156) and the three
 * apply lists (161: type 1 mine, 2 to approve, 3 copied to me) from the time last fetched, which is
 * kept in SQLite's first-time table under type+2.
 */
public class ApplyJsonManager {

	private ClientAPI mClientAPI;

	private TeamApplication ta;

	public ApplyJsonManager(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
		this.mClientAPI = ta.getClientAPI();
	}

	public ApplyJsonManager(ClientAPI mClientAPI) {
		this.mClientAPI = mClientAPI;
	}

	public byte[] getJsonApplyModelList() {
		return JsonPacket.create(mClientAPI, 156, new JSONObject());
	}

	/** Keeps each model type's closer (100 holiday ... 500 work) in ApplyModel. */
	public synchronized void parseJsonApplyModelList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			ApplyModel.getIntence().clearModel();
			for (JSONObject item : JsonPacket.getList(person, "model_list")) {
				ApplyModel.getIntence().putCloserId(JsonPacket.getInt(item, "model_type", 0),
						JsonPacket.getInt(item, "closer_id", 0));
			}
		}
	}

	/** 157: the content is the create screen's JSON (its strings URL-encoded), pictures as pic_info_list. */
	public byte[] sendJsonSubmitApply(int modelType, int approvalId, String content, ArrayList<ImageUrlItem> imageUrls) {
		try {
			JSONObject person = new JSONObject();
			person.put("model_type", modelType);
			person.put("approve_id", approvalId);
			person.put("content", JsonPacket.parse(content));
			person.put("pic_info_list", new JSONArray(new PicJsonManager().getPicUrlJson(imageUrls)));
			return JsonPacket.create(mClientAPI, 157, person);
		} catch (Exception e) {
		}
		return null;
	}

	/** 157: the new apply id; -2 team space limit, -1 failure. */
	public int parserJsonSubmitApply(String json) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		if (result == 20048) {
			return -2;
		}
		return result < 20000 ? JsonPacket.getInt(person, "apply_id", -1) : -1;
	}

	public byte[] getJsonGetApplyDetailInfo(int modelType, int applyId) {
		return JsonPacket.create(mClientAPI, 162, "model_type", modelType, "apply_id", applyId);
	}

	/** 159: approve (status 1) or send back (2), as the approver or, once approved, as the closer. */
	public byte[] sendJsonApplyReply(int applyId, int status, String content) {
		return JsonPacket.create(mClientAPI, 159, "apply_id", applyId, "status", status, "content",
				TextLogic.getIntent().enCodeUrl(content));
	}

	/** 165: copies the application to the colleagues. */
	public byte[] sendJsonApplyCopy(int applyId, ArrayList<Integer> userIds) {
		try {
			return JsonPacket.create(mClientAPI, 165, "apply_id", applyId, "user_list",
					JsonPacket.toIdArray(userIds, "user_id"));
		} catch (Exception e) {
		}
		return null;
	}

	/** 159 / 165: the result, -1 on failure; on success the application as it now is is stored. */
	public int parserJsonApplyHandle(String json) {
		JSONObject person = JsonPacket.parse(json);
		return saveApplyDetail(person) == null ? -1 : JsonPacket.getInt(person, "result", 20001);
	}

	/**
	 * 162, 159, 165 and push 160 carry the application ("type": the list it is in for me) and all
	 * its replies: both are stored. Returns the stored item, null when the reply failed.
	 */
	private ApplyItem saveApplyDetail(JSONObject person) {
		JSONObject apply = person.optJSONObject("apply");
		if (ta == null || apply == null || JsonPacket.getInt(person, "result", 20001) >= 20000) {
			return null;
		}
		ApplyItem item = getApplyItem(apply, JsonPacket.getInt(person, "type", 1));
		item.setRowId(ta.getSQLiteHelper().insertApproval(ta, ta.getUserInfo().getTeamId(),
				ta.getUserInfo().getUserId(), item));
		ArrayList<ApplyReplyItem> replies = new ArrayList<ApplyReplyItem>();
		for (JSONObject object : JsonPacket.getList(person, "reply_list")) {
			ApplyReplyItem reply = new ApplyReplyItem();
			reply.setReplyUserId(JsonPacket.getInt(object, "user_id", 0));
			reply.setReplyUserName(JsonPacket.getText(object, "user_name"));
			reply.setReplyContent(JsonPacket.getText(object, "content"));
			reply.setReplyStatus(JsonPacket.getInt(object, "status", 0));
			reply.setReplyTime(JsonPacket.getInt(object, "time", 0));
			replies.add(reply);
		}
		ta.getSQLiteHelper().insertApprovalReply(ta, item.getRowId(), replies);
		return item;
	}

	public byte[] sendJsonGetApplyList(int startIdx, int type, int startTime, int count) {
		return JsonPacket.create(mClientAPI, 161, "start_idx", startIdx, "type", type, "start_time", startTime,
				"get_num", count);
	}

	/**
	 * 161: stores the applications in SQLite and moves the type's fetch time on to the newest
	 * update_time of the reply. Returns is_finish_pkt.
	 */
	public int parserJsonGetApplyList(String json) {
		JSONObject person = JsonPacket.parse(json);
		int type = JsonPacket.getInt(person, "type", 0);
		if (ta != null && type >= 1 && type <= 3 && JsonPacket.getInt(person, "result", 20001) < 20000) {
			int teamId = ta.getUserInfo().getTeamId();
			int userId = ta.getUserInfo().getUserId();
			int time = ta.getSQLiteHelper().queryFristTime(ta, teamId, userId, type + 2);
			int newest = time;
			for (JSONObject item : JsonPacket.getList(person, "apply_list")) {
				newest = Math.max(newest, JsonPacket.getInt(item, "update_time", 0));
				ta.getSQLiteHelper().insertApproval(ta, teamId, userId, getApplyItem(item, type));
			}
			if (newest > time) {
				ta.getSQLiteHelper().insertFristTime(ta, teamId, userId, newest, type + 2);
			}
		}
		return JsonPacket.getInt(person, "is_finish_pkt", 1);
	}

	private ApplyItem getApplyItem(JSONObject object, int type) {
		ApplyItem item = new ApplyItem();
		item.setListType(type);
		item.setApplyId(JsonPacket.getInt(object, "apply_id", 0));
		item.setModelType(JsonPacket.getInt(object, "model_type", 0));
		item.setApplyUserId(JsonPacket.getInt(object, "apply_user_id", 0));
		item.setApplyUserName(JsonPacket.getText(object, "apply_user_name"));
		item.setApprovalId(JsonPacket.getInt(object, "approve_id", 0));
		item.setApprovalName(JsonPacket.getText(object, "approval_name"));
		item.setApprovalStatus(JsonPacket.getInt(object, "approval_status", 0));
		item.setCloserId(JsonPacket.getInt(object, "closer_id", 0));
		item.setCloserName(JsonPacket.getText(object, "closer_name"));
		item.setCloserStatus(JsonPacket.getInt(object, "closer_status", 0));
		JSONObject content = object.optJSONObject("content");
		item.setApplyJsonContent(content == null ? "" : content.toString());
		JSONArray pics = object.optJSONArray("pic_info_list");
		item.setPicJson(pics == null ? "" : pics.toString());
		item.parsePicJson();
		item.setUpdate_time(JsonPacket.getInt(object, "update_time", 0));
		return item;
	}

	/** 162: {result (-1 on failure), apply_id}; the application and its replies are stored. */
	public int[] parserJsonGetApplyDetailInfo(String json) {
		JSONObject person = JsonPacket.parse(json);
		int result = saveApplyDetail(person) == null ? -1 : JsonPacket.getInt(person, "result", 20001);
		return new int[] { result, JsonPacket.getInt(person, "apply_id", 0) };
	}

	/** 158: an application reached me; the list of its type is fetched from the last time. */
	public void parserJsonRecvApplyOnline(String json) {
		onRefreshApplyList(JsonPacket.getInt(json, "type", 2));
	}

	/**
	 * 160: an application of mine was answered; it is stored with its replies, unread, and my list
	 * is fetched from the last time.
	 */
	public void parserJsonRecvApplyReplyOnline(String json) {
		ApplyItem item = saveApplyDetail(JsonPacket.parse(json));
		if (item != null) {
			item.setIsRead(0);
			ta.getSQLiteHelper().updateApproval(ta, item);
		}
		onRefreshApplyList(JsonPacket.getInt(json, "type", 1));
	}

	/** 365: {result, apply_id}. */
	public int[] parseJsonDeleteApplication(String json) {
		JSONObject person = JsonPacket.parse(json);
		return new int[] { JsonPacket.getInt(person, "result", 20001), JsonPacket.getInt(person, "apply_id", 0) };
	}

	private void onRefreshApplyList(int type) {
		if (ta != null && type >= 1 && type <= 3) {
			int time = ta.getSQLiteHelper().queryFristTime(ta, ta.getUserInfo().getTeamId(),
					ta.getUserInfo().getUserId(), type + 2);
			ta.getTcpManager().onAddSendData(true, sendJsonGetApplyList(0, type, time, 20));
		}
	}
}
