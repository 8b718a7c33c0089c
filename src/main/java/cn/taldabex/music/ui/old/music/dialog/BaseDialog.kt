/*
 * Gives dialog fragments a shared setup: a no-title style, a full-width window whose gravity and
 * height subclasses choose, and a show that ignores repeated calls. The lifecycle sets the order:
 * onAttach stores mContext, onCreate sets the style, onViewCreated calls initView and then
 * initData, and onStart sizes the window.
 */
package cn.taldabex.music.ui.old.music.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.taldabex.music.R

abstract class BaseDialog(@LayoutRes layoutId: Int):DialogFragment(layoutId) {
    lateinit var mContext: Context

    /**
     * Window attributes are set here because the dialog and its window exist by onStart. The width
     * always fills the parent.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.gravity = getGravity()
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = getHeight()
            window.attributes = layoutParams
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE,R.style.myDialog)
    }

    abstract fun getGravity(): Int

    open fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    abstract fun initView(view: View)
    abstract fun initData()

    /**
     * Returns early if the fragment is already added or visible. Any exception from the
     * transaction is dropped, so a show that fails ends silently.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        //避免重复添加
        if (isAdded || isVisible) {
            return;
        }
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            //这里使用改用commitAllowingStateLoss, onSaveInstanceState之后可能会有状态改变崩溃
            ft.commitAllowingStateLoss()
        } catch (ignore: Exception) {

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
}
