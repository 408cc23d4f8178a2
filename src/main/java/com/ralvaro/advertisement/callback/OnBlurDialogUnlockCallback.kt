/*
 * Two-outcome callback, success() or failed(), carrying no data.
 */
package com.ralvaro.advertisement.callback

interface OnBlurDialogUnlockCallback {
    fun success()
    fun failed()
}
