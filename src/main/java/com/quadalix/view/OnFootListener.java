/*
 * Callbacks through which a list asks for more rows and reports the end of the data.
 */
package com.quadalix.view;

public interface OnFootListener {
	void onFootLoading();

	boolean onFootComplete();
}
