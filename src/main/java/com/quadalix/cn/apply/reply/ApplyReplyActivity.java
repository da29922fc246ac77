/*
 * Sends one approve or send-back reply and waits for the server's answer. onCreate reads the
 * extras and registers the receiver. Submit sends 159 and disables the button. The receiver passes
 * the 159 reply to parserJsonApplyHandle, which stores the updated application. On failure the
 * button is enabled again with a toast; on success the screen returns 2818 and finishes. The row
 * must already be in the shared apply data.
 */
package com.quadalix.cn.apply.reply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.apply.ApplyJsonManager;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Approves (extra "status" 1) or sends back (2) the application of row "rowId" with a reply text
 * (159). The server updates its statuses, stores the reply and tells the applicant (160); its
 * answer carries the application as it now is, stored before the screen answers 2818.
 */
public class ApplyReplyActivity extends MyActivity implements View.OnClickListener {

	private TeamApplication ta;
	private int status;
	private long rowId;
	private EditText contentEdit;
	private View submitView;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any 159 broadcast is taken as this screen's answer; its apply id is not compared.
			if (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0) == 159) {
				onReplyRet(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ta = (TeamApplication) getApplication();
		// Without the extra, the screen approves.
		status = getIntent().getIntExtra("status", 1);
		rowId = getIntent().getLongExtra("rowId", 0);
		setContentView(R.layout.activity_apply_reply);
		registerReceiver(receiver, new IntentFilter("org.talbenor.data.JsonClient.Action"));
		((TextView) findViewById(R.id.apply_title)).setText(status == 2 ? R.string.apply_handle_back
				: R.string.apply_handle_ok);
		contentEdit = (EditText) findViewById(R.id.reply_content_edit);
		submitView = findViewById(R.id.submit_text);
		submitView.setOnClickListener(this);
		findViewById(R.id.back_image).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.submit_text:
			String content = contentEdit.getText().toString().trim();
			// Blank or whitespace-only text sends nothing.
			if (content.length() == 0) {
				TeamToast.getToast(this).showToast(R.string.apply_reply_empty);
				break;
			}
			// The item must have been registered under this row id, as the list screen does when
			// it loads.
			int applyId = ta.getApplyData().getItemMap(rowId).getApplyId();
			ta.getTcpManager().onAddSendData(true, new ApplyJsonManager(this).sendJsonApplyReply(applyId, status, content));
			// Stays disabled until the answer arrives, so a second tap cannot send the reply
			// twice.
			submitView.setEnabled(false);
			break;
		}
	}

	private void onReplyRet(String json) {
		// -1 means a failed result or an answer without an apply object.
		if (new ApplyJsonManager(this).parserJsonApplyHandle(json) == -1) {
			TeamToast.getToast(this).showToast(R.string.apply_reply_ret_not);
			submitView.setEnabled(true);
			return;
		}
		setResult(2818);
		finish();
	}
}
