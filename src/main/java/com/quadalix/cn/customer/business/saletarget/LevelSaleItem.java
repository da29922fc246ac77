/*
 * A plain holder for a level segment size and a completion percentage.
 */
package com.quadalix.cn.customer.business.saletarget;

public class LevelSaleItem {

	protected int size;//等级分段
	protected float complete;//完成情况百分比
	
}
