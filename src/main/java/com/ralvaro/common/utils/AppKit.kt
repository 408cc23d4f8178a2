package com.ralvaro.common.utils

import android.app.Application

class AppKit {
    /**
     * Reads ActivityThread.currentApplication by reflection; throws if that class or method cannot
     * be reached.
     */
    companion object {
        /**
         * The running application, taken from the framework so that no caller has to hand it in.
         */
        fun getApp(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}
