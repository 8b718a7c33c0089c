/*
 * Room queries reading em_territory rows, either all children of one parent or a single row by
 * code or id.
 */
package cn.taldabex.music.dao

import androidx.room.Dao
import androidx.room.Query
import cn.taldabex.music.model.AddressModel

@Dao
interface AddressDao {

    @Query("SELECT * FROM em_territory WHERE f_parent_id = :parentId ORDER BY f_id")
    fun loadAddress(parentId: Int): List<AddressModel>

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM em_territory WHERE f_code = :code")
    fun findAddress(code: String): AddressModel?

    @Query("SELECT * FROM em_territory WHERE f_id = :id")
    fun findAddressById(id: Int): AddressModel?

}
