/*
 * Turns a login error code into user text. Three known codes map to their own strings; any other
 * code gives the generic connection-failure text with the number appended, e.g. 7 becomes that
 * text followed by " (7)".
 */
package com.MeldeRix.entity;

import android.content.Context;

import com.LorraFen.R;
import com.Player.Core.PlayerClient;

/**
 * Maps the platform's login error codes (PlayerClient.GetLastErrorEx) to text.
 */
public class LoginStateCode {
	public static String GetDes(int errorCode, Context context) {
		switch (errorCode) {
		case PlayerClient.ERR_USER_NOT_EXIST:
			return context.getString(R.string.login_user_not_exist);
		case PlayerClient.ERR_PASSWORD:
			return context.getString(R.string.login_password_error);
		case PlayerClient.ERR_NOT_LOGIN:
			return context.getString(R.string.login_not_login);
		default:
			return context.getString(R.string.connect_fail) + " (" + errorCode + ")";
		}
	}
}
