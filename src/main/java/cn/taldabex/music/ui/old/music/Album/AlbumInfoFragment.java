/*
 * A fragment that inflates the album info layout. Once the host activity exists, it finds the info
 * list view and sets its divider height to zero. MCArray is public and is never read in this
 * class.
 */
package cn.taldabex.music.ui.old.music.Album;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;

import org.json.JSONArray;

public class AlbumInfoFragment extends Fragment {
    public JSONArray MCArray;
    private Activity thisActivity;
    private ListView infoListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_info, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        thisActivity = getActivity();
        // The list is looked up through the host activity, not the fragment's own view. Doing it
        // in onActivityCreated guarantees getActivity is non-null.
        infoListView = (ListView) thisActivity.findViewById(R.id.infolistview);
        infoListView.setDividerHeight(0);
    }
}
