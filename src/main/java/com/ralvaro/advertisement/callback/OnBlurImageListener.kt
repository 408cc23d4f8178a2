/*
 * Single-method listener signalled through loadSuccess(); no failure method exists.
 */
package com.ralvaro.advertisement.callback

interface OnBlurImageListener {
    fun loadSuccess()
}
