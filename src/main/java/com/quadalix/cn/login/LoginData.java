package com.quadalix.cn.login;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saved accounts on this device, newest login first (SQLiteHelper.queryLoginInfo).
 */
public class LoginData {

	private final ArrayList<String> mEmailList = new ArrayList<String>();
	private final HashMap<String, LoginItem> mEmailMap = new HashMap<String, LoginItem>();

	public void addEmailList(LoginItem item) {
		if (!mEmailMap.containsKey(item.getAccount())) {
			mEmailList.add(item.getAccount());
		}
		mEmailMap.put(item.getAccount(), item);
	}

	public int getEmailListSize() {
		return mEmailList.size();
	}

	public String getEmailListItem(int i) {
		return mEmailList.get(i);
	}

	/** Null when the account is not saved. */
	public LoginItem getEmailMap(String account) {
		return mEmailMap.get(account);
	}
}
