/*
 * Wraps an AdDataBean together with the reset_clk and reset_imp booleans.
 */
package com.ralvaro.common.model

data class AdDataBeanApp (
    var app: AdDataBean,
    var reset_clk: Boolean,
    var reset_imp: Boolean
)
