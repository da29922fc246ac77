/*
 * Plain mutable holder for one login: account, password and team id as typed or saved, plus the
 * values later login replies fill in. String fields start empty, and the account, password and
 * team name setters turn null into an empty string, so those getters never return null.
 */
package com.quadalix.cn.login;

/**
 * One login: the account the user typed or saved, and what the login replies add (user id,
 * department, team name, logic server address, related-account switch data).
 */
public class LoginItem {

	private String account = "";
	private String password = "";
	/**
	 * 0 when no team was entered; LoginActivity shows it as an empty field.
	 */
	private int teamId;
	private int userId;
	private int time;
	private int department_id;
	private String team_name = "";
	/**
	 * Set by LoginJsonManager.getJsonLoginAddr from reply 11 when its result is below 20000,
	 * together with the port.
	 */
	private String logic_server_ip = "";
	private int logic_server_port;
	private int peer_team_id;
	private int peer_user_id;
	private String related_login_key = "";

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		// Null becomes an empty string.
		this.account = account == null ? "" : account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name == null ? "" : team_name;
	}

	public String getLogic_server_ip() {
		return logic_server_ip;
	}

	public void setLogic_server_ip(String logic_server_ip) {
		this.logic_server_ip = logic_server_ip;
	}

	public int getLogic_server_port() {
		return logic_server_port;
	}

	public void setLogic_server_port(int logic_server_port) {
		this.logic_server_port = logic_server_port;
	}

	public int getPeer_team_id() {
		return peer_team_id;
	}

	public int getPeer_user_id() {
		return peer_user_id;
	}

	public String getRelated_login_key() {
		return related_login_key;
	}
}
