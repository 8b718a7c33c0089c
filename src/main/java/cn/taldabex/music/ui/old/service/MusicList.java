/*
 * Keeps two persisted song lists, online and offline, each loaded from DataSave JSON when
 * constructed and written back through both DataSave and FileUtils after every change.
 * initPlayList makes the current list refer to one of those two objects and fills two cached
 * snapshots of it: one in list order and one shuffled. Every add, delete or clear sets both caches
 * and their id fields to null, and getSortList and getRandomList rebuild them on their next call.
 * The position and lookup methods read these caches, so initPlayList must run before getMp3Info.
 */
package cn.taldabex.music.ui.old.service;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.data.FileUtils;
import cn.taldabex.music.ui.old.model.Mp3Info;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * 音乐列表类
 */
public class MusicList
{
	private ArrayList<Mp3Info>			arrOnlinePlayList;	// 在线播放列表
	private ArrayList<Mp3Info>			arrOfflinePlayList;	// 离线播放列表
	private final DataSave				mDataSave;
	private ArrayList<Mp3Info>			arrNowPlayList;		// 当前列表
	private ArrayList<String>			arrSortIds;			// 当前播放列表按默认顺序Ids
	private ArrayList<String>			arrRandomIds;		// 当前播放列表乱序Ids
	private ArrayList<Mp3Info>			arrSortList;		// 当前默认顺序列表
	private ArrayList<Mp3Info>			arrRandomList;		// 当前乱序播放列表

	public MusicList()
	{
		arrOnlinePlayList = new ArrayList<Mp3Info>();
		arrOfflinePlayList = new ArrayList<Mp3Info>();
		mDataSave = DataSave.getDataSave();
		initOnlinePlayList();
		initOfflinePlayList();
	}

	/*
	 * 初始化本地存储的在线播放列表
	 */
	private void initOnlinePlayList()
	{
		String json = mDataSave.loadJson("onlinePlayList");
		// Gson returns null for a null or empty JSON string, so a missing saved list becomes a new
		// empty list.
		if (null != (arrOnlinePlayList = new Gson().fromJson(json, new TypeToken<List<Mp3Info>>() {
		}.getType())))
		{
		}
		else
		{
			arrOnlinePlayList = new ArrayList<Mp3Info>();
		}
	}

	/*
	 * 初始化本地存储的离线播放列表
	 */
	private void initOfflinePlayList()
	{
		String json = mDataSave.loadJson("offlinePlayList");
		if (null != (arrOfflinePlayList = new Gson().fromJson(json, new TypeToken<List<Mp3Info>>() {
		}.getType())))
		{
		}
		else
		{
			arrOfflinePlayList = new ArrayList<Mp3Info>();
		}
	}

	/*
	 * 保存在线播放列表
	 */
	private void saveOnlinePlayList()
	{
		String json = new Gson().toJson(arrOnlinePlayList);
		// The same JSON goes to two stores, DataSave under the key and a file named after the key,
		// so the two stay in step.
		DataSave.getDataSave().SaveJson(json, "onlinePlayList");
		new FileUtils().saveStringToFile("onlinePlayList", json);
	}

	/*
	 * 保存离线播放列表
	 */
	private void saveOfflinePlayList()
	{
		String json = new Gson().toJson(arrOfflinePlayList);
		DataSave.getDataSave().SaveJson(json, "offlinePlayList");
		new FileUtils().saveStringToFile("offlinePlayList", json);
	}

	/*
	 * 获取当前播放列表
	 */
	public ArrayList<Mp3Info> getPlayList()
	{
		return arrNowPlayList;
	}

	/*
	 * 获取在线播放列表
	 */
	public ArrayList<Mp3Info> getOnlinePlayList()
	{
		return arrOnlinePlayList;
	}

	/*
	 * 获取离线播放列表
	 */
	public ArrayList<Mp3Info> getOfflinePlayList()
	{
		return arrOfflinePlayList;
	}

