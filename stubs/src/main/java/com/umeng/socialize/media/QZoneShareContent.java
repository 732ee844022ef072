/*
 * Stand-in for com.umeng.socialize.media.QZoneShareContent of the Umeng social SDK (not served by any
 * registry): the content shared to QQ Zone.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QZONE;
	}
}
