/*
 * Builds a ranking screen with one tab per car type and an image carousel, all from one HTTP GET.
 * onCreate starts the request and then builds the image display options. A successful reply is
 * parsed by Gson into a RankingHome, which initData turns into tab titles and ContentFragments
 * before queueing a Handler message. That message builds the pager, the tab strip and the
 * carousel. The tab list, the fragment list and the stored RankingHome are shared by the network
 * callback, the handler and the pager adapter; initView is what hides the progress bar and shows
 * the pager and tabs.
 */
package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.RankingPagerAdapter;
import com.raldero.scrapsquare.bean.CarType;
import com.raldero.scrapsquare.bean.ContentPageItem;
import com.raldero.scrapsquare.bean.FocusImg;
import com.raldero.scrapsquare.bean.RankingHome;
import com.raldero.scrapsquare.fragments.ContentFragment;
import com.raldero.scrapsquare.pic.carousel.ImageCycleView;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.view.slidingtab.CustomSlidingTabLayout;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_dismantleranking)
public class DismantleRankingActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	static final String TAG = DismantleRankingActivity.class.getSimpleName();
	@ViewInject(R.id.img_dismantleranking_back)
	private ImageView img_back;
	@ViewInject(R.id.img_dismantleranking_ring)
	private ImageView img_ring;
	@ViewInject(R.id.sliding_tabs)
	private CustomSlidingTabLayout mCustomSlidingTabLayout;
	@ViewInject(R.id.vp_dismantleranking_content)
	private ViewPager vp_content;
	@ViewInject(R.id.pb_dismantleranking_loading)
	private ProgressBar bar;
	/**
	 * mTabs and fragments are parallel lists: entry i of each comes from car type i, so three car
	 * types give the adapter three titles and three fragments in the same order.
	 */
	private List<ContentPageItem> mTabs = new ArrayList<ContentPageItem>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private RankingPagerAdapter rankingPagerAdapter;

	private RankingHome rankingHome;
	/**
	 * Contract for reporting a car type list with a position and a page change; nothing in this
	 * activity implements or calls it.
	 */
	public static interface WitchPager {
		public void whichPager(List<CarType> carTypes, int position);
		public void pagerChange();
	}
	public RankingHome getRankingHome() {
		return rankingHome;
	}

	public void setRankingHome(RankingHome rankingHome) {
		this.rankingHome = rankingHome;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Carousel setup waits for the request's callback and then a queued handler message, so
		// options from the next line exist before any image is displayed.
		requestHomeData();
		initImageLoaderConfig();
	}

	private DisplayImageOptions options;

	public void initImageLoaderConfig() {
		// Each image shows the default picture while loading, for an empty URL and on failure, is
		// cached in memory and on disk, and fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_chaifuwu_default)
				.showImageForEmptyUri(R.drawable.pic_chaifuwu_default)
				.showImageOnFail(R.drawable.pic_chaifuwu_default)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	@Event({ R.id.img_dismantleranking_back, R.id.img_dismantleranking_ring })
	private void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.img_dismantleranking_back:
			finish();
			break;
		case R.id.img_dismantleranking_ring:
			// LOGIN_STATE defaults to false, so a user with no stored value is sent to
			// LoginActivity rather than MyNews.
			if ((Boolean) SharedPreferenceUtils.get(this,
					"LOGIN_STATE", false)) {
				jump(MyNews.class);
			} else {
				jump(LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		bar.setVisibility(View.GONE);
		vp_content.setVisibility(View.VISIBLE);
		mCustomSlidingTabLayout.setVisibility(View.VISIBLE);
		// The adapter is handed the lists initData filled, giving one page and one title per car
		// type.
		rankingPagerAdapter = new RankingPagerAdapter(getSupportFragmentManager(), fragments,mTabs);
		vp_content.setAdapter(rankingPagerAdapter);
		mCustomSlidingTabLayout = findViewById(R.id.sliding_tabs);
		
		mCustomSlidingTabLayout.setViewPager(vp_content);
		mCustomSlidingTabLayout
				.setOnPageChangeListener(this);
		// Colors are read per tab from the ContentPageItem at that position, each built in
		// initData from the red_colors resource and 0, so every position the tab layout asks for
		// must exist in mTabs.
		mCustomSlidingTabLayout
				.setCustomTabColorizer(new CustomSlidingTabLayout.TabColorizer() {
					@Override
					public int getIndicatorColor(int position) {
						return mTabs.get(position).getIndicatorColor();
					}

					@Override
					public int getDividerColor(int position) {
						return mTabs.get(position).getDividerColor();
					}
				});

	}

	/**
	 * Page changes are not acted on; these three callbacks only satisfy the listener passed to the
	 * tab layout.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	private Gson gson;

	private void requestHomeData() {
		RequestParams entity = new RequestParams(UrlHelper.URL_CHAICHEPAIHANG);
		x.http().get(entity, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					gson = new Gson();
					// The whole body is parsed as one RankingHome, and its ret is then compared as
					// the string "1".
					RankingHome rankingHome = gson.fromJson(result,
							RankingHome.class);
					// Only a ret of "1" builds the pages. Any other value or an empty body
					// leaves the progress bar showing; a failed request says so and hides it.
					if (rankingHome.getRet().equals("1")) {
						// initData only queues the UI build, so setRankingHome on the next line
						// runs before initCycleData reads the stored object back.
						initData(rankingHome);
						setRankingHome(rankingHome);
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("请检查网络");
				bar.setVisibility(View.GONE);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void initData(RankingHome rankingHome) {
		mTabs.clear();
		List<CarType> carTypeList = rankingHome.getCarTypeList();
		for (int i = 0; i < carTypeList.size(); i++) {
			ContentPageItem contentPageItem = new ContentPageItem(carTypeList
					.get(i).getName(), getResources().getColor(
					R.color.red_colors), 0);
			mTabs.add(contentPageItem);
			ContentFragment contentFragment = new ContentFragment(
					rankingHome.getCarTypeList().get(i));
			fragments.add(contentFragment);
		}
		// Message 0 is the only value the handler acts on; it defers the view setup until after
		// this callback returns.
		contentHandler.sendEmptyMessage(0);
	}
	@SuppressLint("HandlerLeak")
	private Handler contentHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The pager and tabs are set up first, then the carousel from the stored
				// RankingHome.
				initView();
				initCycleData();
				break;

			default:
				break;
			}
		};
	};
	@ViewInject(R.id.icv_dimantleranking_ad)
	private ImageCycleView imageCycleView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageCycleView.pushImageCycle();
	}

	private void initCycleData() {
		List<FocusImg> focusImgList = getRankingHome().getFocusImgList();
		// With a null or empty focus list the carousel is never given images or started.
		if (null != focusImgList && !focusImgList.isEmpty()) {
			imageCycleView.setImageResources(focusImgList, mCycleViewListener);
			imageCycleView.startImageCycle(); // 开始轮播
		}
	}

	private ImageCycleView.ImageCycleViewListener mCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(FocusImg info, int position, View imageView) {
			// A tap hands the image's URL to the system VIEW action, leaving the choice of app to
			// Android.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(info.getUrl());
			intent.setData(content_url);
			startActivity(intent);
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Loading goes through Universal Image Loader with the options built in
			// initImageLoaderConfig.
			ImageLoader.getInstance()
					.displayImage(imageURL, imageView, options);
		}
	};
}
