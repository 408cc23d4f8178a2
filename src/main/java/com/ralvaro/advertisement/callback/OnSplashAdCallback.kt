/*
 * Splash outcomes: timeout or failed request, countdown end, skip tap.
 */
package com.ralvaro.advertisement.callback

interface OnSplashAdCallback {
    // 开屏广告超时
    fun timeout()

    // 开屏广告倒计时结束
    fun timeFinish()

    // 点击跳过广告
    fun clickSkip()

}
