package com.quadalix.file;

/**
 * Progress of UpFileLogic.onStartUp, on the UI thread.
 */
public interface OnUpFileListener {

	public void onStarted();

	/** An upload failed; the pictures sent before keep their server urls. */
	public void onFailed();

	/** Every picture is on the server and its ImageUrlItem holds the server's urls. */
	public void onComplete();

	/** index: the picture (from 0); offset: percent of it sent (0-100); len: its bytes. */
	public void onProgress(int index, int offset, long len);
}
