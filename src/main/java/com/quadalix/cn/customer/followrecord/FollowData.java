package com.quadalix.cn.customer.followrecord;

/**
 * One user's follow records of one type in a period: how many (times) and how many customers they
 * concern (relate); also a type's total over the shown users.
 */
public class FollowData {

	private int userId;
	private int times;
	private int relate;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getRelate() {
		return relate;
	}

	public void setRelate(int relate) {
		this.relate = relate;
	}
}
