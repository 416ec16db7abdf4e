// Stand-in for Umeng social's UMSsoHandler (com.umeng.socialize.sso), which no registry serves: the
// handler of a platform app's sign-in result.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
