/*
 * Asks a two-way question and hands the choice to an OnPromptListener together with the tag of the
 * showDialog call that opened it. The prompt and both button texts are resource ids given on each
 * showDialog call. No button click here closes the dialog; only cancelDialog does.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadalix.R;

/**
 * Two-button confirm dialog: left (cancel) and right (OK) report the tag of the last accepted
 * showDialog call; the back key reports left.
 */
public class PromptDialog {

	private Context mContext;
	private MyDialog mDialog;
	private OnPromptListener mListener;
	private TextView dialog_prompt_text, dialog_left_text, dialog_right_text;
	/**
	 * Set only when showDialog opens the dialog, so every callback of one showing carries the same
	 * tag.
	 */
	private String tag;

	public PromptDialog(Context mContext, OnPromptListener mListener) {
		this.mContext = mContext;
		this.mListener = mListener;
		initView();
	}

	private void initView() {
		mDialog = new MyDialog(mContext, R.style.MYdialog);
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_prompt, null);
		dialog_prompt_text = (TextView) mView.findViewById(R.id.dialog_prompt_text);
		dialog_left_text = (TextView) mView.findViewById(R.id.dialog_left_text);
		dialog_right_text = (TextView) mView.findViewById(R.id.dialog_right_text);
		PromptListener listener = new PromptListener();
		dialog_left_text.setOnClickListener(listener);
		dialog_right_text.setOnClickListener(listener);
		mDialog.setContentView(mView);
	}

	/**
	 * Ignored while already showing.
	 */
	public void showDialog(String tag, int prompt, int left, int right) {
		if (!mDialog.isShowing()) {
			this.tag = tag;
			dialog_prompt_text.setText(prompt);
			dialog_left_text.setText(left);
			dialog_right_text.setText(right);
			mDialog.show();
		}
	}

	public void cancelDialog() {
		mDialog.cancel();
	}

	class PromptListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With no listener a click does nothing, and the dialog stays open.
			if (mListener == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.dialog_left_text:
				mListener.onPromptLeftListener(tag);
				break;
			case R.id.dialog_right_text:
				mListener.onPromptRightListener(tag);
				break;
			}
		}
	}

	class MyDialog extends Dialog {

		public MyDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key reports left and then still goes on to the Dialog's own handling,
			// because super is called either way; ProgressDialog instead consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK && mListener != null) {
				mListener.onPromptLeftListener(tag);
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	public interface OnPromptListener {
		void onPromptLeftListener(String tag);

		void onPromptRightListener(String tag);
	}
}
