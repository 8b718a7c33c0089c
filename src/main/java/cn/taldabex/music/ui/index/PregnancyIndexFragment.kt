/*
 * Shows a pregnancy home screen: a first-run form for province, city and due date, and after that
 * a scrolling feed fetched from the server for one chosen day. initView wires every button, builds
 * the city and date pickers and adds the baby-picture header to the list adapter. initData either
 * shows the form or calls getNetData, depending on whether a province and a city were saved. The
 * form stores its choices through DataSave, and getNetData reads the saved due date back, together
 * with the day offset in sCurDate, to request the feed. Each response refills the header views and
 * replaces the adapter's whole list of section titles and entries.
 */
package cn.taldabex.music.ui.index

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager

import cn.taldabex.music.R
import cn.taldabex.music.databinding.PregnancyIndexActivityBinding
import cn.taldabex.music.databinding.PregnancyIndexImageCellBinding
import cn.taldabex.music.http.HttpUtils
import cn.taldabex.music.http.LoadObserver
import cn.taldabex.music.model.AddressModel
import cn.taldabex.music.model.PregnancyIndexBabyDetail
import cn.taldabex.music.model.PregnancyIndexBabyPic
import cn.taldabex.music.model.PregnancyIndexInfoModel
import cn.taldabex.music.model.PregnancyIndexListModel
import cn.taldabex.music.model.PregnancyIndexModel
import cn.taldabex.music.ui.base.BaseLazyFragment
import cn.taldabex.music.ui.old.framework.library.data.DataSave
import cn.taldabex.music.ui.old.music.More.MoreYJTXActivity
import cn.taldabex.music.ui.old.music.MusicApplication
import cn.taldabex.music.ui.old.music.SexSelectAcitivity
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBC
import cn.taldabex.music.ui.old.music.Tools.ToolActivityYCQ
import cn.taldabex.music.ui.old.music.index.PregnancyDetailActivity
import cn.taldabex.music.utils.SkipUtils
import cn.taldabex.music.utils.TimeUtils
import cn.taldabex.music.utils.showToast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.nanxihang.httplibrary.http.exception.ApiException
import com.nanxihang.httplibrary.http.rx.RxUtilsJava

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * initView must run before initData and before any click or activity-result callback, because all
 * of them go through binding and the pickers it creates.
 */
class PregnancyIndexFragment : BaseLazyFragment() {

    /**
     * Holds one header, the baby-picture cell, above the flat list that getNetData builds; each
     * row carries a view type of 111, 112, 113 or 114, set in getNetData.
     */
    private val pregnancyIndexAdapter = PregnancyIndexAdapter()

    /**
     * Inflated once, on first use, and added as the adapter header in initView; getNetData
     * rewrites its image and text views in place on every response rather than creating a new
     * header.
     */
    private val pregnancyIndexImageCellBinding by lazy {
        PregnancyIndexImageCellBinding.inflate(layoutInflater)
    }

    /**
     * getAddressList looks here first, keyed by parent address id, before asking the database.
     */
    private val cityMap: MutableMap<Int, List<AddressModel>> = linkedMapOf()

    lateinit var binding: PregnancyIndexActivityBinding

    /**
     * Both pickers are built near the end of initView; the click handlers reach them through
     * ?.let, so a null picker simply shows nothing.
     */
    private var cityPickerView: OptionsPickerView<AddressModel>? = null
    private var pvTime: TimePickerView? = null

    companion object {
        fun newInstance() = PregnancyIndexFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.pregnancy_index_activity
    }

    /**
     * Day offset from today for the feed: the left and right buttons move it by one, and the
     * back-to-today button and refresh() reset it to 0.
     */
    private var sCurDate = 0

    private var selectType: Int = 0// 0 省，1市
    /**
     * Starts at 1, the parent id whose children getAddressList returns as the province list, so
     * the value 1 means no province has been chosen yet; the city button and the OK button both
     * check for it.
     */
    private var provinceId: Int = 1
    /**
     * -1 means no city is chosen; it is reset to -1 whenever a different province is picked.
     */
    private var cityId: Int = -1

