/*
 * Wraps a single, reassignable PersonalDataBean as its only property.
 */
package com.ralvaro.personal.model

data class PersonalInfo(
    var data: PersonalDataBean

)
