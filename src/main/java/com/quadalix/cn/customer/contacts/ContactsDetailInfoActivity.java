/*
 * Shows one contact's name, job, mobile and customer name. The contact is looked up by the
 * "contacter_id" extra, first in SQLite and then in the application's in-memory customer data, and
 * the back image closes the screen.
 */
package com.quadalix.cn.customer.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.customer.ContacterItem;

import org.talbenor.data.TeamApplication;

/**
 * 联系人详情: one contact's name, job and mobile ("contacter_id"), from the stored contacts.
 * Opened by contract/InfoContactsLogic.
 */
public class ContactsDetailInfoActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_detail);
		TeamApplication ta = (TeamApplication) getApplication();
		// A missing extra yields id 0.
		int contacterId = getIntent().getIntExtra("contacter_id", 0);
		ContacterItem item = ta.getSQLiteHelper().queryContacterItem(this, ta.getUserInfo().getTeamId(),
				ta.getUserInfo().getUserId(), contacterId);
		// Only when SQLite returns nothing does the in-memory contact map get asked.
		if (item == null) {
			item = ta.getCustomerData().getContacterMap(contacterId);
		}
		((TextView) findViewById(R.id.name_text)).setText(item.getContacter_name());
		((TextView) findViewById(R.id.position_text)).setText(item.getJob());
		((TextView) findViewById(R.id.mobile_text)).setText(item.getMobile());
		((TextView) findViewById(R.id.customer_text)).setText(
				ta.getCustomerData().getCustomerMap(item.getCustomer_id()).getCustomer_name());
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
