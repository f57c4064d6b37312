/* Stand-in for the camera platform SDK's login description (com.Player.Source.TLoginParam); own code
 * written from the app's callers. */
package com.Player.Source;

import java.io.Serializable;

/** Describes the client at login and registration. */
public class TLoginParam implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 3 = Android phone. */
	public int iClientType;
	public String sDevModel = "";
	public String sDevVersion = "";
	public String sClientCustomFlag = "";
	public String sClientOwner = "";
	public String sClientLanguage = "";

	public TLoginParam() {
	}
}
