// Stand-in for the camera platform SDK's picture settings (com.Player.Source.TCameraParam).
package com.Player.Source;

import java.io.Serializable;

public class TCameraParam implements Serializable {
	/** 1 flipped */
	public int iIfPictureFlip;
}
