/*
 * A lazily created singleton that sets or clears the light-status-bar flag on an activity's decor
 * view.
 */
package com.ralvaro.common

import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class ScreenUtils private constructor() {

    /**
     * true 为深色模式
     */
    fun setCommonUI(isDark: Boolean, context: AppCompatActivity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23 (M), so older devices are left
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decorView = context.window.decorView
        var vis = decorView.systemUiVisibility
        // true 为深色模式
        vis = if (isDark) {
            // 状态栏图标为深色
            vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // 状态栏图标为浅色
            vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        // Writes back only when the flag actually changed, which avoids a redundant visibility
        // update.
        if (decorView.systemUiVisibility != vis) {
            decorView.systemUiVisibility = vis
        }
    }

    companion object {
        private var instance: ScreenUtils? = null
            get() {
                // 创建对象
                if (field == null) {
                    field = ScreenUtils()
                }
                return field
            }

        @Synchronized
        fun get(): ScreenUtils {
            return instance!!
        }
    }
}
