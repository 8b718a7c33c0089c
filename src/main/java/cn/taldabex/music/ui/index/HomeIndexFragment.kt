/*
 * Builds the home tab as one vertical list: its header holds the music card, a horizontal album
 * row and entry buttons, its body shows the day's items, and its footer offers fixed knowledge
 * categories. initView binds the root view, attaches header and footer and wires every click.
 * initData then fetches the home payload, fills both adapters and the header text, and stores the
 * music entry. Pull-to-refresh reruns initData, and both of its outcomes end the refresh.
 */
package cn.taldabex.music.ui.index

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.taldabex.music.R
import cn.taldabex.music.databinding.FragmentHomeTaijiaoListviewBinding
import cn.taldabex.music.databinding.ItemHomeFooterBinding
import cn.taldabex.music.databinding.LayoutHomeHeadBinding
import cn.taldabex.music.http.HttpUtils
import cn.taldabex.music.http.LoadObserver
import cn.taldabex.music.model.HomeMomHotModel
import cn.taldabex.music.model.HomeModel
import cn.taldabex.music.model.HomeMusicModel
import cn.taldabex.music.model.HomeToDayModel
import cn.taldabex.music.ui.base.BaseLazyFragment
import cn.taldabex.music.ui.old.music.Album.AlbumInfoActivity
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeListActivity
import cn.taldabex.music.ui.old.music.MainActivity
import cn.taldabex.music.ui.old.music.MoreKnowledgeActivity
import cn.taldabex.music.ui.old.music.Music.MusicSpecialActivity
import cn.taldabex.music.ui.old.music.prenataledu.HMPEducation
import cn.taldabex.music.ui.old.music.prenataledu.PCPEducation
import cn.taldabex.music.utils.SkipUtils
import cn.taldabex.music.utils.showToast
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.nanxihang.httplibrary.http.exception.ApiException
import com.nanxihang.httplibrary.http.rx.RxUtilsJava

/**
 *  Description: 首页数据模块
 */
class HomeIndexFragment : BaseLazyFragment() {
    /**
     * Set only in onNetSuccess, possibly to null; while it is null the play button does nothing.
     */
    var music: HomeMusicModel? = null
    lateinit var rootBinding: FragmentHomeTaijiaoListviewBinding

    /**
     * Inflated once, on first access in initView, and used as the main list's only header;
     * initData also writes into it.
     */
    val layoutHomeHeadBinding: LayoutHomeHeadBinding by lazy {
        LayoutHomeHeadBinding.inflate(layoutInflater)
    }
    /**
     * Inflated once, on first access, and added as the main list's footer.
     */
    private val itemHomeFooterBinding: ItemHomeFooterBinding by lazy {
        ItemHomeFooterBinding.inflate(layoutInflater)
    }

    /**
     * Drives the horizontal album row inside the header, not the main list.
     */
    val mHomeIndexAlbumAdapter: HomeIndexAlbumAdapter = HomeIndexAlbumAdapter()

