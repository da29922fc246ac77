/*
 * Plain holder for one staff member. Every String setter maps null to "", so with the "" initial
 * values no String getter returns null. The int fields default to 0.
 */
package com.quadalix.cn.depart;

/**
 * One staff member of the team. Strings are never null.
 */
public class StaffItem {

	private int userId;
	private String userName = "";
	private String userUrl = "";
	private String userPosition = "";
	/** Pinyin of the name, full spelling and initials, for searching. */
	private String sprll1 = "";
	/**
	 * Initials of the words in sprll1, for example "zs" beside "zhangsan". DepartJsonManager sets
	 * the two together.
	 */
	private String sprll2 = "";
	/**
	 * 0 when the staff reply has no department_id, because it is read with optInt.
	 */
	private int depart_Id;
	private int isleader;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName == null ? "" : userName;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl == null ? "" : userUrl;
	}

	public String getUserPosition() {
		return userPosition;
	}

	public void setUserPosition(String userPosition) {
		this.userPosition = userPosition == null ? "" : userPosition;
	}

	public String getSprll1() {
		return sprll1;
	}

	public void setSprll1(String sprll1) {
		this.sprll1 = sprll1 == null ? "" : sprll1;
	}

	public String getSprll2() {
		return sprll2;
	}

	public void setSprll2(String sprll2) {
		this.sprll2 = sprll2 == null ? "" : sprll2;
	}

	public int getDepart_Id() {
		return depart_Id;
	}

	public void setDepart_Id(int depart_Id) {
		this.depart_Id = depart_Id;
	}

	public void setIsleader(int isleader) {
		this.isleader = isleader;
	}
}
