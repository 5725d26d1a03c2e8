/*
 * Static helpers for the current time and for null-tolerant minimum and maximum of two Timestamps.
 * nowDate builds on now and passes it through the clearTime extension.
 */
package br.com.callevia.typeutils

import java.sql.Timestamp

class TimeUtils {
    companion object {
        @JvmStatic
        val nowDate: Timestamp
            get() {
                val res = now
                res.clearTime()
                return res
            }

        @JvmStatic
        val now: Timestamp
            get() = com.meldaria.util.TimeUtils.getNow()!!

        @JvmStatic
        fun min(ts1: Timestamp?, ts2: Timestamp?): Timestamp? {
            if (ts1 == null && ts2 == null) return null
            if (ts1 == null && ts2 != null) return ts2
            if (ts1 != null && ts2 == null) return ts1
            // Both values are non-null here, and equal instants make after false, so a tie returns
            // ts1.
            return if (ts1!!.after(ts2)) ts2 else ts1
        }

        @JvmStatic
        fun max(ts1: Timestamp?, ts2: Timestamp?): Timestamp? {
            if (ts1 == null && ts2 == null) return null
            if (ts1 == null && ts2 != null) return ts2
            if (ts1 != null && ts2 == null) return ts1
            // On equal instants after is false, so max returns ts2, mirroring min's preference for
            // ts1.
            return if (ts1!!.after(ts2)) ts1 else ts2
        }
    }
}
