package org.talbenor.json;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;
import com.quadalix.R;
import com.quadalix.cn.news.NewsItem;

import org.json.JSONObject;
import org.talbenor.data.NbPulsTipsDataManager;
import org.talbenor.data.TeamApplication;

/**
 * The report-form (NB) tips an NB administrator sees: the lists the login sequence asks for fill
 * NbPulsTipsDataManager's lists 1 (forms to check, 408), 2 (report-form invites, 396), 3 (forms not
 * set up, 411), 4 (NB customer rechecks, 413) and 5 (NB invites, 412); the pushes add to or remove
 * from them. A push that answers one of mine leaves a system row in the recent news.
 */
public class NbPlusTipsJsonManager {

	private ClientAPI mClientAPI;

	private TeamApplication ta;

	public NbPlusTipsJsonManager(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
		this.mClientAPI = ta.getClientAPI();
	}

	public byte[] getJsonGetAllNeedCheckForms() {
		return JsonPacket.create(mClientAPI, 408, new JSONObject());
	}

	public byte[] getJsonGetUnhandleInviteForReportForm() {
		return JsonPacket.create(mClientAPI, 396, new JSONObject());
	}

	public byte[] getJsonGetAllNotSetFormsList() {
		return JsonPacket.create(mClientAPI, 411, new JSONObject());
	}

	public byte[] getJsonGetAllNotHandleNBCusInviteList() {
		return JsonPacket.create(mClientAPI, 413, new JSONObject());
	}

	public byte[] getJsonGetAllNotHandleNBInviteList() {
		return JsonPacket.create(mClientAPI, 412, new JSONObject());
	}

	public int paserJsonGetAllNeedCheckForms(String json) {
		return onRevList(json, 1);
	}

	public int paserJsonGetUnhandleInviteForReportForm(String json) {
		return onRevList(json, 2);
	}

	public int paserJsonGetAllNotSetFormsList(String json) {
		return onRevList(json, 3);
	}

	public int paserJsonGetAllNotHandleNBCusInviteList(String json) {
		return onRevList(json, 4);
	}

	public int paserJsonGetAllNotHandleNBInviteList(String json) {
		return onRevList(json, 5);
	}

	/** 409: I became a form's administrator; the form waits to be set up. */
	public void paserJsonOnlineRecvToBeAdministratorForm(String json) {
		onAdd(json, 3);
	}

	/** 386: I became a form's reporter. */
	public void paserJsonOnlineRecvToBeReporterForm(String json) {
		onAdd(json, 2);
	}

	public void paserJsonOnlineRecvInviteNBCusRecheck(String json) {
		onAdd(json, 4);
	}

	public void paserJsonOnlineRecvInviteForNBusiness(String json) {
		onAdd(json, 5);
	}

	/** 382: a new form waits for my check. */
	public void paserJsonOnlineRecvCreateReportForms(String json) {
		onAdd(json, 1);
	}

	public void paserJsonOnlineRecvInviteForReportForm(String json) {
		onAdd(json, 2);
	}

	/** 385: the NB administrator checked my new form. Returns the notice's row id. */
	public long paserJsonOnlineRecvNBAdminCheckNewForm(String json) {
		return insertNotice(JsonPacket.parse(json));
	}

	/** 398: an invitee answered my form invite. Returns the notice's row id. */
	public long paserJsonOnlineRecvHandleInviteForForm(String json) {
		return insertNotice(JsonPacket.parse(json));
	}

	/** 374: {result, form_id, row id} of an answered NB invite. */
	public long[] paserJsonOnliveRecvHandleInviteNBusiness(String json) {
		return onHandled(json);
	}

	/** 379: {result, form_id, row id} of an answered customer recheck invite. */
	public long[] paserJsonOnliveRecvHandleInviteCusRecheck(String json) {
		return onHandled(json);
	}

	/** 400: a report-form invite was withdrawn. Returns its form id. */
	public int paserJsonOnlineRecvCancleInviteForForm(String json) {
		int formId = JsonPacket.getInt(json, "form_id", 0);
		ta.getNbPulsTipsDataManager().removeList(2, formId);
		return formId;
	}

	private int onRevList(String json, int type) {
		JSONObject person = JsonPacket.parse(json);
		NbPulsTipsDataManager manager = ta.getNbPulsTipsDataManager();
		if (JsonPacket.getInt(person, "is_first_pkt", 1) == 1) {
			manager.clearList(type);
		}
		for (int formId : JsonPacket.getIdList(person, "form_list", "form_id")) {
			manager.addList(type, formId);
		}
		return JsonPacket.getInt(person, "is_finish_pkt", 1);
	}

	private void onAdd(String json, int type) {
		int formId = JsonPacket.getInt(json, "form_id", 0);
		if (formId != 0) {
			ta.getNbPulsTipsDataManager().addList(type, formId);
		}
	}

	private long[] onHandled(String json) {
		JSONObject person = JsonPacket.parse(json);
		return new long[] { JsonPacket.getInt(person, "result", 20001), JsonPacket.getInt(person, "form_id", 0),
				insertNotice(person) };
	}

	private long insertNotice(JSONObject person) {
		NewsItem item = new NewsItem();
		item.setStaffId(10000);
		item.setSendId(JsonPacket.getInt(person, "user_id", 10000));
		item.setType(10);
		item.setIsRead(0);
		item.setIsSend(1);
		item.setTime(JsonPacket.getInt(person, "time", ta.getCurrSystermTime()));
		item.setContent(JsonPacket.getText(person, "content"));
		item.setSequence(item.getContent());
		return ta.getSQLiteHelper().insertNews(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),
				ta.getString(R.string.administrator_text), item);
	}
}
