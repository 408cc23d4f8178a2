/*
 * Single-method callback whose only action is dismiss().
 */
package com.ralvaro.advertisement.callback

interface OnBlurClickCallback {
    fun dismiss()
}