    override fun initView(root: View) {
        binding = PregnancyIndexActivityBinding.bind(root)
        //选择省市
        binding.regProvince.setOnClickListener {
            selectType = 0
            cityPickerView?.let {
                // The picker callback later indexes getAddressList(1) with the chosen position, so
                // the list shown here and the one read there must be the same.
                it.setPicker(getAddressList(1))
                it.show()
            }
        }
        binding.regCity.setOnClickListener {
            // A city list can only be loaded once a province id is known.
            if (provinceId == 1) {
                showToast("请选择所在省份")
            } else {
                selectType = 1
                //选择的省不一样，加载的市也不一样
                cityPickerView?.let {
                    it.setPicker(getAddressList(provinceId))
                    it.show()
                }
            }
        }
        //设置预产期
        binding.bbBithdy.setOnClickListener {
            pvTime?.let {
                it.show()
            }
        }
        //确定
        binding.buttonOk.setOnClickListener {
            // Checks run in order (province, city, non-empty date, date not before today), and
            // only the first failure is reported as a toast.
            if (provinceId == 1) {
                showToast("请选择省份")
            } else {
                if (cityId == -1) {
                    showToast("请选择城市")
                } else {
                    val dateString = binding.bbBithdy.text.toString()
                    if (dateString.isEmpty()) {
                        showToast("请选择预产期")
                    } else {
                        if (!TimeUtils.compareTime(dateString)) {
                            showToast("您的预产期应该大于等于今天，请重新设置")
                        } else {
                            // The values are saved before the sex-selection screen opens, so later
                            // calls to initData find province and city non-zero, and getNetData
                            // reads this same date text from "bithdayText".
                            DataSave.getDataSave().Save_Int(provinceId, "province")
                            DataSave.getDataSave()
                                .Save_String(binding.regProvince.text.toString(), "provinceText")
                            DataSave.getDataSave().Save_Int(cityId, "city")
                            DataSave.getDataSave()
                                .Save_String(binding.regCity.text.toString(), "cityText")
                            DataSave.getDataSave().Save_String(dateString, "bithdayText")
                            selectSexLauncher.launch(Intent(mContext, SexSelectAcitivity::class.java))
                            // The form is hidden at once, without waiting for the result;
                            // selectSexLauncher hides it again on RESULT_OK.
                            binding.cityLayout.visibility = View.GONE
                        }
                    }
                }
            }
        }
        //不知道预产期
        binding.unknowYuchanqi.setOnClickListener {
            val intent = Intent(mContext, ToolActivityYCQ::class.java)
            // The due-date tool returns its result through dueDateLauncher, which copies it into
            // the date field.
            intent.putExtra("isFromSetting", true)
            dueDateLauncher.launch(intent)
        }
        binding.rlList.apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = pregnancyIndexAdapter
        }
        pregnancyIndexAdapter.addHeaderView(pregnancyIndexImageCellBinding.root)
        // The listener's position counts data rows only, while getItemViewType counts the header
        // too, so the header count is added before checking the type; getItem below takes the
        // unshifted position.
        pregnancyIndexAdapter.setOnItemClickListener { _, _, _position ->
            val position = _position + pregnancyIndexAdapter.headerLayoutCount
            // only the 113 and 111 item types are clickable
            if (pregnancyIndexAdapter.getItemViewType(position) == 113
                || pregnancyIndexAdapter.getItemViewType(position) == 111
            ) {
                val item = pregnancyIndexAdapter.getItem(_position)
                // remind_from 2 or 3 goes through SkipUtils with the entry's f_art_id, and
                // remind_from 1 opens the detail screen with f_id; any other value does nothing.
                if (item.data?.remind_from == 2 || item.data?.remind_from == 3) {
                    // A missing f_from is treated as "A".
                    val from = item.data.f_from ?: "A"
                    val bundle = Bundle()
                    bundle.putString("aid", item.data.f_art_id)
                    SkipUtils.checkGoto(mContext, from, bundle)
                }
                if (item.data?.remind_from == 1) {
                    Intent(mContext, PregnancyDetailActivity::class.java).apply {
                        putExtra(
                            "aid",
                            item.data.f_id
                        )
                        startActivity(this)
                    }
                }
            }
        }
        //回到今天
        binding.tViewBackToday.setOnClickListener {
            // Each of these three buttons changes only the offset and then fetches the feed again.
            sCurDate = 0
            getNetData()
        }
        //切换前一天
        binding.btnLeft.setOnClickListener {
            sCurDate--
            getNetData()
        }
        //切换后一天
        binding.btnRight.setOnClickListener {
            sCurDate++
            getNetData()
        }
        //隐藏大图
        binding.bigImageLayout.setOnClickListener {
            // Tapping anywhere on the enlarged image closes it; iViewBaby in the header opens it.
            binding.bigImageLayout.visibility = View.GONE
        }
        //备产
        binding.btnBc.setOnClickListener {
            val intent = Intent()
            intent.setClass(mContext, ToolActivityBC::class.java)
            startActivity(intent)
        }
        //产检
        binding.btnCj.setOnClickListener {
            val intent = Intent()
            intent.setClass(mContext, MoreYJTXActivity::class.java)
            startActivity(intent)
        }
        //创建城市选择器
        cityPickerView = OptionsPickerBuilder(
            mContext
        ) { options1, _, _, _ ->
            if (selectType == 0) {
                // options1 is the position in the list the picker was given, so the same list is
                // read back here; for provinces that is always getAddressList(1).
                val addressModel = getAddressList(1)[options1]
                // Picking a different province clears the city so that a city from the old
                // province cannot be saved; picking the same province again keeps it.
                if (addressModel.f_id != provinceId) {
                    cityId = -1
                    binding.regCity.setText("")
                }
                provinceId = addressModel.f_id
                binding.regProvince.setText(addressModel.f_description)
            } else {
                val addressModel = getAddressList(provinceId)[options1]
                cityId = addressModel.f_id
                binding.regCity.setText(addressModel.f_description)
            }
        }
            .build()
        //创建时间选择器
        val startDate = Calendar.getInstance()
        // Uses Calendar.set(year, month, day); months count from 0, so 0 is the first month and
        // 11, below, is the last.
        startDate[1960, 0] = 23
        val endDate = Calendar.getInstance()
        endDate[2099, 11] = 28
        val selectedDate = Calendar.getInstance()
        selectedDate.time = Date()
        // The picker opens three months ahead of today, so the user starts near a plausible due
        // date.
        selectedDate.add(Calendar.MONTH, 3)
        pvTime = TimePickerBuilder(mContext,
            OnTimeSelectListener { date, _ ->
                val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                // The same yyyy-MM-dd text is what the OK button validates and saves, and what
                // getNetData sends later.
                binding.bbBithdy.setText(sdf.format(date))
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("年", "月", "日", "时", "", "")
            .isCenterLabel(true)
            .setDividerColor(Color.DKGRAY)
            .setRangDate(startDate, endDate)
            .setDate(selectedDate)
            .build()
        //查看大图
        pregnancyIndexImageCellBinding.iViewBaby.setOnClickListener {
            // iViewBig is loaded with the larger picture URL in getNetData, so the overlay shows
            // an image that is already loaded.
            binding.bigImageLayout.visibility = View.VISIBLE
        }
    }

    override fun initData() {
        val saveData = DataSave.getDataSave()
        // A stored province or city of 0 is treated as not yet set, so the form is shown instead
        // of fetching the feed.
        if (saveData.Load_Int("province") == 0 || saveData.Load_Int("city") == 0) {
            initCityLoad()
        } else {
            getNetData()
        }
    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * created, before it is started, as the Activity Result API requires.
     */
    private val selectSexLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                binding.cityLayout.visibility = View.GONE
            }
        }

