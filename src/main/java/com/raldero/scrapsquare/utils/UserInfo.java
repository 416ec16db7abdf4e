/*
 * Refreshes the locally stored user from the server. It loads the first User row, posts the user
 * id and auth code, then copies the returned profile fields into that row and saves it. Finally it
 * sends message 301, carrying the coin count, to the caller's Handler.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.raldero.scrapsquare.bean.User;
import com.google.gson.Gson;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfo {
	/**
	 * Shared across calls; each call reloads it before the request and updates it in the callback.
	 */
	private static User muser;
	public static void getUserInfo(final String userId, final String user_authcode, final Handler mhandler, final Context mcontext, final DbManager dbManager) {
		try {
			muser = dbManager.findFirst(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		RequestParams mparams = new RequestParams(UrlHelper.URL_USER_INFO);
		mparams.addQueryStringParameter("userId",userId);
		mparams.addQueryStringParameter("authcode",user_authcode);
		x.http().post(mparams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// An empty body is ignored, so neither the database nor the handler hears
				// anything.
				if(!result.equals("")){
					Gson g = new Gson();
					User user = g.fromJson(result, User.class);
					// Only a ret value of "1" counts as success; any other value leaves the stored
					// row unchanged.
					if (user.getRet().equals("1")) {
						muser.setUserId(user.getUserId());
						muser.setUserName(user.getUserName());
						muser.setNickName(user.getNickName());
						muser.setUserIcon(user.getUserIcon());
						muser.setCoinNum(user.getCoinNum());
						try {
							dbManager.saveOrUpdate(muser);
						} catch (DbException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						// user data fetched successfully
						msg.what = 301;
						msg.obj = user.getCoinNum();
						mhandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network failures only show a toast; the handler gets no message.
				Toast.makeText(mcontext, "请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {

			}
		});
	}
}
