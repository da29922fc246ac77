/*
 * Builds the list of candidate approvers for a new application from the department tree held by
 * the application object. The constructor loads the list once, and both query methods read only
 * that cached list. loadTempOptionList must run again whenever the department data changes.
 */
package com.quadalix.cn.apply;

import android.content.Context;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.TreeData;

import org.talbenor.data.TeamApplication;

public class ApplyCreateJudgePerson {

	private TeamApplication ta;
	private TreeData mTreeData = new TreeData();

	public ApplyCreateJudgePerson(Context context) {
		ta = (TeamApplication) context.getApplicationContext();
		loadTempOptionList();
	}

	/**
	 * Returns approval_id when it is one of the cached candidates, otherwise -1; an empty list
	 * also gives -1.
	 */
	public int judgeOnePerson(int approval_id) {

		if (mTreeData.getOptionalListSize() <= 0)
			return -1;
		else if (mTreeData.containsOptionalList(approval_id))
			return approval_id;
		else
			return -1;
	}

	/**
	 * The only candidate when there is exactly one, else -1: the approver preset on a new form.
	 */
	public int getOnePerson() {
		return mTreeData.getOptionalListSize() == 1 ? mTreeData.getOptionalListItem(0) : -1;
	}

	public void loadTempOptionList() {

		mTreeData.clearOptionalList();
		DepartItem mItem = ta.getDepartData().getDepartMap(ta.getUserInfo().getDepartment_id());

		// When the department's staff id is the current user, the search starts from the
		// department above instead.
		if (mItem.getStaffId() == ta.getUserInfo().getUserId()) {
			DepartItem mDepartItem = ta.getDepartData().getDepartMap(mItem.getDepartUpId());
			onAddStaff(mDepartItem);
		} else {
			onAddStaff(mItem);
		}
	}

	/**
	 * 收集部门中除自己以外的员工，部门内无人时向上级部门查找
	 */
	private void onAddStaff(DepartItem mItem) {
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			// The current user is never added, so nobody becomes a candidate to approve their own
			// form.
			if (mItem.getStaffListItem(i) != ta.getUserInfo().getUserId()) {
				mTreeData.addOptionalList(mItem.getStaffListItem(i));
			}
		}
		// Each call climbs one level until some department yields a candidate or its up-id is 0;
		// in that case the list stays empty.
		if (mTreeData.getOptionalListSize() == 0 && mItem.getDepartUpId() != 0) {
			DepartItem mDepartItem = ta.getDepartData().getDepartMap(mItem.getDepartUpId());
			onAddStaff(mDepartItem);
		}
	}
}
