/*
 * Holds one staff-star class record as plain mutable fields with get/set pairs, each starting at
 * zero or an empty string. StaffStarListItem reads the name for a section title, the class id to
 * look up that class's stars, and the update time to decide the new badge.
 */
package com.quadalix.cn.staffstar;

public class StaffStarClassData {

	private int row_id = 0;
	private int class_id = 0;
	private String class_name = "";
	private int create_time = 0;
	/**
	 * Subtracted from the app's system time and divided by 86400, so it is treated as seconds;
	 * within five days the section shows the new badge.
	 */
	private int update_time = 0;
	private int last_getTime = 0;

	public final int getRow_id() {
		return row_id;
	}

	public final void setRow_id(int row_id) {
		this.row_id = row_id;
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

	public final int getCreate_time() {
		return create_time;
	}

	public final void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public final int getUpdate_time() {
		return update_time;
	}

	public final void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public final int getLast_getTime() {
		return last_getTime;
	}

	public final void setLast_getTime(int last_getTime) {
		this.last_getTime = last_getTime;
	}

}
