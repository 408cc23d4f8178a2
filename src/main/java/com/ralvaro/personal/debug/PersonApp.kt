/*
 * Registers the application with DeviceID as soon as onCreate runs.
 */
package com.ralvaro.personal.debug

import android.app.Application

import com.github.gzuliyujiang.oaid.DeviceID

class PersonApp: Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate so the base Application is set up before DeviceID gets the
        // context.
        DeviceID.register(this)
    }
}
