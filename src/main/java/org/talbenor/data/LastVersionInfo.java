package org.talbenor.data;

/**
 * Newest app version the server knows, from the misc info reply (104).
 */
public class LastVersionInfo {

	private volatile int last_version_code;
	private volatile String last_version_url = "";

	public void setLast_version_code(int last_version_code) {
		this.last_version_code = last_version_code;
	}

	public void setLast_version_url(String last_version_url) {
		this.last_version_url = last_version_url;
	}
}
