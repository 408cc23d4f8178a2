/*
 * Wraps a mutable list of image strings in a single field.
 */
package com.ralvaro.personal.model

data class PersonalAdDataBean(
        var imgs: MutableList<String>)
