/*
 * Wraps one CountDownTimer whose ticks and end go straight to the listener; start() can be called
 * again after cancel() to count down from the full time.
 */
package com.ralvaro.common.utils

import android.os.CountDownTimer

/**
 * A CountDownTimer that reports to a listener; cancel() stops it without onFinish.
 */
class CountDownUtils(millisInFuture: Long, countDownInterval: Long, private val listener: TickListener) {

    interface TickListener {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }

    private val timer = object : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) = listener.onTick(millisUntilFinished)
        override fun onFinish() = listener.onFinish()
    }

    fun start() {
        timer.start()
    }

    fun cancel() {
        timer.cancel()
    }
}
