/*
 * Looks up addresses, first in the in-memory cityMap and then through MusicApplication.dao.
 */
package cn.taldabex.music.utils

import cn.taldabex.music.model.AddressModel
import cn.taldabex.music.ui.old.music.MusicApplication

abstract class CityDataUtils {
    companion object{
        @JvmField
        val cityMap = mutableMapOf<Int, List<AddressModel>>()

        /**
         * Reads cityMap but never writes to it. A null result from the dao becomes an empty list.
         */
        fun getAddressList(id: Int): List<AddressModel>{
            return cityMap.getOrElse(id) {
                MusicApplication.dao.loadAddress(id)
            } ?: emptyList()
        }

        fun findAddress(id: String): AddressModel?{
            // An id that is not a number is looked up as 0.
            return MusicApplication.dao.findAddressById(id.toIntOrNull() ?: 0)
        }
    }
}
