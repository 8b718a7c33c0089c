/*
 * Shows one album and hands its songs to the player. onCreate binds a service connection, reads
 * the album id and title from the launching Intent, and calls loadAlbum. loadAlbum shows a loading
 * dialog, clears the shared songs list, starts an AlbumSongsTask and binds that same list to the
 * song adapter. loadSongs runs the request through a new DataLoader and, as a side effect, stores
 * the album header in albumDetail for showAlbum. Play actions add songs to PlayerService.instance
 * and then send a broadcast with action cn.taldabex.service naming the song id to start.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldabex.model.AlbumDetail;
import cn.taldabex.model.MusicItem;
import cn.taldabex.library.DataLoader;
import cn.taldabex.library.ImageLoader;
import cn.taldabex.library.LoadingDialog;
import cn.taldabex.library.ServiceConnector;
import cn.taldabex.service.PlayerService;
import cn.taldabex.service.ServiceHelper;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AlbumInfoActivity extends Activity {

    private Activity activity;
    AlbumSongsAdapter adapter;
    /**
     * The adapter reads this same list: loadAlbum clears it and passes this instance to
     * showSongList.
     */
    ArrayList songs;
    private ListView listView;
    LoadingDialog loadingDialog;
    AlbumDetail albumDetail;

    String albumId;

    private AlbumSongsTask loadTask;

    private ServiceConnector serviceConnector;
    
    /**
     * Returns true only when there is an active network and it reports connected; a null active
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context
    	.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netinfo = cm.getActiveNetworkInfo();
    	if (netinfo != null && netinfo.isConnected()) {
    		return true;
    	}
    	return false;
    }
    
    
    /**
     * Any ClientProtocolException, JSONException or IOException is printed and swallowed, so the
     * caller then gets the empty list created here. If the request fails before albumDetail is
     * assigned, albumDetail keeps its previous value. Each call builds its own DataLoader from the
     * activity field.
     */
    public ArrayList loadSongs(String func, String tag) {
    	ArrayList result = new ArrayList();
    	DataLoader dataLoader = new DataLoader(this.activity);
	    try {
	    	dataLoader.request(func, tag);
	    	result = dataLoader.getAlbumSongs();
	    	albumDetail = dataLoader.getAlbumDetail();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
    }
    
    public void loadAlbum(){
    	if (isNetworkAvailable(this.activity)) {
    		loadingDialog = new LoadingDialog(this.activity);
    		loadingDialog.show();
    		// Clearing before the task starts means the adapter built below starts empty rather
    		// than showing songs from an earlier load.
    		songs.clear();
    		loadTask = new AlbumSongsTask(this);
    		loadTask.execute(null);
    		// This runs right after execute is called, so the adapter is bound to the songs
    		// instance while the task may still be running.
    		showSongList(songs);
    	} else {
    		// With no connection, no task starts and no loading dialog is shown. Only an alert
    		// asking the user to turn on mobile data or Wi-Fi appears, and its button listener
    		// receives this activity.
    		new AlertDialog.Builder(this.activity)
    		.setTitle(activity.getResources().getText(R.string.app_name))
    		.setMessage("请将您手机的移动数据或WIFI打开")
    		.setPositiveButton("确定", new AlbumNetworkAlertListener(this))
    		.show();
    	} 
    }
    
    /**
     * Looks up every header view by id on each call. A non-empty cover URL goes to ImageLoader. If
     * load returns a drawable at once, it is shown and the spinner hidden; otherwise
     * CoverLoadCallback holds the image view and progress bar. An empty URL shows the bundled
     * default cover.
     */
    public void showAlbum(AlbumDetail item) {
    	TextView albumTitle = (TextView) activity.findViewById(R.id.album_title);
    	TextView albumArtist = (TextView) activity.findViewById(R.id.album_artist);
    	ImageView albumCover = (ImageView) activity.findViewById(R.id.album_cover);
    	ProgressBar loadProgress = (ProgressBar) activity.findViewById(R.id.loading_progress);
    	TextView songCount = (TextView) activity.findViewById(R.id.song_count);
    	Button playAllButton = (Button) activity.findViewById(R.id.button_play_all);
    	Button queueAllButton = (Button) activity.findViewById(R.id.button_queue_all);
    	
    	albumTitle.setText(item.getTitle());
    	albumArtist.setText(item.getArtist());
    	// The count is embedded in the label text; for example, 12 songs gives "共12首歌曲".
    	songCount.setText("共"+item.getSongCount()+"首歌曲");
    	ImageLoader imageLoader = new ImageLoader(activity);
    	String url = item.getCover();
    	if (url.length() != 0) {
    		CoverLoadCallback callback = new CoverLoadCallback(this, albumCover, loadProgress);
			Drawable d = imageLoader.load(url, callback);
			if (d != null) {
				albumCover.setImageDrawable(d);
				loadProgress.setVisibility(View.GONE);
			}
		} else {
			albumCover.setImageResource(R.drawable.cover);
			loadProgress.setVisibility(View.GONE);
		}
    	
    	PlayAllClickListener playAllClickListener = new PlayAllClickListener(this);
    	QueueAllClickListener queueAllClickListener = new QueueAllClickListener(this);
    	
    	playAllButton.setOnClickListener(playAllClickListener);
    	queueAllButton.setOnClickListener(queueAllClickListener);
    }
    
    /**
     * The item is appended to the player's list first, then the broadcast asks the service to play
     * it by id through the playZDMusicById message.
     */
    public void playSong(MusicItem item) {
    	PlayerService.instance.addMusic(item);
    	
    	// 发送广播，告诉后台
		Intent i = new Intent();	
		i.setAction("cn.taldabex.service");	
		i.putExtra("msg", "playZDMusicById");
		i.putExtra("id", item.getId()); // 播放该ID的音乐
		activity.sendBroadcast(i);
    }
     
    public void showSongList(ArrayList songList)
    {
	    this.listView = (ListView) this.activity.findViewById(R.id.line_listview);
	    this.adapter = new AlbumSongsAdapter(this, this.activity, songList, this.listView);
	    this.listView.setAdapter(this.adapter);
    }
    
	public void queueSong(MusicItem item) {
    	PlayerService.instance.addMusic(item);
	}
	
	/**
	 * Appends every song in list order, then requests playback of the first one, so the list must
	 * hold at least one song. For example, with three songs all three are added and the broadcast
	 * carries songs.get(0)'s id.
	 */
	public void playAll(ArrayList songs) {
    	int n = songs.size();
    	for (int i = 0; i < n; i ++) {
    		PlayerService.instance.addMusic((MusicItem)songs.get(i));
    	}
    	// 发送广播，告诉后台
		Intent i = new Intent();	
		i.setAction("cn.taldabex.service");	
		i.putExtra("msg", "playZDMusicById");
		i.putExtra("id", ((MusicItem)songs.get(0)).getId()); // 播放该ID的音乐
		activity.sendBroadcast(i);
	}
	
	/**
	 * Same appending as playAll, but no broadcast, so current playback is not redirected.
	 */
	public void queueAll(ArrayList songs) {
    	int n = songs.size();
    	for (int i = 0; i < n; i ++) {
    		PlayerService.instance.addMusic((MusicItem)songs.get(i));
    	}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.album_info);
		
		TextView title;

		activity = this;

		// The connector is given the initialized helper before bind is called.
		ServiceHelper helper = new ServiceHelper(this);
  		helper.init();
		serviceConnector = new ServiceConnector(this);
		serviceConnector.setServiceHelper(helper);
		serviceConnector.bind();
		
		title = (TextView) activity.findViewById(R.id.title);
		albumId = getIntent().getStringExtra("aid");
		String albumTitle = getIntent().getStringExtra("title");
		title.setText(albumTitle);
		
		// songs must exist before loadAlbum, which clears it and binds it to the list view.
		songs = new ArrayList();
		loadAlbum();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Releases the binding made in onCreate.
    	this.serviceConnector.unbind();
    }
    
    @Override
    public void onPause() {
      super.onPause();
      // StatService.onPause and onResume are called in pairs with the activity's own lifecycle
      // calls.
      StatService.onPause(this.activity);
    }

    @Override
    public void onResume() {
      super.onResume();
      StatService.onResume(this.activity);
    }

}
