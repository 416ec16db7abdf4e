// Stand-in for Umeng social's SHARE_MEDIA (com.umeng.socialize.bean), which no registry serves: the
// platforms that the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only three of the many platforms in the Umeng enum.
	 */
	WEIXIN, QQ, SINA
}
