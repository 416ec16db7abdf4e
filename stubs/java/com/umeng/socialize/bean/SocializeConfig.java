// Stand-in for Umeng social's SocializeConfig (com.umeng.socialize.bean), which no registry serves.
// No platform's app is on the device to sign in through, so no SSO handler is registered.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
