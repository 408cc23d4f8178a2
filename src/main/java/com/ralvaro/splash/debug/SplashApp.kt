package com.ralvaro.splash.debug

import android.app.Application

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.github.gzuliyujiang.oaid.DeviceID
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.personal.PersonMainActivity
import com.ralvaro.sensorlib.SensorUtil

class SplashApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // Registered in Application.onCreate so DeviceID lookups made later from any screen
        // already have the app context.
        DeviceID.register(this)
        // ARouter's own services first: without them every navigation() fails.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        ARouter.init(this)
        // The profile's group: "/person/PersonalActivity" opens PersonMainActivity.
        ARouter.getInstance().addRouteGroup { atlas ->
            atlas["/person/PersonalActivity"] =
                RouteMeta.build(RouteType.ACTIVITY, PersonMainActivity::class.java, "/person/PersonalActivity", "person", -1, Int.MIN_VALUE)
        }
        SensorUtil.init(AppInfoUtils.getChannel(this), this)
    }
}
