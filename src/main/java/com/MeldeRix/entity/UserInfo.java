package com.MeldeRix.entity;

/**
 * The logged-in account: server address and port, user name, password, phone id and whether the
 * login was local (no account on the platform).
 */
public class UserInfo {
	/**
	 * No field is checked; every value is kept as given, nulls included.
	 */
	private String address;
	private String userName;
	private String password;
	private String imsi;
	private int port;
	private boolean isLocalMode;

	public UserInfo(String address, String userName, String password,
			String imsi, int port, boolean isLocalMode) {
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.isLocalMode = isLocalMode;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Only the password can change after construction.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public int getPort() {
		return port;
	}

	public boolean isLocalMode() {
		return isLocalMode;
	}
}
