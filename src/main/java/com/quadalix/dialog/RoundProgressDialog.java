/*
 * Shows upload progress as a ring out of 100 plus a line of text; the caller drives it with
 * onSetProgress and closes it with cancelDialog. showDialog starts a new upload at 0 and records
 * the tag that the back key reports. onShowDialog only retitles or reopens the dialog and keeps
 * the ring and the tag as they are.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.view.RoundProgressBar;

/**
 * Upload dialog: a ring with the percentage (0 to 100) and a text line. The back key reports the
 * tag to the listener, which dismisses it (cancelDialog).
 */
public class RoundProgressDialog {

	private Context mContext;
	private MyDialog mDialog;
	private CancelListener mListener;
	private RoundProgressBar dialog_round_progress;
	private TextView dialog_progress_text;
	private String tag;

	public RoundProgressDialog(Context mContext, CancelListener mListener) {
		this.mContext = mContext;
		this.mListener = mListener;
		initView();
	}

	private void initView() {
		mDialog = new MyDialog(mContext, R.style.MYdialog);
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_round_progress, null);
		dialog_round_progress = (RoundProgressBar) mView.findViewById(R.id.dialog_round_progress);
		dialog_progress_text = (TextView) mView.findViewById(R.id.dialog_progress_text);
		// Progress values are percentages, so the ring's maximum is fixed at 100; for example,
		// onSetProgress(25, text) fills a quarter of it.
		dialog_round_progress.setMax(100);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(mView);
	}

	/**
	 * Ignored while already showing.
	 */
	public void showDialog(String tag, String text) {
		if (!mDialog.isShowing()) {
			this.tag = tag;
			// The ring goes back to 0 only here, so a reused dialog does not start at the last
			// upload's percentage.
			dialog_round_progress.setProgress(0);
			dialog_progress_text.setText(text);
			mDialog.show();
		}
	}

	/** Shows the dialog, or retitles it while it shows. */
	public void onShowDialog(String text) {
		dialog_progress_text.setText(text);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/** progress runs from 0 to 100 */
	public void onSetProgress(int progress, String text) {
		// Also applies while hidden; onShowDialog would then show these values, while showDialog
		// resets the ring to 0.
		dialog_round_progress.setProgress(progress);
		dialog_progress_text.setText(text);
	}

	public void cancelDialog() {
		mDialog.cancel();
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
				// The back key is consumed and never closes the dialog; only cancelDialog does.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	public interface CancelListener {
		void onCancel(String tag);
	}
}
