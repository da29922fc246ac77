package org.talbenor.data;

/**
 * Help page address from the misc info reply (104).
 */
public class HelpInfo {

	private volatile String help_url = "";

	public void setHelp_url(String help_url) {
		this.help_url = help_url;
	}
}
