/*
 * Converts between yyyy-MM-dd strings and epoch milliseconds in the default time zone, and
 * compares or shifts dates by whole days.
 */
package cn.taldabex.music.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

abstract class TimeUtils {
    companion object {
        /**
         * Zeroing the time fields gives today's local midnight. A string for today or any later
         * day therefore returns true, and one for yesterday returns false.
         */
        fun compareTime(timeStr: String): Boolean {
            val mCur = Calendar.getInstance()
            mCur[Calendar.HOUR_OF_DAY] = 0
            mCur[Calendar.MINUTE] = 0
            mCur[Calendar.SECOND] = 0
            mCur[Calendar.MILLISECOND] = 0
            return dateToStamp(timeStr) >= mCur.timeInMillis
        }

        fun dateToStamp(s: String?): Long {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // Parsing a date-only string gives midnight of that day. A string that does not match
            // the pattern makes parse throw.
            val date = format.parse(s)
            return date?.time ?: 0L
        }

        fun stampToDate(time: Long): String {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return simpleDateFormat.format(Date(time))
        }

        fun computeTime(day: Int): String {
            val mCur = Calendar.getInstance()
            // Calendar.add rolls over the ends of months and years, and a negative day moves
            // backwards. For example, day = 1 gives tomorrow's date.
            mCur.add(Calendar.DAY_OF_MONTH, day)
            return stampToDate(mCur.timeInMillis)
        }
    }
}
