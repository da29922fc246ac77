package com.quadalix.cn.depart;

/**
 * One row of the department/staff picker: a department or a staff id, and for a department its
 * selection state (0 partly selected, 1 all selected, 2 no staff).
 */
public class TreeItem {

	private int id;
	private boolean isDepart;
	private int select;

	public TreeItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isDepart() {
		return isDepart;
	}

	public void setDepart(boolean isDepart) {
		this.isDepart = isDepart;
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}
}
