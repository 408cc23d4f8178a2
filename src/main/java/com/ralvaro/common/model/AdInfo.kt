/*
 * Top-level holder whose data field carries the AdDataBeanApp payload.
 */
package com.ralvaro.common.model

data class AdInfo (
    var data: AdDataBeanApp
)
