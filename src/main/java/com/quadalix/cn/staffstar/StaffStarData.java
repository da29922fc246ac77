/*
 * Holds one staff star as mutable fields with get/set pairs, defaulting to zero or empty strings.
 * StaffStarInfoLogic fills the class id, class name and star id from the launching intent, passes
 * the object to the SQLite query and the JSON parser, and reads its other fields afterwards. The
 * list grid reads the tag name, user name and small picture for each cell.
 */
package com.quadalix.cn.staffstar;

public class StaffStarData {

	private long rowId = 0;
	private int class_id = 0;
	private String class_name = "";
	private int star_id = 0;
	private String tag_name = "";
	private String user_name = "";
	/**
	 * Picture URL given to the image loader for both the list cell and the detail head; when
	 * empty, the detail screen loads nothing.
	 */
	private String small_pic = "";
	private String big_pic = "";
	private String note = "";

	public final long getRowId() {
		return rowId;
	}

	public final void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public final int getClass_id() {
		return class_id;
	}

	public final void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public final String getClass_name() {
		return class_name;
	}

	public final void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public final int getStar_id() {
		return star_id;
	}

	public final void setStar_id(int star_id) {
		this.star_id = star_id;
	}

	public final String getTag_name() {
		return tag_name;
	}

	public final void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public final String getUser_name() {
		return user_name;
	}

	public final void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public final String getSmall_pic() {
		return small_pic;
	}

	public final void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}

	public final String getBig_pic() {
		return big_pic;
	}

	public final void setBig_pic(String big_pic) {
		this.big_pic = big_pic;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

}
