package cn.taldabex.music.ui.old.framework.library.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base for fragments built in two steps: initView makes the view and initData wires it up once
 * the activity exists.
 */
public abstract class BaseFragment extends Fragment {

	public Context context;

	public View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so context is null before this point.
		context = this.getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = initView(inflater, getActivity(), savedInstanceState);
		return view;
	}

	public abstract View initView(LayoutInflater inflater, Activity activity, Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Subclass setup runs before the superclass handles activity creation.
		initData(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化界面内的view
	 */
	public abstract void initData(Bundle savedInstanceState);

	/**
	 * 显示提示信息
	 */
	public abstract void showMessage();

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so showMessage may run repeatedly.
		showMessage();
	}

}
