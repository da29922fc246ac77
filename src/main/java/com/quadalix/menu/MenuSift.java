/*
 * Builds a drop-down list of TextView rows from items, optionally followed by a divider and search
 * rows, inside a popup shown under the anchor. Only the plain rows are kept in itemText and can be
 * selected: a plain-row click sets selectedIdx, and markSelected repaints the rows. Opening shows
 * bg, turns the arrow 180 degrees and calls OnSiftMenuOpen. Every dismissal, whether by a pick, an
 * outside touch or dismissMenu, hides bg, resets the arrow and calls OnSiftMenuClose.
 */
package com.quadalix.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadalix.R;

/**
 * Drop-down filter list below a bar. The selected row is marked; an optional second group of
 * search items follows a line. A pick reports its index and closes the menu; bg (a shade behind
 * the list) shows while it is open and the arrow (may be null) turns over.
 */
public class MenuSift {

	private Activity mActivity;
	private View anchor;
	private ImageView bg;
	private ImageView arrow;
	private OnMenuSiftListener mListener;
	private String tag;
	private String[] searchItems;
	private PopupWindow popupWindow;
	private LinearLayout menu_sift_layout;
	private TextView[] itemText = new TextView[0];
	/**
	 * A value of -1 means no row is selected, and markSelected then paints every row in the
	 * unselected colour.
	 */
	private int selectedIdx = -1;

	public MenuSift(Activity mActivity, View anchor, ImageView bg, ImageView arrow, String[] items,
			OnMenuSiftListener mListener, String tag, String[] searchItems) {
		this.mActivity = mActivity;
		this.anchor = anchor;
		this.bg = bg;
		this.arrow = arrow;
		this.mListener = mListener;
		this.tag = tag;
		this.searchItems = searchItems;
		View view = View.inflate(mActivity, R.layout.menu_sift, null);
		menu_sift_layout = (LinearLayout) view.findViewById(R.id.menu_sift_layout);
		// Touching below the list (the view's own area) closes the menu.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// A transparent background drawable lets touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (MenuSift.this.bg != null) {
					MenuSift.this.bg.setVisibility(View.GONE);
				}
				if (MenuSift.this.arrow != null) {
					MenuSift.this.arrow.setRotation(0);
				}
				if (MenuSift.this.mListener != null) {
					MenuSift.this.mListener.OnSiftMenuClose(MenuSift.this.tag);
				}
			}
		});
		updateText(items);
	}

	/** Replaces the items; the selection stays by index. */
	public void updateText(String[] items) {
		menu_sift_layout.removeAllViews();
		// Only plain rows are stored here, so markSelected never touches the search rows.
		itemText = new TextView[items.length];
		for (int i = 0; i < items.length; i++) {
			itemText[i] = addItem(items[i], i, false);
		}
		if (searchItems != null && searchItems.length > 0) {
			// The divider is inflated straight into the layout, between the plain rows and the
			// search rows.
			View.inflate(mActivity, R.layout.menu_sift_line, menu_sift_layout);
			for (int i = 0; i < searchItems.length; i++) {
				// Search rows are also numbered from 0, so the index alone does not tell the
				// groups apart; the callback that fires does.
				addItem(searchItems[i], i, true);
			}
		}
		markSelected();
	}

	private TextView addItem(String text, final int index, final boolean isSearch) {
		View view = View.inflate(mActivity, R.layout.menu_sift_item, null);
		TextView item = (TextView) view.findViewById(R.id.menu_sift_item_text);
		item.setText(text);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSearch) {
					// A search pick leaves the current selection unchanged.
					selectedIdx = index;
				}
				// Closing on a pick also runs the dismiss listener, which hides bg, resets the
				// arrow and reports OnSiftMenuClose.
				dismissMenu();
				if (mListener != null) {
					if (isSearch) {
						mListener.OnSiftMenuSearchSeletcted(tag, index);
					} else {
						mListener.OnSiftMenuSeletcted(tag, index);
					}
				}
			}
		});
		menu_sift_layout.addView(view);
		return item;
	}

	private void markSelected() {
		for (int i = 0; i < itemText.length; i++) {
			itemText[i].setSelected(i == selectedIdx);
			// The selected row gets setSelected and the first colour; every other row gets the
			// second colour.
			itemText[i].setTextColor(i == selectedIdx ? 0xff3ab5ee : 0xff333333);
		}
	}

	/** Shows the last picked row as selected. */
	public void showMenu() {
		showMenu(selectedIdx);
	}

	public void showMenu(int selectedIdx) {
		// While the popup is showing, the call is ignored, including its selectedIdx.
		if (popupWindow.isShowing()) {
			return;
		}
		// An out-of-range index, such as -1 or items.length, marks no row.
		this.selectedIdx = selectedIdx;
		markSelected();
		if (bg != null) {
			bg.setVisibility(View.VISIBLE);
		}
		if (arrow != null) {
			arrow.setRotation(180);
		}
		popupWindow.setAnimationStyle(R.style.AnimationPreview2);
		popupWindow.showAsDropDown(anchor, 0, 0);
		if (mListener != null) {
			mListener.OnSiftMenuOpen(tag);
		}
	}

	public void dismissMenu() {
		popupWindow.dismiss();
	}
}
