/*
 * Shows and controls the player's playlist. onCreate stores itself in the static instance field,
 * binds a PlayerHelper, wires the play, previous, next and clear buttons, and calls
 * refreshPlayList. refreshPlayList reads the list directly from PlayerService.instance.playlist,
 * so that service instance must already exist, and rebuilds the adapter around it.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import cn.taldabex.service.PlayerHelper;
import cn.taldabex.service.PlayerService;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class MusicPlayListActivity extends Activity {

	/**
	 * Set to the most recently created activity in onCreate.
	 */
	public static MusicPlayListActivity instance;
    public Activity activity;
    public PlayListAdapter adapter;
    private ListView listView;
    private ArrayList playList;
    private Button clearButton;
    Button playButton;
    Button prevButton;
    Button nextButton;
    
    boolean refreshed;

    private PlayerHelper playerHelper;

    /**
     * Each call builds a new adapter over the service's own list instance, so the rows reflect
     * that list and not a copy.
     */
    public void refreshPlayList() {
    	playList = PlayerService.instance.playlist;
    	showPlayList(playList);
    	adapter.notifyDataSetChanged();
    }
    
    public void showPlayList(ArrayList songList)
    {
	    listView = (ListView) activity.findViewById(R.id.list_listview);
	    this.adapter = new PlayListAdapter(this, this.activity, songList, listView);
	    listView.setAdapter(this.adapter);
	    // The listener gets the same list the adapter shows, so a clicked position indexes into
	    // the player's list.
	    listView.setOnItemClickListener(new PlayListItemClickListener(this, songList));
    }
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list);

		instance = this;
		activity = this;
		
        playerHelper = new PlayerHelper(this);
		playerHelper.bind();
        
		playButton = (Button) findViewById(R.id.play_button);
		prevButton = (Button) findViewById(R.id.prev_button);
		nextButton = (Button) findViewById(R.id.next_button);
		clearButton = (Button) findViewById(R.id.list_clear_button);
		
		playButton.setOnClickListener(new PlayClickListener(this));
		prevButton.setOnClickListener(new PrevClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		clearButton.setOnClickListener(new ClearClickListener(this));
		
		// Runs after the buttons are wired, so the list is filled when the screen first appears.
		refreshPlayList();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Releases the PlayerHelper binding made in onCreate.
    	playerHelper.unbind();
    }
    
    @Override
    public void onPause() {
      super.onPause();
      StatService.onPause(activity);
    }

    @Override
    public void onResume() {
      super.onResume();
      StatService.onResume(activity);
    }

}
