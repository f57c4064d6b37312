/* Stand-in for the camera platform SDK's camera picture settings (com.Player.Source.TCameraParam);
 * own code written from the app's callers. */
package com.Player.Source;

import java.io.Serializable;

/** Picture settings of one camera. */
public class TCameraParam implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 1 = picture flipped. */
	public int iIfPictureFlip;

	public TCameraParam() {
	}
}
