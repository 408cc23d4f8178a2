/*
 * Two-outcome reward callback: rewardSuccess() or rewardFailed(), no data.
 */
package com.ralvaro.advertisement.callback

interface OnPangolinRewardCallback {
    fun rewardSuccess()
    fun rewardFailed()
}
