/*
 * Fragment that loads a list of titled items the first time it becomes visible and shows them in a
 * ListView. setUserVisibleHint starts ListTask, which posts an empty form under "GetMinjian" and
 * keeps the reply in obj. If the reply holds a "list" array, that array is stored in the fragment
 * field and shared with ListAdapter, which reads it on every bind. Tapping a row passes that
 * item's "f_from", "f_art_id" and the whole item object to Utils.checkGoto.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.R;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolMJFragment extends Fragment {

    /**
     * Cleared only after an adapter is installed, so a fetch that fails, has an error code or has
     * no "list" is retried the next time the fragment becomes visible.
     */
    private boolean isFirst = true;
    /**
     * Written by ListTask before the adapter is created; the adapter reads it directly and holds
     * no copy.
     */
    private JSONArray array;
    private View view;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mingjian_view, container, false);
        listView = (ListView) view.findViewById(R.id.getbaby_listview);
        listView.setDividerHeight(0);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only on a visible transition while no list has been shown yet, so switching back
        // to the page does not fetch again.
        if (isVisibleToUser && isFirst) getList();
    }

    private void getList() {
        // Without a network nothing happens and no message is shown, unlike the other tool
        // screens.
        if (Utils.isNetWorkAvailable(getActivity())) {
            new ListTask().execute();
        }
    }

    public class ListTask extends AsyncTask<String, Void, String> {

        public AppProgressDialog wait;
        public Transceiver trans;
        public JSONObject obj;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            trans = new Transceiver();
            wait = Utils.showWait(getActivity());
        }

        @Override
        public String doInBackground(String... arg0) {
            try {
                FormBody.Builder formBodyBuilder = trans.getFormBodyBuilder();
                // No fields are added to the form, so the request carries only what
                // getFormBodyBuilder supplies.
                obj = trans.getMusicJSONObject("GetMinjian", formBodyBuilder);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(wait);
            // A null reply is dropped without a toast; only a nonzero "error" produces a message.
            if (obj != null) {
                if (obj.optInt("error") != 0) {
                    Utils.showMessageToast(getActivity(), obj.optString("msg"));
                    return;
                }
                array = obj.optJSONArray("list");
                if (array != null) {
                    ListAdapter adapter = new ListAdapter();
                    listView.setAdapter(adapter);
                    isFirst = false;
                }
            }
        }
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Safe to read here because an adapter is only built after array was checked to be
            // non-null.
            return array.length();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows take their data straight from array by position, so getItem and getItemId are
            // never used for it.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // The holder is created once per inflated row and stored in its tag, so recycled rows
            // skip findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.getbaby_list_item, parent, false);
                viewHolder.title = (TextView) view.findViewById(R.id.minjian_title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            JSONObject item = array.optJSONObject(i);
            viewHolder.title.setText(item.optString("f_title"));
            // The listener is replaced on every bind, so a recycled row always opens the item it
            // now shows.
            final JSONObject json = item;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.checkGoto(getActivity(), json.optString("f_from"), json.optString("f_art_id"), json);
                }
            });
            return view;
        }
    }

    public class ViewHolder {
        public TextView title;
    }
}
