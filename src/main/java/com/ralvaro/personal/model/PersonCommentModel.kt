/*
 * Holds a status message, an integer code and a mutable list of comment entries.
 */
package com.ralvaro.personal.model

data class PersonCommentModel(
    var msg: String,
    var code: Int,
    var data: MutableList<PersonCommentDataBean>
)
