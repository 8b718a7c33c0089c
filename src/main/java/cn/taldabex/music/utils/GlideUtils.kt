/*
 * Loads a URL into an ImageView with Glide, or shows a fallback drawable instead, depending on a
 * saved flag and the network type.
 */
package cn.taldabex.music.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import cn.taldabex.music.ui.old.framework.library.data.DataSave
import cn.taldabex.music.ui.old.framework.library.utils.Utils
import com.bumptech.glide.Glide

abstract class GlideUtils {
    companion object{
        fun loadImg(context: Context, url: String, @DrawableRes errorImg: Int, img: ImageView){
            val isWifi = DataSave.getDataSave().Load_Int("isWifi")
            // When the stored isWifi flag is 1 and the device is not on Wi-Fi, the error drawable
            // is shown and no request is made. Any other flag value, or a Wi-Fi connection, lets
            // Glide load the URL and fall back to errorImg if it fails.
            if(!Utils.isWifi(context) && isWifi == 1){
                img.setImageResource(errorImg)
            }else{
                Glide.with(context).load(url).error(errorImg).into(img)
            }
        }
    }
}
