package com.ralvaro.common.utils

class NumberUtil {
    companion object {
        /**
         * A count as the like and comment labels show it: 9999 stays "9999", 12345 reads "1.2w".
         */
        fun number2String(num: Int?): String {
            val n = num ?: 0
            // A null count reads "0". Above 9999 the format rounds to one decimal: 10000 reads
            // "1.0w", 15000 reads "1.5w".
            return if (n < 10000) n.toString() else String.format("%.1fw", n / 10000.0)
        }
    }
}
