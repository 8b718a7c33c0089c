/*
 * Displays one image from a path passed in the arguments, with a progress bar and a fallback
 * drawable, as one numbered page of a set. Page 0 loads as soon as its view is built; any other
 * page waits until it is reported visible to the user, so off-screen pages do not start loading
 * early.
 */
package cn.taldabex.music.More;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

public class CheckImgFragment extends Fragment {
	
	private ProgressBar progressBar;
	
	private ImageView image;
	private String imagePath;
	private int page;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.checkimg_fragment, container, false);
		image = (ImageView) rootView.findViewById(R.id.checkImg_frag_img);
		progressBar = (ProgressBar) rootView.findViewById(R.id.proBar);
		Bundle args = getArguments();
		imagePath = args.getString("path");
		page = args.getInt("page");
		// The first page is loaded here because the visibility check below excludes page 0.
		if(page == 0){
			loadImage();
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A non-null imagePath means onCreateView has run and the views exist; a hint that comes
		// earlier is ignored.
		if (isVisibleToUser == true && imagePath != null && page != 0) {
			loadImage();
		}
	}

	private void loadImage() {
		AppUtils.displayImage(imagePath, image, progressBar, R.drawable.default_squre);
	}
}
