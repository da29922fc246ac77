package org.talbenor.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pending NB (report form) items shown as tips, one id list per type: 1 forms to check (408),
 * 2 unhandled report-form invites (396), 3 forms not set (411), 4 NB customer invites (413),
 * 5 NB invites (412).
 */
public class NbPulsTipsDataManager {

	private final HashMap<Integer, ArrayList<Integer>> mListMap = new HashMap<Integer, ArrayList<Integer>>();

	private ArrayList<Integer> getList(int type) {
		ArrayList<Integer> list = mListMap.get(type);
		if (list == null) {
			list = new ArrayList<Integer>();
			mListMap.put(type, list);
		}
		return list;
	}

	public synchronized int getListSize(int type) {
		return getList(type).size();
	}

	public synchronized void addList(int type, int id) {
		ArrayList<Integer> list = getList(type);
		if (!list.contains(id)) {
			list.add(id);
		}
	}

	public synchronized void removeList(int type, int id) {
		getList(type).remove(Integer.valueOf(id));
	}

	public synchronized void clearList(int type) {
		getList(type).clear();
	}
}
