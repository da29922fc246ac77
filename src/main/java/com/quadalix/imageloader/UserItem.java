package com.quadalix.imageloader;

/**
 * The "liked by" line of a sale record: the names joined, and the user id when the current user
 * is among them.
 */
public class UserItem {

	private int userId;
	private String userName = "";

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
		this.userName = userName;
	}
}
