/*
 * Application object that starts the app's libraries and keeps a registry of live screens.
 * onCreate initializes xUtils, exposes itself through static fields, configures the image loader,
 * obtains the vibrator and turns on push messaging. Screens add and remove themselves through
 * addActivity and removeActivity, and the close and exit methods walk that registry to finish
 * screens. The exit method also ends the process.
 */
package com.raldero.scrapsquare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.raldero.scrapsquare.common.Commons;
import com.raldero.scrapsquare.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.message.MiPushRegistar;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class SysApplication extends Application {

	private static final String TAG = SysApplication.class.getSimpleName();
	/**
	 * Set in onCreate, so getInstance returns null if called before the application has been
	 * created.
	 */
	private static SysApplication mInstance = null;
	public static Context applicationContext;
	/**
	 * 当前用户nickname
	 */
	public static String currentUserNick = "";
	/**
	 * Ordered list of every registered screen, walked by the bulk close and exit methods; the map
	 * beside it offers lookup by simple class name.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	private HashMap<String, Activity> activitiesByName = new HashMap<String, Activity>();
	public TextView logMsg;
	public TextView mLocationResult, trigger, exit;
	public Vibrator mVibrator;

	private PushAgent mPushAgent;

	public final String PREF_USERNAME = "username";

	public static SysApplication getInstance() {
		return mInstance;
	}

	public void onCreate() {
		super.onCreate();
		// xUtils must be initialized before any x.view, x.http or x.getDb call, which screens make
		// from their own onCreate after this has run.
		x.Ext.init(this);
		x.Ext.setDebug(BuildConfig.DEBUG);
		LogUtil.e("the application is onCreated");
		mInstance = this;
		applicationContext = this;
		initImageLoader(mInstance);
		// Turns off the image loader library's internal logging globally.
		L.disableLogging();
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// 初始化各类第三方平台appKey
		initUmengPush();
	}

	/**
	 * 初始化imageload
	 */
	public static void initImageLoader(Context context) {
		// Loading uses three worker threads at slightly below normal priority and takes queued
		// tasks first-in first-out; only one size of each image is kept in memory, and the disk
		// cache lives under Commons.PHOTOCACHE_FOLDER with files named by the hash code of their
		// URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.diskCacheExtraOptions(480, 800, null)
				// Can slow ImageLoader, use it carefully (Better don't use it)设置缓存的详细信息，最好不要设置这个
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
				// You can pass your own memory cache implementation你可以通过自己的内存缓存实现
				.memoryCacheSize(5 * 1024 * 1024)
				.memoryCache(new WeakMemoryCache())
				// 内存缓存的最大值
				.memoryCacheSizePercentage(13)
				// us 内存缓存占手机内存的
				.diskCache(new UnlimitedDiskCache(new File(
						Commons.PHOTOCACHE_FOLDER)))
				// 文件缓存，由ImageLoader处理缓存文件
				// You can pass your own disk cache implementation你可以通过自己的内存缓存实现
				.diskCacheFileCount(100)
				// 缓存的文件数量
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				// 将保存的时候的URI名称用HASHCODE加密
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder(false))
				// 压缩，用大图片加载自动会占用很大内存，
				// 对于那种一定要放大原图的功能，这种方式加载图片，一般来说和通过Resolution设置的最大范围是一致的，
				// 设置到一定的范围，再放大图片就不清晰了
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		// ImageLoader is a singleton, and this init must run before any image is displayed; the
		// application calls it once from onCreate.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * add Activity 添加Activity到容器中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// The list keeps every live instance, duplicates included; removeActivity drops it at
		// destroy. The map keeps only the latest instance per simple class name, so an earlier
		// instance of the same class is no longer reachable by name.
		activities.add(activity);
		activitiesByName.put(activity.getClass().getSimpleName(), activity);
	}

	/**
	 * remove Activity 从容器中移除已销毁的Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
		// Drops the name entry only when it still points at this instance, so destroying an older
		// screen does not unmap a newer one of the same class. Example: A1 then A2 of class A are
		// added; the map holds A2, removing A1 leaves it, and removing A2 clears it.
		if (activitiesByName.get(activity.getClass().getSimpleName()) == activity) {
			activitiesByName.remove(activity.getClass().getSimpleName());
		}
	}

	// 关闭除当前Activity之外的其它的所有界面
	public void closeOtherActivity() {
		for (Activity mActivity : activities) {
			// The screen holding window focus is treated as current and kept, and each other
			// tracked screen is asked to finish. finish only schedules destruction, so
			// removeActivity runs later and the list is not modified while this loop iterates.
			if (mActivity != null && !mActivity.hasWindowFocus()) {
				mActivity.finish();
			}
		}
	}

	/**
	 * The annotation suppresses the lint API-level check on isDestroyed.
	 */
	@SuppressLint("NewApi")
	public void exitActivityByName(String mActivityName) {
		if (!activitiesByName.isEmpty()) {
			// The key is a simple class name as stored by addActivity, and only the latest
			// registered instance of that class can be found.
			Activity activity = activitiesByName.get(mActivityName);
			if (activity != null && !activity.isDestroyed()) {
				activity.finish();
			}
		}
	}

	/**
	 * The finally block makes System.exit run even if finishing a screen throws, so the process
	 * always terminates, possibly before those screens reach onDestroy.
	 */
	public void exit() {
		try {
			for (Activity mActivity : activities) {
				if (mActivity != null) {
					mActivity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only a request; the VM may ignore it.
		System.gc();
	}

	/**
	 * <p>
	 * 方法名称: initUmengPush</p>
	 * <p>
	 * 功能描述: 开启友盟推送,自定义消息接收</p>
	 */

	private void initUmengPush() {
		// Push setup order: obtain the agent, read the registration id for logging, enable push,
		// then install the custom message handler.
		LogUtils.e(TAG, "the initUmengPush method is running");
		// 初始化Umeng推送
		mPushAgent = PushAgent.getInstance(this);
		// 获取device_token
		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtils.e(TAG, device_token);
		// devicetoken上传到Umeng服务器，才能正常推送
		mPushAgent.enable();
		mPushAgent.setDebugMode(false);
		// 自定义消息处理方案
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// The no-argument Handler binds to the Looper of the thread calling
				// dealWithCustomMessage, so the runnable runs on that thread after the current
				// call returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, msg.custom);
						boolean isClickOrDismissed = true;
						if (isClickOrDismissed) {
							// 自定义消息的点击统计
							UTrack.getInstance(
									SysApplication.this.getApplicationContext())
									.trackMsgClick(msg);
						} else {
							// 自定义消息的忽略统计
							UTrack.getInstance(
									SysApplication.this.getApplicationContext())
									.trackMsgDismissed(msg);
						}
					}
				});
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		// 在小米设备上注册小米推送
		if (MiPushRegistar.checkDevice(this)) {
			// Vendor push registration happens only on devices that checkDevice accepts; other
			// devices rely on the agent enabled above.
			MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID",
					"YOUR_MIPUSH_APP_KEY");
		}

	}
}
