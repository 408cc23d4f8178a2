/*
 * Declares creating an ad view for a position and context, possibly null.
 */
package com.ralvaro.advertisement.factory

import android.content.Context

import com.ralvaro.advertisement.ad.AdView

interface AdBaseFactory {
    fun create(adPosition: String, context: Context): AdView?
}
