/*
 * Keeps its own copy of the business's contact ids for the contacts tab. initData first reloads
 * the customer's contacts and the business's contact links from SQLite into the application's
 * customer data, then copies the ids from the current BusinessItem and tells the activity to
 * redraw. showDialog confirms before opening the dialer with a number.
 */
package com.quadalix.cn.customer.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadalix.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The contacts tab of BusinessDetailActivity: the business's linked contacts, and a call to one of
 * them from its phone number.
 */
class InfoContactsLogic {

	/**
	 * Separate from the BusinessItem's list; it changes only in initData, which clears and refills
	 * it before onUpdateContacts.
	 */
	private ArrayList<Integer> mContactsList;
	private BusinessDetailActivity mInfo;
	private TeamApplication mApplication;

	InfoContactsLogic(BusinessDetailActivity mInfo) {
		this.mInfo = mInfo;
		this.mApplication = (TeamApplication) mInfo.getApplication();
		this.mContactsList = new ArrayList<Integer>();
	}

	protected ArrayList<Integer> getContactsList() {
		return mContactsList;
	}

	/** Loads the customer's contacts and the business's links from the database, then copies the links. */
	protected void initData() {
		BusinessItem item = mInfo.getBusinessItem();
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		// Both queries run before the copy below, which reads item.getContacterList() only after
		// they return.
		mApplication.getSQLiteHelper().queryContacter(mApplication, teamId, userId, item.getCustomer_id(),
				mApplication.getCustomerData());
		mApplication.getSQLiteHelper().queryBusinessContacter(mApplication, teamId, userId, item.getBusiness_id(),
				mApplication.getCustomerData());
		mContactsList.clear();
		mContactsList.addAll(item.getContacterList());
		mInfo.onUpdateContacts();
	}

	protected void showDialog(final String phone) {
		// A null or empty number shows no dialog at all.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		new AlertDialog.Builder(mInfo).setMessage(mInfo.getString(R.string.crm_call_prompt, phone))
				.setNegativeButton(R.string.crm_cancel_text, null)
				.setPositiveButton(R.string.crm_call_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// places the call there.
						mInfo.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
					}
				}).show();
	}
}