	/*
	 * 初始化当前播放列表
	 */
	public void initPlayList(boolean isOnline)
	{
		if (isOnline)
		{
			// This assigns the stored list itself, not a copy, so later adds and deletes on that
			// list show up in the current list.
			arrNowPlayList = arrOnlinePlayList;
		}
		else
		{
			arrNowPlayList = arrOfflinePlayList;
		}
		arrSortIds = null;
		arrSortList = null;
		arrRandomIds = null;
		arrRandomList = null;
		// The caches were just cleared, so both calls rebuild them from the newly chosen list.
		initSortPlayList();
		getRandomPlayList();
	}

	/*
	 * 添加歌曲到播放列表
	 */
	public void addMp3(Mp3Info mp3, boolean isOnline)
	{
		if (isOnline) // 如果点则是在线列表
		{
			// A duplicate, judged by Mp3Info's equals, returns here without saving and without
			// clearing the caches.
			if (arrOnlinePlayList.contains(mp3))
			{
				return;
			}
			else
			{
				arrOnlinePlayList.add(mp3);
				saveOnlinePlayList();
			}
		}
		else
		// 否则是离线列表
		{
			if (arrOfflinePlayList.contains(mp3))
			{
				return;
			}
			else
			{
				arrOfflinePlayList.add(mp3);
				saveOfflinePlayList();
			}
		}
		arrSortIds = null;
		arrSortList = null;
		arrRandomIds = null;
		arrRandomList = null;
	}

	/*
	 * 从播放列表删除该歌曲
	 */
	public void delMp3ById(String Id, boolean isOnline)
	{
		if (isOnline) // 如果点则是在线列表
		{
			for (int i = 0; i < arrOnlinePlayList.size(); i++)
			{
				if (arrOnlinePlayList.get(i).getId().equals(Id))
				{
					arrOnlinePlayList.remove(i);
					// Stepping back after a removal rechecks the element that shifted into slot i,
					// so every entry with this id is removed, not just the first.
					i--;
				}
			}
			// Saves even when no entry matched.
			saveOnlinePlayList();
		}
		else
		// 否则是离线列表
		{
			for (int i = 0; i < arrOfflinePlayList.size(); i++)
			{
				if (arrOfflinePlayList.get(i).getId().equals(Id))
				{
					arrOfflinePlayList.remove(i);
					i--;
				}
			}
			saveOfflinePlayList();
		}
		arrSortIds = null;
		arrSortList = null;
		arrRandomIds = null;
		arrRandomList = null;
	}

	/*
	 * 清空播放列表
	 */
	public void clearPlayList(boolean isOnline)
	{
		if (isOnline) // 如果点则是在线列表
		{
			// This empties the same list object, so a current list taken earlier by initPlayList
			// sees the cleared contents.
			arrOnlinePlayList.clear();
			saveOnlinePlayList();
		}
		else
		// 否则是离线列表
		{
			arrOfflinePlayList.clear();
			saveOfflinePlayList();
		}
		arrSortIds = null;
		arrSortList = null;
		arrRandomIds = null;
		arrRandomList = null;
	}

	/*
	 * 将新的URL配置给指定ID的Mp3
	 */
	public void setMp3Url(String id, String url)
	{
		Mp3Info mp3;
		// Both lists are searched because the same song can sit in each, and every match gets the
		// new URL; both lists are saved even if nothing matched.
		for (int i = 0; i < arrOnlinePlayList.size(); i++)
		{
			mp3 = arrOnlinePlayList.get(i);
			if (mp3.getId().equals(id))
			{
				mp3.setUrl(url);
			}
		}
		for (int i = 0; i < arrOfflinePlayList.size(); i++)
		{
			mp3 = arrOfflinePlayList.get(i);
			if (mp3.getId().equals(id))
			{
				mp3.setUrl(url);
			}
		}
		saveOnlinePlayList();
		saveOfflinePlayList();
	}

