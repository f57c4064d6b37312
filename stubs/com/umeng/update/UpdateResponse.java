/* Stand-in for the update service's answer (com.umeng.update.UpdateResponse); own code written from
 * its caller AcCheckUpdate, which only passes it on to UmengUpdateAgent.showUpdateDialog. */
package com.umeng.update;

import java.io.Serializable;

/** One published client version, or "no update". */
public class UpdateResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean hasUpdate;
	/** Version name, e.g. "2.1.0". */
	public String newVersion = "";
	/** Text shown to the user. */
	public String text = "";
	/** Where the package can be downloaded. */
	public String downloadUrl = "";
	public long fileSize;

	public UpdateResponse() {
	}

	public UpdateResponse(boolean hasUpdate, String newVersion, String text, String downloadUrl, long fileSize) {
		this.hasUpdate = hasUpdate;
		this.newVersion = newVersion == null ? "" : newVersion;
		this.text = text == null ? "" : text;
		this.downloadUrl = downloadUrl == null ? "" : downloadUrl;
		this.fileSize = fileSize;
	}
}
