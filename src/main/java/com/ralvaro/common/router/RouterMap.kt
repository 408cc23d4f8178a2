/*
 * Route path constants, one per screen or fragment, that the app uses to navigate to each
 * destination.
 */
package com.ralvaro.common.router

object RouterMap {
    //首页主页面
    const val HOME_MAIN = "/main/MainActivity"
    //首页我的页面
    const val HOME_PERSON = "/person/PersonalActivity"
    //Feed流颜值页面
    const val FEED_YZ_FRAGMENT = "/yanzhi/YzFragment"
    //Feed流推荐页面
    const val TIKTOK_FRAGMENT = "/tuijian/TiktokFragment"
}
