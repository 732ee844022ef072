/*
 * Stand-in for com.umeng.update.UmengUpdateListener of the Umeng update SDK (not served by any
 * registry): the callback that receives the result of UmengUpdateAgent.update.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus 1 means the installed version is the latest. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
