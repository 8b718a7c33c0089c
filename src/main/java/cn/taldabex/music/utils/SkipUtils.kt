/*
 * Starts a detail screen chosen by a one-letter source code and passes the given bundle as the
 * intent's extras.
 */
package cn.taldabex.music.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivityInfo

abstract class SkipUtils {
    companion object{
        fun checkGoto(context:Context, from:String, bundle: Bundle){
            val intent = Intent()
            intent.putExtras(bundle)
            // "A" opens KnowledgeActivityInfo and "T" opens BBSWebInfoActivity. Any other value
            // starts nothing.
            if(from == "A"){
                intent.setClass(context, KnowledgeActivityInfo::class.java)
                context.startActivity(intent)
            }else if(from == "T"){
                intent.setClass(context, BBSWebInfoActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
