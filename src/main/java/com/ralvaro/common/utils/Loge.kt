/*
 * Writes messages to the Android error log under one fixed tag.
 */
package com.ralvaro.common.utils

import android.util.Log

class Loge {
    companion object {
        fun out(message: String) {
            Log.e("Ralvaro Info", message)
        }
    }
}
