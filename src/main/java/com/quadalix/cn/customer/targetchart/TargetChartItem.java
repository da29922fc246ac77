/*
 * Holds four package-visible int values, each zero until set: start and end times, target and
 * completed amounts.
 */
package com.quadalix.cn.customer.targetchart;

public class TargetChartItem {

    protected int start_time = 0;
    protected int end_time = 0;
    protected int target = 0;
    protected int complete = 0;
}
