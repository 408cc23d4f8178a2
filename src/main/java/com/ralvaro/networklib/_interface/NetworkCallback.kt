/*
 * Receives one request's outcome: a result or an error.
 */
package com.ralvaro.networklib._interface

interface NetworkCallback<T> {

    fun success(any: T)
    fun error(throwable: Throwable)
}