    private val dueDateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // Only a non-null "yuchanqi" extra changes the date field; a cancelled tool or a
                // missing extra leaves it as it was.
                it.data?.getStringExtra("yuchanqi")?.let { date -> binding.bbBithdy.setText(date) }
            }
        }

    private fun getNetData() {
        // The saved due date is sent on every fetch; the on-screen date field is not used here.
        val bithdayText = DataSave.getDataSave().Load_String("bithdayText")
        var chooseDate = ""
        if (sCurDate != 0) {
            // An offset of 0 sends an empty date; any other offset, for example -2 after two taps
            // on the left button, is turned into a date string by TimeUtils.computeTime.
            chooseDate = TimeUtils.computeTime(sCurDate)
        }
        HttpUtils.httpApi.getTest(bithdayText, chooseDate)
            .compose(RxUtilsJava.ioMain())
            .to(RxUtilsJava.autoDisposable(this))
            .subscribe(object : LoadObserver<PregnancyIndexModel>(mContext) {
                override fun onNetSuccess(data: PregnancyIndexModel) {
                    // A successful response also closes the first-run form if it is still open.
                    if (binding.cityLayout.visibility == View.VISIBLE) {
                        binding.cityLayout.visibility = View.GONE
                    }
                    // INVISIBLE rather than GONE keeps the button's space, so the title row does
                    // not shift when the day changes.
                    if (sCurDate == 0) {
                        binding.tViewBackToday.visibility = View.INVISIBLE
                    } else {
                        binding.tViewBackToday.visibility = View.VISIBLE
                    }
                    // Missing collections become empty ones, so a sparse response yields a shorter
                    // list instead of an exception.
                    val orders = data.orders ?: arrayListOf()
                    val keyinfo = data.keyinfo ?: emptyMap()
                    val info = data.info ?: emptyMap()
                    val babydetail: PregnancyIndexBabyDetail? = data.babydetail
                    val babypic: PregnancyIndexBabyPic? = data.babypic
                    binding.tViewTime.text = data.name
                    pregnancyIndexImageCellBinding.apply {
                        // A missing URL becomes an empty string, so the load fails and the error
                        // drawable is shown.
                        Glide
                            .with(mContext)
                            .load(babypic?.f_picurl ?: "")
                            .error(R.drawable.two_hundred_and_twenty_nudge)
                            .into(iViewBaby)
                        Glide
                            .with(mContext)
                            .load(babypic?.f_picurl_max ?: "")
                            .error(R.drawable.two_hundred_and_twenty_nudge)
                            .into(binding.iViewBig)
                        val mergeinfo = babypic?.mergeinfo

                        // Weight, length and time to due date are shown only when exactly three
                        // entries arrive; with any other count all three texts are cleared.
                        if (mergeinfo?.size == 3) {
                            // The unit words are removed so that only the number remains; for
                            // example "体重1234克" becomes "1234".
                            val info1 = fixString(mergeinfo[0].replace("体重", "").replace("克", ""))
                            val info2 = fixString(mergeinfo[1].replace("毫米", "").replace("身长", ""))
                            val info3 = fixString(mergeinfo[2].replace("距离预产期", ""))

                            // grams to kilograms, millimetres to centimetres, truncated to one decimal
                            val value1 = info1.toDoubleOrNull()?.let {
                                // The result is truncated, not rounded: 1234 g gives 1.234 and
                                // then 1.2, and 456 mm gives 45.6 after the division below; text
                                // that does not parse shows 0.0.
                                BigDecimal(it / 1000.0).setScale(1, RoundingMode.DOWN).toDouble()
                            }
                            val value2 = info2.toDoubleOrNull()?.let {
                                BigDecimal(it / 10.0).setScale(1, RoundingMode.DOWN).toDouble()
                            }
                            tViewWeight.text = getString(R.string.baby_weight, value1 ?: 0.0)
                            tViewHeight.text = getString(R.string.mother_height, value2 ?: 0.0)

                            // The third entry is shown as text, with only its label removed.
                            tViewYuchanqi.text = info3
                        } else {
                            tViewWeight.text = ""
                            tViewHeight.text = ""
                            tViewYuchanqi.text = ""
                        }
                    }
                    // Built in this order: the baby-description block, if present, then one title
                    // row and its entries for each key in orders.
                    val list: ArrayList<PregnancyIndexListModel> = arrayListOf()
                    // The description block is a 114 title row followed by one 112 row that holds
                    // only bd.f_title.
                    babydetail?.let { bd ->
                        list.add(PregnancyIndexListModel(114, "描述", 0))
                        list.add(
                            PregnancyIndexListModel(
                                112,
                                "",
                                0,
                                PregnancyIndexInfoModel("", "", "", bd.f_title, "", 0)
                            )
                        )
                    }
                    orders.forEach {
                        val item = keyinfo[it]
                        val name = item?.f_name
                        // A section name that is not listed gets resource 0, so its title row has
                        // no icon.
                        val res = when (name) {
                            "胎教" -> {
                                R.drawable.pregnancy_section_6_taijiao
                            }
                            "营养饮食" -> {
                                R.drawable.pregnancy_section_8_food
                            }
                            "胎教音乐" -> {
                                R.drawable.pregnancy_section_4_music
                            }
                            "胎儿发育" -> {
                                R.drawable.pregnancy_section_7_fayu
                            }
                            "发育成长数据指标" -> {
                                R.drawable.pregnancy_section_5_data
                            }
                            "准妈妈保健" -> {
                                R.drawable.pregnancy_section_2_baojian
                            }
                            "产检项目" -> {
                                R.drawable.pregnancy_section_1_chanjian
                            }
                            "妈妈变化" -> {
                                R.drawable.pregnancy_section_3_mama
                            }
                            "注意事项" -> {
                                R.drawable.pregnancy_section_9_notice
                            }
                            else -> {
                                0
                            }
                        }
                        list.add(
                            PregnancyIndexListModel(
                                114,
                                name ?: "",
                                res
                            )
                        )
                        // Entries with remind_from 0 become 112 rows, 2 or 3 become 111 rows, and
                        // any other value becomes a 113 row; the click listener reacts only to 111
                        // and 113 rows. A key with no info entries gives a title row with nothing
                        // under it.
                        info[it]?.forEach { _info ->
                            when (_info.remind_from) {
                                0 -> {
                                    list.add(
                                        PregnancyIndexListModel(
                                            112,
                                            "",
                                            0,
                                            _info
                                        )
                                    )
                                }
                                2, 3 -> {
                                    list.add(
                                        PregnancyIndexListModel(
                                            111,
                                            "",
                                            0,
                                            _info
                                        )
                                    )
                                }
                                else -> {
                                    list.add(
                                        PregnancyIndexListModel(
                                            113,
                                            "",
                                            0,
                                            _info
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // Replaces the whole previous list, so rows from the day shown before never
                    // remain.
                    pregnancyIndexAdapter.setList(list)
                }

                override fun onNetError(apiException: ApiException) {
                    // On failure the previous list and header stay as they were; only the error
                    // message is shown.
                    showToast(apiException.msg)
                }
            })
    }

    private fun initCityLoad() {
        // Shows the first-run form; the fields start empty, with provinceId at 1 and cityId at -1.
        binding.cityLayout.visibility = View.VISIBLE
        val date = Calendar.getInstance()
        date.add(Calendar.MONTH, 3)
        getAddressList(1)
    }

    /**
     * Looks in cityMap first, then in the database through MusicApplication.dao, and returns an
     * empty list when both give null.
     */
    private fun getAddressList(id: Int): List<AddressModel> {
        var list = cityMap[id]
        if (list == null) {
            list = MusicApplication.dao.loadAddress(id)
        }
        return list ?: emptyList()
    }

    fun fixString(str: String): String {
        return when {
            str.contains("头到臀长") -> {
                str.replace("头到臀长", "")
            }
            str.contains("受精卵") -> {
                str.replace("受精卵", "")
            }
            str.contains("厘米") -> {
                str.replace("厘米", "")
            }
            else -> {
                str
            }
        }
    }

    /**
     * Public entry point that goes back to today's offset and fetches the feed again.
     */
    fun refresh() {
        sCurDate = 0
        getNetData()
    }
}
