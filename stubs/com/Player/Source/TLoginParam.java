// Stand-in for the camera platform SDK's client description at login (com.Player.Source.TLoginParam).
package com.Player.Source;

import java.io.Serializable;

public class TLoginParam implements Serializable {
	public int iClientType;
	public String sDevModel, sDevVersion, sClientCustomFlag, sClientOwner, sClientLanguage;
}
