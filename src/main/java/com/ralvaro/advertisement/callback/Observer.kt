/*
 * Receives a possibly null message pushed through an Observable.
 */
package com.ralvaro.advertisement.callback

interface Observer {
    fun update(message: Any?)
}
