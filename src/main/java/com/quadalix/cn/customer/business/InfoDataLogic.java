/*
 * Fills the info tab's field texts from the activity's current BusinessItem and runs one edit flow
 * per field. Each edit builds a copy of the business with one field changed, records it and its
 * modify type in mEditItem and modify_type, and queues request 204. The cached item stays
 * untouched until onRevUpdateBusinessInfo gets a reply carrying the same business id. Only one
 * edit is tracked at a time, so a second send before the reply replaces the first. On success the
 * changed field goes into the cached item and SQLite, and the activity redraws and gets result
 * 10051.
 */
package com.quadalix.cn.customer.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.manage.SearchManageActivity;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

/**
 * The info tab of BusinessDetailActivity: the texts of InfoDataAdapter's fields and, for the
 * business's leader, editing one field at a time (request 204 with the field's modify_type; the
 * cache and the database change when the server confirms).
 */
class InfoDataLogic {

	/** modify_type of request 204, one a field. */
	static final int MODIFY_LEADER = 1, MODIFY_NAME = 2, MODIFY_MONEY = 3, MODIFY_DATE = 4, MODIFY_STEP = 5,
			MODIFY_NOTE = 6;

	private BusinessDetailActivity mDetail;
	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private DateLogic mDateLogic;
	/**
	 * Stage names, indexed by sell_step - 1.
	 */
	private final String[] sale_stage;
	/** The edited copy sent with 204, applied to the cache on success. */
	private BusinessItem mEditItem;
	/**
	 * Picks which field of mEditItem is applied on success; onSend sets it together with
	 * mEditItem.
	 */
	private int modify_type;

	InfoDataLogic(BusinessDetailActivity mDetail) {
		this.mDetail = mDetail;
		mApplication = (TeamApplication) mDetail.getApplication();
		mJsonManager = new CustomerJsonManager(mApplication);
		mDateLogic = new DateLogic(mDetail);
		sale_stage = mDetail.getResources().getStringArray(R.array.sale_chance_level);
	}

	private BusinessItem getItem() {
		return mDetail.getBusinessItem();
	}

	/**
	 * Editing is offered only when the activity reports the user as the business's leader.
	 */
	protected boolean isVisibility() {
		return mDetail.isLeader();
	}

	protected void onSetBusinessName(TextView text) {
		text.setText(getItem().getBusiness_name());
	}

	protected void onSetBusinessLeader(TextView text) {
		text.setText(mApplication.getDepartData().getStaffMap(getItem().getLeader()).getUserName());
	}

	protected void onSetProProfitMoney(TextView text) {
		// presell is kept as typed text; anything that does not parse shows 0.00, and "1234.5"
		// shows "1,234.50".
		double money = 0;
		try {
			money = Double.valueOf(getItem().getPresell());
		} catch (NumberFormatException e) {
		}
		text.setText(new DecimalFormat("#,##0.00").format(money));
	}

	protected void onSetProProfitDate(TextView text) {
		long deal_date = getItem().getDeal_date();
		// Stored seconds become milliseconds for formatting; 0 or a negative value shows an empty
		// text.
		text.setText(deal_date > 0 ? mDateLogic.getDate(deal_date * 1000L, "yyyy-MM-dd") : "");
	}

	protected void onSetBusinessLevel(TextView text) {
		// Clamps into the array: with 5 names, sell_step 7 gives index 4 and sell_step 0 gives
		// index 0.
		int index = Math.max(0, Math.min(getItem().getSell_step() - 1, sale_stage.length - 1));
		text.setText(sale_stage[index]);
	}

	protected void onSetBusinessNote(TextView text) {
		text.setText(getItem().getBusiness_note());
	}

