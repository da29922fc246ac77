package com.quadalix.cn.apply.selectuser;

import com.quadalix.cn.apply.ApplyJsonManager;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.depart.TreeData;

import org.talbenor.data.TeamApplication;

/**
 * The copy screen's choice: the colleagues the application may be copied to (all but me and the
 * applicant) as TreeData's optional list, the chosen ones as its select list; sends the copy (165).
 */
class CopySelectUserLogic {

	private TeamApplication ta;
	private ApplyItem mItem;
	private TreeData treeData = new TreeData();

	CopySelectUserLogic(TeamApplication ta, ApplyItem mItem) {
		this.ta = ta;
		this.mItem = mItem;
		loadOptionalList();
	}

	/** (Re)fills the colleagues from the team's staff (again when the organisation arrives: 102/260). */
	void loadOptionalList() {
		treeData.clearOptionalList();
		for (int i = 0; i < ta.getDepartData().getDepartStaffSize(); i++) {
			int userId = ta.getDepartData().getDepartStaffItem(i);
			if (userId != ta.getUserInfo().getUserId() && userId != mItem.getApplyUserId()
					&& !treeData.containsOptionalList(userId)) {
				treeData.addOptionalList(userId);
			}
		}
	}

	TreeData getTreeData() {
		return treeData;
	}

	/** Chooses the colleague, or takes him out again. */
	void onSelectUser(int userId) {
		if (treeData.containsSelectList(userId)) {
			treeData.removeSelectList(userId);
		} else {
			treeData.addSelectList(userId);
		}
	}

	void sendCopy() {
		ta.getTcpManager().onAddSendData(true,
				new ApplyJsonManager(ta).sendJsonApplyCopy(mItem.getApplyId(), treeData.getSelectList()));
	}

	/** 165: the result, -1 on failure. */
	int onCopyRet(String json) {
		return new ApplyJsonManager(ta).parserJsonApplyHandle(json);
	}
}
