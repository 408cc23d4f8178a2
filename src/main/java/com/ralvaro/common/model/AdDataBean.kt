/*
 * Plain data for one ad: text, icons, url, target_type, ids, and show and click limits. show_num
 * defaults to -1.
 */
package com.ralvaro.common.model

data class AdDataBean (
    var title: String,
    var desc: String,
    var icon: String,
    var url: String,
    var target_type: String,
    var adid: String,
    var show_num: Int = -1,
    var big_icon: String,
    var app_id: String,
    var show_limit: Int,
    var click_limit: Int,
    var local_icon: Int,
    var google: Int
)
