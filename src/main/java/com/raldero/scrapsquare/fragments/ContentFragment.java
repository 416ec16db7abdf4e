/*
 * Shows one ranking list. The CarType stored in the arguments names the category, and its name is
 * sent as the typeName query parameter. The reply is parsed with Gson into a Ret whose model list
 * fills the ListView through CarTypeAdapter. The request starts in onCreateView after the base
 * class has injected the layout, so lv_content is already set when the reply arrives.
 */
package com.raldero.scrapsquare.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.CarTypeAdapter;
import com.raldero.scrapsquare.bean.CarType;
import com.raldero.scrapsquare.bean.Ret;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 拆车排行：一个车型分类的排行列表
 */
@ContentView(R.layout.fragment_ranking_content)
public class ContentFragment extends BaseFragment {

	@ViewInject(R.id.lv_ranking_content)
	private ListView lv_content;

	/**
	 * A no-argument constructor is kept because Android recreates fragments through it, restoring
	 * the arguments bundle separately.
	 */
	public ContentFragment() {
	}

	public ContentFragment(CarType carType) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("carType", carType);
		// Keeping the CarType in the arguments rather than in a field lets it survive recreation,
		// which is why requestHttp reads it back from there.
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super must run first: it inflates and injects the layout, and only after that can the
		// callback use lv_content.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		requestHttp();
		return view;
	}

	private void requestHttp() {
		CarType carType = (CarType) getArguments().getSerializable("carType");
		RequestParams params = new RequestParams(UrlHelper.URL_CHAICHEPAIHANG_LIST);
		params.addQueryStringParameter("typeName", carType.getName());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Ret ret = new Gson().fromJson(result, Ret.class);
				// The adapter is set only when the reply parses, ret equals "1" and a model list
				// is present; otherwise the list stays as it was.
				if (ret != null && "1".equals(ret.getRet()) && ret.getModelList() != null) {
					lv_content.setAdapter(new CarTypeAdapter(mContext, ret.getModelList()));
				}
			}

			// Errors and cancellation leave the list unchanged, and nothing is shown for them.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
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