    companion object {
        fun newInstance(): HomeIndexFragment {
            return HomeIndexFragment()
        }
    }
    /**
     * Adapter for the main list; initData replaces its contents with the day's items.
     */
    val mHomeIndexAdapter: HomeIndexAdapter = HomeIndexAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_taijiao_listview
    }

    override fun initView(view: View) {
        rootBinding = FragmentHomeTaijiaoListviewBinding.bind(view)
        rootBinding.rlList.adapter = mHomeIndexAdapter
        rootBinding.rlList.layoutManager = LinearLayoutManager(mContext)
        // With this single header in place, data position 0 sits at adapter position 1, which the
        // item click handler below allows for.
        mHomeIndexAdapter.addHeaderView(layoutHomeHeadBinding.root)
        layoutHomeHeadBinding.rlAlbum.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        layoutHomeHeadBinding.rlAlbum.adapter = mHomeIndexAlbumAdapter
        mHomeIndexAdapter.addFooterView(itemHomeFooterBinding.root)

        // 关闭加载更多功能
        rootBinding.refresh.setEnableLoadMore(false)
        // Reloads everything through initData, which ends the refresh on success or on error.
        rootBinding.refresh.setOnRefreshListener {
            initData()
        }

        layoutHomeHeadBinding.allMusicId.setOnClickListener {
            startActivity(Intent(mContext, MusicSpecialActivity::class.java))
        }

        // position indexes the album list, so getItem returns the tapped album, and its f_id is
        // passed to AlbumInfoActivity.
        mHomeIndexAlbumAdapter.setOnItemClickListener { adapter, view, position ->
            mHomeIndexAlbumAdapter.getItem(position).run {
                Intent(mContext, AlbumInfoActivity::class.java).apply {
                    putExtra("f_id", f_id)
                    startActivity(this)
                }
            }
        }


        layoutHomeHeadBinding.PlayMusicId.setOnClickListener {
            // Does nothing until a load has stored a non-null music. Otherwise it broadcasts an
            // addAndPlayMusic request with the music's id, name and size, then shows the toast
            // whether or not anything receives it.
            music?.run {
                Intent().apply {
                    action = "cn.taldabex.music"
                    putExtra("msg", "addAndPlayMusic")
                    putExtra("f_id", f_id)
                    putExtra("f_name", f_name)
                    putExtra("f_music_size", f_music_size)
                    putExtra("f_file", "")
                    putExtra("isOnline", true)
                    mContext.sendBroadcast(this)
                }
                showToast("已经添加到播放器")
            }
        }

        layoutHomeHeadBinding.MusicTaijiaoId.setOnClickListener {
            startActivity(Intent(mContext, HMPEducation::class.java))
        }
        layoutHomeHeadBinding.ParentsTaijiaoId.setOnClickListener {
            startActivity(Intent(mContext, PCPEducation::class.java))
        }



        layoutHomeHeadBinding.moreToday.setOnClickListener {
            startActivity(Intent(context, MoreKnowledgeActivity::class.java))
        }

        mHomeIndexAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mHomeIndexAdapter.getItem(position)
            // The listener's position counts data items only, while getItemViewType expects an
            // adapter position that includes headers. With one header, tapping the first item
            // (position 0) asks for the type at 1. Types 3 and 2 go to SkipUtils with their own
            // extras. Any other type, such as 4, is ignored, and so is an item whose class does
            // not match its type.
            when (mHomeIndexAdapter.getItemViewType(position + mHomeIndexAdapter.headerLayoutCount)) {
                3 -> {
                    (item as? HomeMomHotModel)?.apply {
                        SkipUtils.checkGoto(mContext, f_from, Bundle().apply {
                            putString("aid", f_art_id)
                        })
                    }

                }
                2 -> {
                    (item as? HomeToDayModel)?.apply {
                        SkipUtils.checkGoto(mContext, f_from, Bundle().apply {
                            putString("title", f_title)
                            putString("aid", f_art_id)
                            putBoolean("isWeekly", false)
                        })
                    }

                }
            }
        }
        // A tap on a row's more view switches the host MainActivity's pager to page index 2; under
        // any other host the cast gives null and nothing happens.
        mHomeIndexAdapter.addChildClickViewIds(R.id.more)
        mHomeIndexAdapter.setOnItemChildClickListener() { adapter, view, position ->
            val mainActivity = activity as? MainActivity
            mainActivity?.run { vPager_tab.currentItem = 2 }

        }

        // Each footer button opens KnowledgeListActivity with its own fixed aid and title, here
        // aid 15.
        itemHomeFooterBinding.taierfayuId.setOnClickListener {
            Intent().apply {
                putExtra("aid", "15")
                putExtra("title", "胎儿发育")
                setClass(mContext, KnowledgeListActivity::class.java)
                mContext.startActivity(this)
            }
        }

        itemHomeFooterBinding.zaoyunfanyingId.setOnClickListener {
            Intent().apply {
                putExtra("aid", "16")
                putExtra("title", "早孕反应")
                setClass(mContext, KnowledgeListActivity::class.java)
                mContext.startActivity(this)
            }
        }

        itemHomeFooterBinding.yunqijianchaId.setOnClickListener {
            Intent().apply {
                putExtra("aid", "17")
                putExtra("title", "孕期检查")
                setClass(mContext, KnowledgeListActivity::class.java)
                mContext.startActivity(this)
            }
        }

        itemHomeFooterBinding.liuchanzaochanId.setOnClickListener {
            Intent().apply {
                putExtra("aid", "18")
                putExtra("title", "流产早产")
                setClass(mContext, KnowledgeListActivity::class.java)
                mContext.startActivity(this)
            }
        }

        // From here on the fragment starts the activity rather than mContext; the intent is built
        // the same way.
        itemHomeFooterBinding.yangyubaikeId.setOnClickListener {
            Intent().apply {
                putExtra("aid", "19")
                putExtra("title", "养育百科")
                setClass(mContext, KnowledgeListActivity::class.java)
                startActivity(this)
            }
        }

        itemHomeFooterBinding.taijiaoId.setOnClickListener {
            Intent().apply {
                putExtra("aid", "27")
                putExtra("title", "胎教")
                setClass(mContext, KnowledgeListActivity::class.java)
                startActivity(this)
            }
        }

        itemHomeFooterBinding.yunqijibingId.setOnClickListener {
            Intent().apply {
                putExtra("aid", "28")
                putExtra("title", "孕期疾病")
                setClass(mContext, KnowledgeListActivity::class.java)
                startActivity(this)
            }
        }

        // Same target as the header's moreToday button.
        itemHomeFooterBinding.moreknowId.setOnClickListener {
            startActivity(Intent(context, MoreKnowledgeActivity::class.java))
        }

    }

    override fun initData() {
        // Requests the home payload with argument 306, composed with RxUtilsJava.ioMain and tied
        // to this fragment through autoDisposable; results come back through LoadObserver's
        // success or error hook.
        HttpUtils.httpApi.getHomeList(306)
            .compose(RxUtilsJava.ioMain())
            .to(RxUtilsJava.autoDisposable<HomeModel>(this))
            .subscribe(object : LoadObserver<HomeModel>(mContext) {

                override fun onNetSuccess(data: HomeModel) {
                    mHomeIndexAlbumAdapter.setList(data.special)
                    // A missing music entry blanks both header texts instead of leaving the old
                    // ones.
                    layoutHomeHeadBinding.homeTjName.text = data.music?.f_name ?: ""
                    layoutHomeHeadBinding.homeTjTime.text = data.music?.f_music_size ?: ""
                    // 加入今日热点
                    val listData = mutableListOf<MultiItemEntity>()
                    listData.addAll(data.today)
                    mHomeIndexAdapter.setList(listData)
                    rootBinding.refresh.finishRefresh()
                    // Stored last, so the play button uses this response's music; a null here
                    // disables it until the next load.
                    music = data.music
                }

                override fun onNetError(apiException: ApiException) {
                    // On failure the lists and texts keep their previous contents; only the toast
                    // and the ended refresh change.
                    showToast(apiException.msg)
                    rootBinding.refresh.finishRefresh()
                }
            })
    }
}
