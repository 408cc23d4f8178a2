/*
 * Outcome of an ad fetch: success() or error(), with no data.
 */
package com.ralvaro.advertisement.callback

interface OnAdCallback {
    fun success()
    fun error()
}
