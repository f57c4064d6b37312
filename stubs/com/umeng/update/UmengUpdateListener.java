/* Stand-in for the update service's listener (com.umeng.update.UmengUpdateListener); own code written
 * from its caller AcCheckUpdate. */
package com.umeng.update;

/** Answer of an update check. */
public interface UmengUpdateListener {
	/** updateStatus: 0 update available, 1 no update, 2 no Wi-Fi, 3 time out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
