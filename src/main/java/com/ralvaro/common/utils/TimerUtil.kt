/*
 * Date helpers that work on epoch milliseconds: a month-day label, and a same-calendar-day test in
 * a given time zone.
 */
package com.ralvaro.common.utils

import java.text.SimpleDateFormat
import java.util.TimeZone

class TimerUtil {
    companion object {
        private const val MILLIS_OF_DAY = 86400000L

        fun trans2Day(time: Long): String {
            return SimpleDateFormat("MM-dd").format(time)
        }

        /**
         * The interval check rejects pairs a full day or more apart before the day numbers are
         * compared.
         */
        fun isSameDay(millis1: Long, millis2: Long, timeZone: TimeZone): Boolean {
            val interval: Long = millis1 - millis2
            return interval < MILLIS_OF_DAY && interval > -1 * MILLIS_OF_DAY && millis2Days(
                millis1,
                timeZone
            ) == millis2Days(millis2, timeZone)
        }

        /**
         * Adds the zone offset at that instant, then divides by the day length. With an offset of
         * 28,800,000 and millis 57,600,000, the sum is 86,400,000, which is day 1.
         */
        private fun millis2Days(millis: Long, timeZone: TimeZone): Long {
            return (millis + timeZone.getOffset(millis)) / MILLIS_OF_DAY
        }
    }
}
