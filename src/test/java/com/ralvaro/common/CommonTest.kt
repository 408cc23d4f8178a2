package com.ralvaro.common

import org.robolectric.RuntimeEnvironment
import com.ralvaro.common.config.AppConfig
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.common.utils.TimerUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun baseUrlFollowsTheUrlsPreference() {
        assertEquals("https://api.service.example/v2/", AppConfig.baseUrl)
        SpUtil(context).setStringValue("urls", "http://127.0.0.1:1/v2/")
        assertEquals("http://127.0.0.1:1/v2/", AppConfig.baseUrl)
    }

    @Test
    fun sameDayIsTheLocalCalendarDay() {
        val zone = TimeZone.getTimeZone("GMT+8")
        // 2024-01-01 23:59 and 2024-01-02 00:01 at UTC+8, two minutes apart.
        val beforeMidnight = 1704124740000L
        assertFalse(TimerUtil.isSameDay(beforeMidnight, beforeMidnight + 120000, zone))
        assertTrue(TimerUtil.isSameDay(beforeMidnight, beforeMidnight - 23 * 3600000L, zone))
        assertFalse(TimerUtil.isSameDay(beforeMidnight, beforeMidnight - 86400000L, zone))
    }

    @Test
    fun channelComesFromTheManifestWhenTheApkCarriesNone() {
        assertEquals("official", AppInfoUtils.getChannel(context))
        // Without the meta-data, and no channel in the apk, there is none.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData = null
        assertEquals("", AppInfoUtils.getChannel(context))
    }
}
