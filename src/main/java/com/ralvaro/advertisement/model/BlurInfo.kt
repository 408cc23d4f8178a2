/*
 * Holds a single mutable flag stating whether blur applies.
 */
package com.ralvaro.advertisement.model

data class BlurInfo (
    var hasBlur : Boolean
    )
