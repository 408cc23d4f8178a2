/*
 * Carries a mutable list of image strings for a personal ad.
 */
package com.ralvaro.advertisement.model

data class PersonalAdDataBean(
    var imgs : List<String>
)
