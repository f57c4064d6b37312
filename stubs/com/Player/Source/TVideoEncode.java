// Stand-in for the camera platform SDK's encoding of a channel (com.Player.Source.TVideoEncode).
package com.Player.Source;

import java.io.Serializable;

public class TVideoEncode implements Serializable {
	public String sResolution = "", sFrameRate = "", sBitRate = "";
}