	protected void onEditName() {
		onShowEdit(MODIFY_NAME, R.string.crm_business_name_label, getItem().getBusiness_name(), InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * The keyboard allows digits and a decimal point, but the text is still parsed on save.
	 */
	protected void onEditMoney() {
		onShowEdit(MODIFY_MONEY, R.string.crm_business_money_label, getItem().getPresell(),
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	protected void onEditNote() {
		onShowEdit(MODIFY_NOTE, R.string.crm_business_note_label, getItem().getBusiness_note(),
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	}

	/** The new leader is picked among the staff the user manages (10082 "Staff_Id"). */
	protected void onEditLeader() {
		// Request 10080; the picked staff id returns through the activity into onActivityResult
		// below.
		Intent intent = new Intent(mDetail, SearchManageActivity.class);
		intent.putExtra("Staff_Id", getItem().getLeader());
		mDetail.startActivityForResult(intent, 10080);
	}

	protected void onShowDateMenu() {
		Calendar calendar = Calendar.getInstance();
		// With no date set, the picker opens on today.
		if (getItem().getDeal_date() > 0) {
			calendar.setTimeInMillis(getItem().getDeal_date() * 1000L);
		}
		new android.app.DatePickerDialog(mDetail, new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
				Calendar c = Calendar.getInstance();
				// clear() zeroes the time fields, so the value stored is midnight local time of
				// the picked day, divided down to seconds.
				c.clear();
				c.set(year, month, day);
				BusinessItem item = onCopy();
				item.setDeal_date(c.getTimeInMillis() / 1000L);
				onSend(MODIFY_DATE, item);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	protected void onEditSellStep() {
		new AlertDialog.Builder(mDetail).setTitle(R.string.crm_business_progess_title)
				.setSingleChoiceItems(sale_stage, getItem().getSell_step() - 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BusinessItem item = onCopy();
						item.setSell_step(which + 1);
						onSend(MODIFY_STEP, item);
					}
				}).show();
	}

	private void onShowEdit(final int type, int title, String text, int inputType) {
		final EditText edit = new EditText(mDetail);
		edit.setInputType(inputType);
		edit.setText(text);
		new AlertDialog.Builder(mDetail).setTitle(title).setView(edit)
				.setNegativeButton(R.string.crm_cancel_text, null)
				.setPositiveButton(R.string.save_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is trimmed first. A name must be non-empty, and money must
						// parse as a double but is stored exactly as typed. Any other type writes
						// the note, which may be empty. On a rejected value only a toast shows and
						// nothing is sent, though the dialog's button still closes it.
						String str = edit.getText().toString().trim();
						BusinessItem item = onCopy();
						if (type == MODIFY_NAME) {
							if (TextUtils.isEmpty(str)) {
								TeamToast.getToast(mDetail).showToast(R.string.crm_business_name_input_tips);
								return;
							}
							item.setBusiness_name(str);
						} else if (type == MODIFY_MONEY) {
							try {
								Double.valueOf(str);
							} catch (NumberFormatException e) {
								TeamToast.getToast(mDetail).showToast(R.string.fee_input_error);
								return;
							}
							item.setPresell(str);
						} else {
							item.setBusiness_note(str);
						}
						onSend(type, item);
					}
				}).show();
	}

	/**
	 * Copies only the id, customer, leader, name, presell, deal date, step and note; lists, times
	 * and flags keep their defaults, so the copy serves only the request and the value applied
	 * afterwards.
	 */
	private BusinessItem onCopy() {
		BusinessItem item = getItem();
		BusinessItem copy = new BusinessItem();
		copy.setBusiness_id(item.getBusiness_id());
		copy.setCustomer_id(item.getCustomer_id());
		copy.setLeader(item.getLeader());
		copy.setBusiness_name(item.getBusiness_name());
		copy.setPresell(item.getPresell());
		copy.setDeal_date(item.getDeal_date());
		copy.setSell_step(item.getSell_step());
		copy.setBusiness_note(item.getBusiness_note());
		return copy;
	}

	private void onSend(int type, BusinessItem item) {
		modify_type = type;
		mEditItem = item;
		mApplication.getTcpManager().onAddSendData(true, mJsonManager.getUpdateBusinessInfo(type, item));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 10082 with a positive staff id that differs from the current leader sends a
		// change.
		if (requestCode == 10080 && resultCode == 10082 && data != null) {
			int leader = data.getIntExtra("Staff_Id", 0);
			if (leader > 0 && leader != getItem().getLeader()) {
				BusinessItem item = onCopy();
				item.setLeader(leader);
				onSend(MODIFY_LEADER, item);
			}
		}
	}

	/** Reply 204: on success the edited field goes into the cached business and the database. */
	protected void onRevUpdateBusinessInfo(String json) {
		// A reply with no edit pending, or for another business, is ignored and leaves any pending
		// edit in place.
		if (mEditItem == null || mJsonManager.getBusinessId(json) != mEditItem.getBusiness_id()) {
			return;
		}
		// A result code below 20000 counts as success.
		if (mJsonManager.getJsonResult(json) < 20000) {
			BusinessItem item = getItem();
			int userId = mApplication.getUserInfo().getUserId();
			switch (modify_type) {
			case MODIFY_LEADER:
				item.setLeader(mEditItem.getLeader());
				// responsible becomes 1 only when the new leader is the signed-in user.
				item.setResponsible(mEditItem.getLeader() == userId ? 1 : 0);
				break;
			case MODIFY_NAME:
				item.setBusiness_name(mEditItem.getBusiness_name());
				break;
			case MODIFY_MONEY:
				item.setPresell(mEditItem.getPresell());
				break;
			case MODIFY_DATE:
				item.setDeal_date(mEditItem.getDeal_date());
				break;
			case MODIFY_STEP:
				item.setSell_step(mEditItem.getSell_step());
				break;
			default:
				item.setBusiness_note(mEditItem.getBusiness_note());
				break;
			}
			// The update time is set locally from the application clock, not taken from the reply.
			item.setUpdate_time(mApplication.getCurrSystermTime());
			mApplication.getSQLiteHelper().updateBusinessInfo(mDetail, mApplication.getUserInfo().getTeamId(), userId, item);
			TeamToast.getToast(mDetail).showToast(R.string.crm_business_update_success);
			// Result 10051 tells the screen that opened this one that the business changed.
			mDetail.setResult(10051);
			mDetail.onUpdateBusiness();
		} else {
			TeamToast.getToast(mDetail).showToast(R.string.crm_business_update_failure);
		}
		// Cleared after success or failure, so another 204 reply is ignored until the next send.
		mEditItem = null;
	}
}
