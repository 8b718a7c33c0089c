package cn.taldabex.framework.library.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for fragments built in two steps: createView makes the view and initViews wires it up once
 * the activity exists.
 */
public abstract class BaseFragment extends Fragment {

	public Context context;

	public View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so context is null before this point.
		context = this.getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = createView(inflater, getActivity(), savedInstanceState);
		return rootView;
	}

	public abstract View createView(LayoutInflater inflater, Activity activity, Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Subclass setup runs before the superclass handles activity creation.
		initViews(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化界面内的view
	 */
	public abstract void initViews(Bundle savedInstanceState);

	/**
	 * 加载数据
	 */
	public abstract void loadData();

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so loadData may fetch repeatedly.
		loadData();
	}

}
