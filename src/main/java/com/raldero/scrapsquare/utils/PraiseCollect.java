/*
 * Sends like, favourite and share-count requests. All three post the same four form fields through
 * commit and differ only in the URL and the success text. A toast appears only when success text
 * is given and the server answers ret "1". Errors and other answers are dropped without notice.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raldero.scrapsquare.bean.UserAction;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 点赞、收藏、分享计数
 */
public class PraiseCollect {

	/** 点赞 */
	public static void getPraiseData(String objectId, String type, String userId, String authcode,
			Handler handler, Context context) {
		commit(UrlHelper.URL_PRAISE_ADD, objectId, type, userId, authcode, context, "点赞成功");
	}

	/** 收藏 */
	public static void getCollectData(String objectId, String type, String userId, String authcode,
			Handler handler, Context context) {
		commit(UrlHelper.URL_COLLECT_ADD, objectId, type, userId, authcode, context, "收藏成功");
	}

	/** 分享计数 */
	public static void getShareData(String objectId, String type, String userId, String authcode,
			Handler handler, Context context) {
		// With null success text the answer is not parsed, and no toast is shown.
		commit(UrlHelper.URL_SHARE_ADD, objectId, type, userId, authcode, context, null);
	}

	private static void commit(String url, String objectId, String type, String userId,
			String authcode, final Context context, final String successText) {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("objectId", objectId);
		params.addBodyParameter("type", type);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("authcode", authcode);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result) && successText != null) {
					UserAction userAction = new Gson().fromJson(result, UserAction.class);
					if ("1".equals(userAction.getRet())) {
						// The Context must still be valid when the answer arrives, because the
						// toast is shown with it.
						Toast.makeText(context, successText, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
