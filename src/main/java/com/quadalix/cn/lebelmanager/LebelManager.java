package com.quadalix.cn.lebelmanager;

import java.util.ArrayList;

/**
 * The labels a create screen offers (type, stage...), in order; LebelPopup shows them.
 */
public class LebelManager {

	private ArrayList<String> lebelList = new ArrayList<String>();

	public void clearLebelData() {
		lebelList.clear();
	}

	public void addLebel(String lebel) {
		lebelList.add(lebel);
	}

	public int getLebelSize() {
		return lebelList.size();
	}

	public String getLebelStr(int index) {
		return lebelList.get(index);
	}
}
