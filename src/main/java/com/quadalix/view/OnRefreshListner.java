package com.quadalix.view;

public interface OnRefreshListner {
	/** The pull-down header was released: reload the list. */
	void onHeadLoading();
}
