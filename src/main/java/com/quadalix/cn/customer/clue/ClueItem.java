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
}
