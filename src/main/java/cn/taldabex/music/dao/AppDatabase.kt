/*
 * Room database holding only the em_territory entity at schema version 1, reached through
 * addressDao.
 */
package cn.taldabex.music.dao

import androidx.room.Database
import androidx.room.RoomDatabase
import cn.taldabex.music.model.AddressModel

@Database(entities = [AddressModel::class], version = 1, exportSchema = false)

abstract class AppDatabase : RoomDatabase() {
    abstract fun addressDao(): AddressDao
}
