/*
 * Shows a short toast from a Fragment, and does nothing while the fragment has no context.
 */
package cn.taldabex.music.utils

import android.widget.Toast
import androidx.fragment.app.Fragment

fun Fragment.showToast(hint: String){
    context?.let {
        Toast.makeText(it,hint,Toast.LENGTH_SHORT).show()
    }
}
