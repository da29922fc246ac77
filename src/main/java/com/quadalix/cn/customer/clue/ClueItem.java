/*
 * Plain mutable holder for one clue's fields, each with a getter and setter and no checks or
 * logic. clue_name starts as an empty string and every int field starts at zero until a caller
 * sets it.
 */
package com.quadalix.cn.customer.clue;

/**
 * One sales clue.
 */
public class ClueItem {

	private int clue_id;

	public int getClue_id() {
		return clue_id;
	}

	public void setClue_id(int clue_id) {
		this.clue_id = clue_id;
	}

	private String clue_name = "";

	public String getClue_name() {
		return clue_name;
	}

	public void setClue_name(String clue_name) {
		this.clue_name = clue_name;
	}

	private int leader_id;

	public int getLeader_id() {
		return leader_id;
	}

	public void setLeader_id(int leader_id) {
		this.leader_id = leader_id;
	}

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private int unread;

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	private int update_time;

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}
}
