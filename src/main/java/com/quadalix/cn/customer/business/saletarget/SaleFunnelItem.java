/*
 * One user's amounts at the five funnel stages, with the user id and department id. Every field
 * starts at zero. onSetData adds up many items into the five values shown.
 */
package com.quadalix.cn.customer.business.saletarget;

public class SaleFunnelItem {
	
	private int user_id;
	/**
	 * In the department scope, an item counts only if this id is in the logic's list of
	 * departments under the chosen one.
	 */
	private int did;
	
	/**
	 * The four steps and complete become money0 through money4 in onShowMoney, in this order.
	 */
	private double first_step;
	private double second_step;
	private double third_step;
	private double fourth_step;
	private double complete;
	
	public SaleFunnelItem() {
		super();
		this.user_id = 0;
		this.did = 0;
		this.first_step = 0d;
		this.second_step = 0d;
		this.third_step = 0d;
		this.fourth_step = 0d;
		this.complete = 0d;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public double getFirst_step() {
		return first_step;
	}

	public void setFirst_step(double first_step) {
		this.first_step = first_step;
	}

	public double getSecond_step() {
		return second_step;
	}

	public void setSecond_step(double second_step) {
		this.second_step = second_step;
	}

	public double getThird_step() {
		return third_step;
	}

	public void setThird_step(double third_step) {
		this.third_step = third_step;
	}

	public double getFourth_step() {
		return fourth_step;
	}

	public void setFourth_step(double fourth_step) {
		this.fourth_step = fourth_step;
	}

	public double getComplete() {
		return complete;
	}

	public void setComplete(double complete) {
		this.complete = complete;
	}
	
}
