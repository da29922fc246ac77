/*
 * Builds one themed Dialog from an inflated prompt layout and reuses it for every prompt.
 * showDialog fills in the prompt and action texts and records a caller tag. A click on the action
 * text or a back key press hands that tag to the OnExistListener.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadalix.R;

public class ExistDialog {

	private Context mContext;
	private MyDialog mDialog;
	private OnExistListener mListener;
	private TextView dialog_prompt_text, dialog_text;
	/**
	 * Set by each accepted showDialog call and reported back to the listener, so a single dialog
	 * can serve several prompts.
	 */
	private String tag;

	public ExistDialog(Context mContext, OnExistListener mListener) {
		this.mContext = mContext;
		this.mListener = mListener;
		initView();
	}

	private void initView() {
		mDialog = new MyDialog(mContext, R.style.MYdialog);
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_exist_prompt, null);
		dialog_prompt_text = (TextView) mView
				.findViewById(R.id.dialog_prompt_text);
		dialog_text = (TextView) mView.findViewById(R.id.dialog_text);
		PromptListener listener = new PromptListener();
		dialog_text.setOnClickListener(listener);
		mDialog.setContentView(mView);
	}

	public void cancelDialog(){
		mDialog.cancel();
	}

	public void showDialog(String tag, String promt, int left) {
		// A call made while the dialog is visible is ignored, so the tag and texts of the prompt
		// being shown are never replaced.
		if (!mDialog.isShowing()) {
			this.tag = tag;
			dialog_prompt_text.setText(promt);
			// left is a string resource id, so setText loads that string rather than printing the
			// number.
			dialog_text.setText(left);
			mDialog.show();
		}
	}

	public void showDialog(String tag, int promt, int left) {
		if (!mDialog.isShowing()) {
			this.tag = tag;
			dialog_prompt_text.setText(promt);
			dialog_text.setText(left);
			mDialog.show();
		}
	}

	class PromptListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_text:
				if (mListener != null) {
					mListener.onExistLeftListener(tag);
				}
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
			// The back key reports the current tag just as a click on the action text does, then
			// the event still goes to the default Dialog handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && mListener != null) {
				mListener.onExistLeftListener(tag);
			}
			return super.onKeyDown(keyCode, event);
		}

	}

	public interface OnExistListener {
		void onExistLeftListener(String tag);
	}

}
