/*
 * Offers two labelled choices under a title, marks the current one and returns the index of the
 * tapped row, 0 or 1, to the listener. The labels are fixed at construction from whetherStr. Each
 * showDialog sets only the title and which row is marked.
 */
package com.quadalix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadalix.R;

/**
 * Two-choice dialog with a title: the chosen row (0 or 1) goes to the listener and the dialog
 * closes.
 */
public class WhetherSelectedDialog {

	private Context mContext;
	private Dialog mDialog;
	private OnWhetherSelectedListener mListener;
	/**
	 * Must hold at least two entries, because initView reads indexes 0 and 1.
	 */
	private final String[] whetherStr;
	private TextView dialog_title_text;
	private TextView[] whetherText = new TextView[2];

	public WhetherSelectedDialog(Context mContext, OnWhetherSelectedListener mListener, String[] whetherStr) {
		this.mContext = mContext;
		this.mListener = mListener;
		this.whetherStr = whetherStr;
		initView();
	}

	private void initView() {
		mDialog = new Dialog(mContext, R.style.MYdialog);
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_whether_selected, null);
		dialog_title_text = (TextView) mView.findViewById(R.id.dialog_title_text);
		whetherText[0] = (TextView) mView.findViewById(R.id.dialog_whether_text0);
		whetherText[1] = (TextView) mView.findViewById(R.id.dialog_whether_text1);
		for (int i = 0; i < whetherText.length; i++) {
			final int whether = i;
			whetherText[i].setText(whetherStr[i]);
			whetherText[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is cancelled before the callback, so it is already closing when
					// the listener runs.
					mDialog.cancel();
					if (mListener != null) {
						mListener.onWhetherSelected(whether);
					}
				}
			});
		}
		mDialog.setContentView(mView);
	}

	/** The selected row is marked with the selected colour. */
	public void showDialog(int title, int selected) {
		if (!mDialog.isShowing()) {
			dialog_title_text.setText(title);
			for (int i = 0; i < whetherText.length; i++) {
				// A selected value other than 0 or 1 leaves both rows unmarked and in the plain
				// colour.
				whetherText[i].setSelected(i == selected);
				whetherText[i].setTextColor(i == selected ? 0xff5cafef : 0xff333333);
			}
			mDialog.show();
		}
	}

	/**
	 * Any index of whetherStr is accepted, though only the first two are ever shown.
	 */
	public String getWhetherStr(int whether) {
		return whetherStr[whether];
	}

	public interface OnWhetherSelectedListener {
		void onWhetherSelected(int whether);
	}
}
