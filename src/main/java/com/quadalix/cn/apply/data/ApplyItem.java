package com.quadalix.cn.apply.data;

/**
 * One application (leave, fee, finance, business trip, work). applyId is the server's id.
 */
public class ApplyItem {

	private int applyId;

	public int getApplyId() {
		return applyId;
	}

	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}
}
