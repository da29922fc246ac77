package com.quadalix.cn.customer.manage;

import com.quadalix.R;

/**
 * 选择部门: the departments the user manages in CRM (reply 324); a tap answers 10106 with "Did".
 */
public class SearchDidManageActivity extends SearchManageActivity {

	@Override
	protected int getTitleRes() {
		return R.string.crm_select_depart_title;
	}

	@Override
	protected String getIdKey() {
		return "Did";
	}

	@Override
	protected int getResultCode() {
		return 10106;
	}

	@Override
	protected void initData() {
		selectedId = getIntent().getIntExtra("Did", 0);
		for (int i = 0; i < mApplication.getUserInfo().getCrmManageListSize(); i++) {
			mList.add(mApplication.getUserInfo().getCrmManageListItem(i));
		}
	}

	@Override
	protected String getName(int id) {
		return mApplication.getDepartData().getDepartMap(id).getDepartName();
	}
}
