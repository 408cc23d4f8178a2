/*
 * Lowercase hex MD5 of the string's UTF-8 bytes, two digits per byte, so always 32 characters.
 */
package com.ralvaro.common.utils

import java.security.MessageDigest

class MD5Util {
    companion object {
        @JvmStatic
        fun MD5LowerCase(value: String): String =
            MessageDigest.getInstance("MD5").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
