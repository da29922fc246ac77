package com.quadalix.cn.report;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.view.ResizeRelativeLayout;

import org.talbenor.log.TeamToast;
import org.talbenor.system.AndroidSystem;

/**
 * The reply bar of a record screen: an input and a send button at the bottom of the screen's
 * resize layout; with a list, the row replied to is kept above the keyboard. Sending shows a waiting dialog and hands the text to the listener; the screen
 * closes the dialog (cancelReplyDialog) and the bar (onGoneEditText) on the server's answer.
 */
public class SendReplyLogic {

	public interface OnProgressSendReplyListener {
		public void onSendMsg(int replyType, int id, String content, int receiverId, String receiverName);
	}

	private Activity activity;
	private ListView listView;
	private View replyBar;
	private EditText replyEdit;
	private ProgressDialog mDialog;
	private OnProgressSendReplyListener listener;

	private int replyType;
	private int id;
	private int receiverId;
	private String receiverName;
	private int itemPosition = ListView.INVALID_POSITION;
	private int itemHeight;

	public SendReplyLogic(Activity activity, ResizeRelativeLayout root, ListView listView) {
		this.activity = activity;
		this.listView = listView;
		replyBar = View.inflate(activity, R.layout.include_send_reply, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(replyBar, params);
		replyBar.setVisibility(View.GONE);
		// When the keyboard opens the layout shrinks: the row replied to is put just above the bar.
		root.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, final int h, int oldw, int oldh) {
				if (h < oldh && listView != null && itemPosition != ListView.INVALID_POSITION) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelectionFromTop(itemPosition, h - replyBar.getHeight() - itemHeight);
						}
					});
				}
			}
		});
		replyEdit = (EditText) replyBar.findViewById(R.id.reply_edit);
		replyBar.findViewById(R.id.reply_send_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSend();
			}
		});
		mDialog = new ProgressDialog(activity, new ProgressDialog.CancelListener() {
			@Override
			public void onCancel(String tag) {
				cancelReplyDialog();
			}
		});
	}

	public void setOnSendReplyListener(OnProgressSendReplyListener listener) {
		this.listener = listener;
	}

	public void onShowEditText(int replyType, int receiverId, String receiverName) {
		onShowEditText(replyType, 0, null, receiverId, receiverName);
	}

	/** itemView: the list row replied to; the list brings it into view above the bar. */
	public void onShowEditText(int replyType, int id, View itemView, int receiverId, String receiverName) {
		this.replyType = replyType;
		this.id = id;
		this.receiverId = receiverId;
		this.receiverName = receiverName;
		replyEdit.setHint(activity.getString(R.string.reply_hint, receiverName));
		replyBar.setVisibility(View.VISIBLE);
		replyEdit.requestFocus();
		AndroidSystem.getIntent().onShowInputKeyboard(activity, replyEdit);
		itemPosition = ListView.INVALID_POSITION;
		if (listView != null && itemView != null) {
			itemPosition = listView.getPositionForView(itemView);
			itemHeight = itemView.getHeight();
		}
	}

	private void onSend() {
		String content = replyEdit.getText().toString().trim();
		if (content.length() == 0) {
			TeamToast.getToast(activity).showToast(R.string.reply_empty);
			return;
		}
		mDialog.showDialog("", R.string.reply_sending);
		if (listener != null) {
			listener.onSendMsg(replyType, id, content, receiverId, receiverName);
		}
	}

	public void onGoneEditText() {
		if (replyBar.getVisibility() == View.VISIBLE) {
			AndroidSystem.getIntent().onHideInputKeyboard(activity, replyEdit);
			replyBar.setVisibility(View.GONE);
		}
	}

	public void clearEditText() {
		replyEdit.setText("");
	}

	public void cancelReplyDialog() {
		mDialog.cancelDialog();
	}

	/** "A" for a reply to the record, "A 回复 B" for a reply to a replier; names in blue. */
	public static CharSequence getReplyShowName(Context context, ReportReplyItem item) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		appendName(builder, nameOf(item.getReplyerName(), item.getReplyerId()));
		if (item.getReplyType() == 2) {
			builder.append(context.getString(R.string.reply_to_text));
			appendName(builder, nameOf(item.getReplyRecverName(), item.getReplyRecverId()));
		}
		return builder;
	}

	public static CharSequence getReplyShowContent(Context context, String content) {
		return new SpannableString(content == null ? "" : content);
	}

	private static String nameOf(String name, int userId) {
		return TextUtils.isEmpty(name) ? String.valueOf(userId) : name;
	}

	private static void appendName(SpannableStringBuilder builder, String name) {
		int start = builder.length();
		builder.append(name);
		builder.setSpan(new ForegroundColorSpan(0xff4a79c8), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
