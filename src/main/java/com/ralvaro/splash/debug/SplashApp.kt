package com.ralvaro.splash.debug

import android.app.Application

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.github.gzuliyujiang.oaid.DeviceID
import com.ralvaro.common.router.RouterMap
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.personal.PersonMainActivity
import com.ralvaro.sensorlib.SensorUtil
import com.ralvaro.tiktokvideo.TiktokMainActivity
import com.ralvaro.tiktokvideo.fragment.SeamlessPlayFragment
import com.ralvaro.tiktokvideo.fragment.TikTokListFragment

class SplashApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // Registered in Application.onCreate so DeviceID lookups made later from any screen
        // already have the app context.
        DeviceID.register(this)
        // ARouter's own services first: without them every navigation() fails.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        ARouter.init(this)
        // The app's routes: no route classes are generated here, so they are added by hand.
        addRoute(RouteType.ACTIVITY, TiktokMainActivity::class.java, RouterMap.HOME_MAIN)
        addRoute(RouteType.FRAGMENT, SeamlessPlayFragment::class.java, RouterMap.FEED_YZ_FRAGMENT)
        addRoute(RouteType.FRAGMENT, TikTokListFragment::class.java, RouterMap.TIKTOK_FRAGMENT)
        addRoute(RouteType.ACTIVITY, PersonMainActivity::class.java, RouterMap.HOME_PERSON)
        SensorUtil.init(AppInfoUtils.getChannel(this), this)
    }

    /**
     * One route in its own group, named by the path's first segment as ARouter looks it up.
     */
    private fun addRoute(type: RouteType, destination: Class<*>, path: String) {
        val group = path.split("/")[1]
        ARouter.getInstance().addRouteGroup { it[path] = RouteMeta.build(type, destination, path, group, -1, Int.MIN_VALUE) }
    }
}
