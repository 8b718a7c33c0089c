/*
 * Room entity for em_territory rows, which form a tree through f_parent_id; AddressDao.loadAddress
 * reads one level at a time, and the picker view shows each row's f_description.
 */
package cn.taldabex.music.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.contrarywind.interfaces.IPickerViewData

/**
 * f_id is the primary key and the value that child rows hold in f_parent_id; the last three
 * columns may be NULL.
 */
@Entity(tableName = "em_territory")

data class AddressModel(

        @PrimaryKey
        @ColumnInfo(typeAffinity = ColumnInfo.INTEGER)
        var f_id: Int,

        @ColumnInfo(typeAffinity = ColumnInfo.TEXT)
        var f_code: String,

        @ColumnInfo(typeAffinity = ColumnInfo.TEXT)
        var f_description: String,

        @ColumnInfo(typeAffinity = ColumnInfo.TEXT)
        var f_type: String,

        @ColumnInfo(typeAffinity = ColumnInfo.INTEGER)
        var f_parent_id: Int,

        @ColumnInfo(typeAffinity = ColumnInfo.INTEGER)
        var f_isparent: Int,

        @ColumnInfo(typeAffinity = ColumnInfo.TEXT)
        var f_postcode: String?,

        @ColumnInfo(typeAffinity = ColumnInfo.TEXT)
        var f_district_number: String?,

        @ColumnInfo(typeAffinity = ColumnInfo.TEXT)
        var f_tbcode: String?

) : IPickerViewData {

    override fun getPickerViewText(): String {
        return f_description
    }
}
