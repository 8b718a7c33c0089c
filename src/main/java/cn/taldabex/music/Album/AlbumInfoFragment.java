/*
 * Shows the album info layout and, once the host activity exists, finds its list and removes the
 * row dividers; no adapter is set here.
 */
package cn.taldabex.music.Album;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.taldabex.music.R;

public class AlbumInfoFragment extends Fragment{
	
	private ListView infoListView;
	
	private Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.album_info_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Searches the whole activity window, not only this fragment's view, so it works only
		// after that view is attached.
		infoListView = (ListView) activity.findViewById(R.id.InfoListView);
		infoListView.setDividerHeight(0);
	}
	
}
