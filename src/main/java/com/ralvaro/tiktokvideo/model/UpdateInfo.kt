/*
 * Wraps one UpdateDataBean under data, matching the {data:...} JSON that UpdateViewModel builds
 * before parsing.
 */
package com.ralvaro.tiktokvideo.model

data class UpdateInfo(
    var data: UpdateDataBean
)
