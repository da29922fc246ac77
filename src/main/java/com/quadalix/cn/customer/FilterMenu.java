/*
 * Builds a popup from a layout and fills two columns of text rows, one row for each string. It
 * keeps three indexes: the committed year and period, plus a pending year that left taps change.
 * showMenu resets the pending year to the committed one, marks both columns, drops the popup below
 * the anchor and scrolls the left column to the committed row. A right tap commits the pending
 * year with the tapped period, dismisses and reports. Every dismissal, whether from an outside
 * tap, a tap on the popup's background or a period pick, runs the dismiss listener, which hides
 * bg, resets the arrow and reports the close.
 */
package com.quadalix.cn.customer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadalix.R;

/**
 * Two-column drop-down filter below a bar: a left pick (the year) only marks its row, a right pick
 * (the period) reports both indexes and closes the menu. bg (may be null) shades the screen while
 * it is open and the arrow turns over.
 */
public class FilterMenu {

	public interface FilterListener {
		void dateMenuOpen();

		void dateMenuClose();

		void dateSelectedRet(int leftSelectedIdx, int rightSelectedIdx);
	}

	private View anchor;
	private ImageView bg;
	private ImageView arrow;
	private FilterListener mListener;
	private PopupWindow popupWindow;
	private ScrollView left_scroll;
	private TextView[] leftText;
	private TextView[] rightText;
	/**
	 * leftIdx and rightIdx are the committed pair; pendingLeftIdx holds a year tapped since
	 * opening. All start at 0, so the first row of each column is marked unless initSelectedIdx
	 * says otherwise.
	 */
	private int leftIdx, rightIdx, pendingLeftIdx;

	public FilterMenu(Activity mActivity, View anchor, ImageView bg, ImageView arrow, String[] left,
			String[] right, FilterListener mListener) {
		this.anchor = anchor;
		this.bg = bg;
		this.arrow = arrow;
		this.mListener = mListener;
		View view = View.inflate(mActivity, R.layout.menu_filter, null);
		left_scroll = (ScrollView) view.findViewById(R.id.filter_left_scroll);
		leftText = addItems(mActivity, (LinearLayout) view.findViewById(R.id.filter_left_layout), left, true);
		rightText = addItems(mActivity, (LinearLayout) view.findViewById(R.id.filter_right_layout), right, false);
		// Rows have their own listeners, so this fires only for taps on the popup's bare
		// background, and it closes the menu.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A background drawable, here fully transparent, is set together with outside-touchable so
		// that touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (FilterMenu.this.bg != null) {
					FilterMenu.this.bg.setVisibility(View.GONE);
				}
				if (FilterMenu.this.arrow != null) {
					FilterMenu.this.arrow.setRotation(0);
				}
				FilterMenu.this.mListener.dateMenuClose();
			}
		});
	}

	/**
	 * Each string gets a freshly inflated row, and its text view is stored at the same index, so
	 * the returned array lines up with items. An empty array yields an empty column.
	 */
	private TextView[] addItems(Activity mActivity, LinearLayout layout, String[] items, final boolean isLeft) {
		TextView[] texts = new TextView[items.length];
		for (int i = 0; i < items.length; i++) {
			View row = View.inflate(mActivity, R.layout.menu_sift_item, null);
			texts[i] = (TextView) row.findViewById(R.id.menu_sift_item_text);
			texts[i].setText(items[i]);
			final int index = i;
			texts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLeft) {
						// For example, open with the committed year 2, tap year 0, then close
						// outside: leftIdx stays 2, and the next showMenu resets the pending year
						// back to 2.
						pendingLeftIdx = index;
						mark(leftText, pendingLeftIdx);
					} else {
						leftIdx = pendingLeftIdx;
						rightIdx = index;
						popupWindow.dismiss();
						mListener.dateSelectedRet(leftIdx, rightIdx);
					}
				}
			});
			layout.addView(row);
		}
		return texts;
	}

	/**
	 * When selectedIdx is in range, exactly one row is selected and given the highlight colour. An
	 * out-of-range index, such as -1, leaves every row plain.
	 */
	private static void mark(TextView[] texts, int selectedIdx) {
		for (int i = 0; i < texts.length; i++) {
			texts[i].setSelected(i == selectedIdx);
			texts[i].setTextColor(i == selectedIdx ? 0xff3ab5ee : 0xff333333);
		}
	}

	/**
	 * Only stores the pair and checks no range. The marks appear at the next showMenu, and an
	 * out-of-range left index gets no mark and no scroll.
	 */
	public void initSelectedIdx(int leftIdx, int rightIdx) {
		this.leftIdx = leftIdx;
		this.rightIdx = rightIdx;
	}

	/** Opens on the last picked year and period; a year picked without a period is forgotten. */
	public void showMenu() {
		// Prevents a second open from resetting the pending year while the menu is already up.
		if (popupWindow.isShowing()) {
			return;
		}
		pendingLeftIdx = leftIdx;
		mark(leftText, leftIdx);
		mark(rightText, rightIdx);
		if (bg != null) {
			bg.setVisibility(View.VISIBLE);
		}
		if (arrow != null) {
			arrow.setRotation(180);
		}
		popupWindow.setAnimationStyle(R.style.AnimationPreview2);
		popupWindow.showAsDropDown(anchor, 0, 0);
		// Posted because row positions are known only after the shown popup is laid out. The
		// scroll uses the row, the text view's parent, since its top is measured within the
		// column.
		left_scroll.post(new Runnable() {
			@Override
			public void run() {
				if (leftIdx >= 0 && leftIdx < leftText.length) {
					left_scroll.scrollTo(0, ((View) leftText[leftIdx].getParent()).getTop());
				}
			}
		});
		mListener.dateMenuOpen();
	}
}
