/*
 * Identity fields are val and fixed, while the four Int counters are var and can change in place,
 * which also changes the generated equals and hashCode.
 */
package com.ralvaro.personal.model

data class PersonalDataBean(
        val author_id: String,
        val master_id: String,
        val nickname: String,
        val headpic: String,
        val sex: String,
        val timestamp: Long,
        var follow: Int,
        var fan: Int,
        var is_follow: Int,
        var like: Int)
