/*
 * Holds the version number and download URL that UpdateViewModel parses from the decrypted version
 * response.
 */
package com.ralvaro.tiktokvideo.model

data class UpdateDataBean(
    var app_version: Int,
    var app_downloadurl: String
)
