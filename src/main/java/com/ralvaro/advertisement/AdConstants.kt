/*
 * Holds shared ad settings: a Google ad flag and the string position codes that AdView uses when
 * fetching ads and recording clicks.
 */
package com.ralvaro.advertisement

object AdConstants {

    //是否显示google广告
    const val IS_GOOGLE_AD = true

    //闪屏广告
    const val AD_POSITION_SPLASH = "2"

    //插屏广告
    const val AD_POSITION_INTER = "3"

    //信息流广告
    const val AD_POSITION_FEED = "4"

    //评论页面广告
    const val AD_POSITION_COMMENT = "5"

    //个人页面广告
    const val AD_POSITION_PERSONAL = "6"

    //直播页面广告
    const val AD_POSITION_LIVE = "7"

    //banner广告
    const val AD_POSITION_BANNER = "1"
}
