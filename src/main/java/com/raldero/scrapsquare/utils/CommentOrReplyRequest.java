/*
 * Posts a comment or a reply as form fields through the shared commit method. The given code goes
 * to the Handler only when the JSON answer has ret equal to "1". Errors, cancellation, an empty
 * body or any other ret send no message at all, so callers must not wait for one.
 */
package com.raldero.scrapsquare.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.raldero.scrapsquare.bean.UserAction;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提交评论（成功后发送消息 100）与回复评论（成功后发送消息 101）
 */
public class CommentOrReplyRequest {

	/** 评论 */
	public static void getRepleyNote(Context context, Handler handler, String type, String objectId,
			String content, String userId, String authcode) {
		RequestParams params = new RequestParams(UrlHelper.URL_COMMENT_ADD);
		params.addBodyParameter("type", type);
		params.addBodyParameter("objectId", objectId);
		params.addBodyParameter("content", content);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("authcode", authcode);
		commit(params, handler, 100);
	}

	/** 回复评论 */
	public static void getRepleyComment(Context context, Handler handler, String commentId,
			String content, String userId, String authcode) {
		RequestParams params = new RequestParams(UrlHelper.URL_REPLEY_COMMENT);
		params.addBodyParameter("commentId", commentId);
		params.addBodyParameter("content", content);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("authcode", authcode);
		commit(params, handler, 101);
	}

	/**
	 * The empty message's what is 100 for a comment or 101 for a reply, and the Handler tells the
	 * two apart only by this code.
	 */
	private static void commit(RequestParams params, final Handler handler, final int what) {
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					// The answer is parsed into UserAction only to read its ret field.
					UserAction userAction = new Gson().fromJson(result, UserAction.class);
					if ("1".equals(userAction.getRet())) {
						handler.sendEmptyMessage(what);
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
