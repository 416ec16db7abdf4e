/*
 * Holds shared request codes, the login flag, the external-storage cache paths and the map that
 * turns server error codes into messages.
 */
package com.raldero.scrapsquare.common;

import android.os.Environment;

import java.util.HashMap;

public class Commons {

	public static final int RESULT_CODE = 0;
	// 打开相机参数
	public static final int CAMMER = 1;
	// 打开相册参数
	public static final int PICTURE = 2;
	// 打开图片剪裁器参数
	public static final int PICTURE_RET = 3;

	public static boolean isLogin = true;

	
	public static final String ROOT_CACHE = Environment.getExternalStorageDirectory()
			.getAbsolutePath()+"/raldero";
	
	public static final String PHOTOCACHE_FOLDER = ROOT_CACHE + "/photo_cache/";

	/**
	 * 连接代码字典
	 */
	public static HashMap<String, String> dictConnectionType() {
		// Builds a new map on each call. The keys are ret codes as strings, so an unlisted code
		// such as "2" looks up null.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("0", "验证信息失败");
		hashMap.put("-1", "失败");
		hashMap.put("-2", "调用时发生异常");
		return hashMap;
	}

}
