/*
 * Hands the Application to DeviceID.register once in onCreate, after the framework's own setup.
 */
package com.ralvaro.tiktokvideo.debug

import android.app.Application

import com.github.gzuliyujiang.oaid.DeviceID

class TiktokApp: Application() {
    override fun onCreate() {
        super.onCreate()
        DeviceID.register(this)
    }
}
