/*
 * Shows a modal wait message and reports cancel requests to a CancelListener instead of closing
 * itself. showDialog records a tag that the cancel text and the back key hand back, so one
 * listener can tell which wait was cancelled. The dialog closes only when cancelDialog is called.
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
 * Modal "please wait" dialog. Its cancel text and the back key report the tag of the last accepted
 * showDialog call; the listener dismisses it (cancelDialog).
 */
public class ProgressDialog {

	private Context mContext;
	private MyDialog mDialog;
	private CancelListener mListener;
	private TextView dialog_progress_text;
	/**
	 * The tag of the current showing; it changes only when showDialog is called while the dialog
	 * is hidden.
	 */
	private String tag;

	public ProgressDialog(Context mContext, CancelListener mListener) {
		this.mContext = mContext;
		this.mListener = mListener;
		initView();
	}

	private void initView() {
		mDialog = new MyDialog(mContext, R.style.MYdialog);
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
		dialog_progress_text = (TextView) mView.findViewById(R.id.dialog_progress_text);
		mView.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancel(tag);
				}
			}
		});
		// Touching outside does not close it, so only the listener ends the wait.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(mView);
	}

	/**
	 * Ignored while already showing.
	 */
	public void showDialog(String tag, int msg) {
		if (!mDialog.isShowing()) {
			this.tag = tag;
			dialog_progress_text.setText(msg);
			mDialog.show();
		}
	}

	public void cancelDialog() {
		mDialog.cancel();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	class MyDialog extends Dialog {

		public MyDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mListener != null) {
					mListener.onCancel(tag);
				}
				// Consuming the back key without calling super skips the Dialog's own back
				// handling, so the dialog stays up until the listener calls cancelDialog.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	public interface CancelListener {
		void onCancel(String tag);
	}
}
