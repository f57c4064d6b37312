/* Stand-in for the camera platform SDK's video encoding settings (com.Player.Source.TVideoEncode);
 * own code written from the app's callers. */
package com.Player.Source;

import java.io.Serializable;

/** Encoding of one channel, as the texts of ChooseDialog's wheels. */
public class TVideoEncode implements Serializable {
	private static final long serialVersionUID = 1L;

	/** e.g. "720P". */
	public String sResolution = "";
	/** e.g. "1~30". */
	public String sFrameRate = "";
	/** kbit/s, e.g. "1024". */
	public String sBitRate = "";

	public TVideoEncode() {
	}

	public TVideoEncode(String sResolution, String sFrameRate, String sBitRate) {
		this.sResolution = sResolution;
		this.sFrameRate = sFrameRate;
		this.sBitRate = sBitRate;
	}
}
