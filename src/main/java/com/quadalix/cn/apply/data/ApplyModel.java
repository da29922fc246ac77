package com.quadalix.cn.apply.data;

import android.util.SparseIntArray;

/**
 * The team's application models (reply 156): for each model type the closer, the person who
 * confirms an application after its approver (0 = none).
 */
public class ApplyModel {

	private static ApplyModel mApplyModel;

	private SparseIntArray closerMap = new SparseIntArray();

	private ApplyModel() {
	}

	public static synchronized ApplyModel getIntence() {
		if (mApplyModel == null) {
			mApplyModel = new ApplyModel();
		}
		return mApplyModel;
	}

	public synchronized void clearModel() {
		closerMap.clear();
	}

	public synchronized void putCloserId(int modelType, int closerId) {
		closerMap.put(modelType, closerId);
	}

	public synchronized int getCloserId(int modelType) {
		return closerMap.get(modelType, 0);
	}
}