	/*
	 * 设置下载文件路径
	 */
	public void setMp3Path(String id, String path)
	{
		Mp3Info mp3;
		for (int i = 0; i < arrOnlinePlayList.size(); i++)
		{
			mp3 = arrOnlinePlayList.get(i);
			if (mp3.getId().equals(id))
			{
				mp3.setFile(path);
				// Recording a path also marks the song as downloaded.
				mp3.setIsDownload(true);
			}
		}
		for (int i = 0; i < arrOfflinePlayList.size(); i++)
		{
			mp3 = arrOfflinePlayList.get(i);
			if (mp3.getId().equals(id))
			{
				mp3.setFile(path);
				mp3.setIsDownload(true);
			}
		}
		saveOnlinePlayList();
		saveOfflinePlayList();
	}

	/*
	 * 获取有序播放列表
	 */
	public ArrayList<Mp3Info> getSortList()
	{
		if (null != arrSortList)
		{
			return arrSortList;
		}
		else if (null != arrNowPlayList && 0 != arrNowPlayList.size())
		{
			arrSortList = new ArrayList<Mp3Info>();
			arrSortList.addAll(arrNowPlayList);
			return arrSortList;
		}
		else
		{
			// With no current list, or an empty one, an empty list is cached, and it stays cached
			// until a change or initPlayList clears it.
			arrSortList = new ArrayList<Mp3Info>();
			return arrSortList;
		}
	}

	/*
	 * 获取乱序播放列表
	 */
	public ArrayList<Mp3Info> getRandomList()
	{
		if (null != arrRandomList)
		{
			return arrRandomList;
		}
		else if (null != arrNowPlayList && 0 != arrNowPlayList.size())
		{
			int index;
			ArrayList<Mp3Info> list = new ArrayList<Mp3Info>(arrNowPlayList);
			arrRandomList = new ArrayList<Mp3Info>();
			do
			{
				// nextInt(n) gives 0 to n-1, and the pick is removed from the working copy, so
				// each song appears exactly once; with 3 songs the draws come from 3, then 2, then
				// 1 remaining.
				index = Math.abs(new Random().nextInt(list.size()));
				arrRandomList.add(list.remove(index));
			} while (list.size() > 0);
			return arrRandomList;
		}
		else
		{
			arrRandomList = new ArrayList<Mp3Info>();
			return arrRandomList;
		}
	}

	/*
	 * 初始化有序播放列表
	 */
	private void initSortPlayList()
	{
		// Without a current list no cache is built, so getSortList still creates an empty one
		// later when called directly.
		if (null == arrNowPlayList)
		{
			return;
		}
		if (null != arrSortList)
		{
			return;
		}
		else
		{
			getSortList();
		}
	}

	/*
	 * 初始化乱序播放列表
	 */
	public void getRandomPlayList()
	{
		if (null == arrNowPlayList)
		{
			return;
		}
		if (null != arrRandomList)
		{
			return;
		}
		else
		{
			getRandomList();
		}
	}

	/*
	 * 根据id从当前播放列表中取出Mp3Info对象
	 */
	public Mp3Info getMp3Info(String id)
	{
		Mp3Info mp3 = null;
		for (int i = 0; i < arrNowPlayList.size(); i++)
		{
			// A match by id in the sorted snapshot returns the element at the same index of the
			// current list; null is returned when no id matches.
			if (id.equals(getSortList().get(i).getId()))
			{
				mp3 = arrNowPlayList.get(i);
				return mp3;
			}
		}
		return mp3;
	}

	/*
	 * 根据Id获取有序播放列表中的歌曲序号
	 */
	public int getSortPositionById(String id)
	{
		// A null or empty id, a missing id and the first song all give 0, so a caller cannot tell
		// them apart.
		if (null == id || id.equals(""))
		{
			return 0;
		}
		else
		{
			for (int i = 0; i < getSortList().size(); i++)
			{
				if (id.equals(getSortList().get(i).getId()))
				{
					return i;
				}
			}
		}
		return 0;
	}

	/*
	 * 根据Id获取乱序播放列表中的歌曲序号
	 */
	public int getRandomPositionById(String id)
	{
		if (null == id || id.equals(""))
		{
			return 0;
		}
		else
		{
			// Positions refer to the shuffled order, which changes whenever the cache is rebuilt.
			for (int i = 0; i < getRandomList().size(); i++)
			{
				if (id.equals(getRandomList().get(i).getId()))
				{
					return i;
				}
			}
		}
		return 0;
	}
}
