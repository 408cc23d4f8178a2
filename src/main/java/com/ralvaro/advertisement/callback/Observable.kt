/*
 * Contract for a subject that registers observers and broadcasts messages.
 */
package com.ralvaro.advertisement.callback

interface Observable {
    fun add(observer: Observer)

    fun remove(observer: Observer)

    fun notify(message: Any?)
}
