/*
 * Wraps a list of FollowDataBean entries under a single data field.
 */
package com.ralvaro.personal.model

data class FollowModel(
    var data: List<FollowDataBean>
)
