package com.quadalix.cn.locationsign;

import java.util.ArrayList;

/**
 * The users who may see everyone's location signs (reply 240). A user in this list picks any
 * staff under the root in LocSignUserActivity.
 */
public class LocSignUserManager {

	private static LocSignUserManager manager;

	private ArrayList<Integer> userList = new ArrayList<Integer>();

	public static synchronized LocSignUserManager getIntence() {
		if (manager == null) {
			manager = new LocSignUserManager();
		}
		return manager;
	}

	public synchronized boolean containsUserList(int userId) {
		return userList.contains(userId);
	}

	protected synchronized void setUserList(ArrayList<Integer> list) {
		userList.clear();
		userList.addAll(list);
	}
}
