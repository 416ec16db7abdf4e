/*
 * Base for fragments whose view is created by annotation injection. It keeps the attaching Context
 * and a network check for subclasses. isConnection is read only in onAttach, so it does not follow
 * later changes in the network.
 */
package com.raldero.scrapsquare.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldero.scrapsquare.utils.SystemUtils;

import org.xutils.x;

public class BaseFragment extends Fragment {

	protected Context mContext;
	protected boolean isConnection = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		isConnection = SystemUtils.checkNet(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 注解初始化：加载@ContentView布局并注入控件和事件
		return x.view().inject(this, inflater, container);
	}

	/**
	 * Empty hook that subclasses may override.
	 */
	public void initView() {
	}
}
