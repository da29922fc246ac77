package com.quadalix.menu;

public interface OnMenuSiftListener {
	void OnSiftMenuOpen(String menuTag);

	void OnSiftMenuClose(String menuTag);

	/** index in the menu's items */
	void OnSiftMenuSeletcted(String menuTag, int index);

	/** index in the menu's search items */
	void OnSiftMenuSearchSeletcted(String menuTag, int index);
}
