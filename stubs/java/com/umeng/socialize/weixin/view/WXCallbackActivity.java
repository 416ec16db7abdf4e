// Stand-in for Umeng social's WXCallbackActivity (com.umeng.socialize.weixin.view), which no registry
// serves: the screen that WeChat answers to. No WeChat app answers here, so it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
