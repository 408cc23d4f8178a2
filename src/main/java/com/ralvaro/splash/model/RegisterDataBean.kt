/*
 * Registration result record with author and master IDs, profile fields and a timestamp.
 */
package com.ralvaro.splash.model

data class RegisterDataBean(
    val author_id: String,
    val master_id: String,
    val nickname: String,
    val headpic: String,
    val sex: String,
    val timestamp: Long
)
