package com.quadalix.menu;

import android.app.Activity;
import android.view.View;

/**
 * Drop-down list of icon and text rows (a CreateMenu) that reports the row's index.
 */
public class MenuCreate {

	private CreateMenu mCreateMenu;

	public MenuCreate(Activity mActivity, int[] resTexts, int[] resDrawables, View anchor, final MenuItemClick mListener) {
		mCreateMenu = new CreateMenu(mActivity, anchor);
		// The row's view id is its index.
		int[] ids = new int[resTexts.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
		}
		mCreateMenu.initMenu(ids, resTexts, resDrawables);
		mCreateMenu.setOnMenuItemClickListener(new CreateMenu.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(v.getId());
				}
			}
		});
	}

	public void showMenu() {
		mCreateMenu.onShowMenu();
	}

	public interface MenuItemClick {
		void onItemClick(int idx);
	}
}
