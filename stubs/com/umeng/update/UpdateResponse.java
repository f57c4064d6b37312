// Stand-in for the update service's answer (com.umeng.update.UpdateResponse): one published version or "no update".
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
	public boolean hasUpdate;
	public String newVersion = "", text = "", downloadUrl = "";
}
