package com.ralvaro.common.utils

class Utils {
    companion object {
        /**
         * Two decimals, as the download speed is shown.
         */
        @JvmStatic
        fun format2(value: Double): String = String.format("%.2f", value)
    }
}
