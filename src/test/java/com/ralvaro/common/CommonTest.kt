/*
 * Robolectric tests for shared utilities and widgets: the base URL chosen from a preference, local
 * calendar-day comparison, the channel read from the manifest, the pull distance that starts a
 * refresh, and when the loading animation runs. Time-based behaviour is driven by idling the main
 * looper for fixed spans, and each test uses a fresh application.
 */
package com.ralvaro.common

import android.text.format.DateUtils
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import com.ralvaro.common.widget.LoadingView
import com.ralvaro.common.widget.RefreshHeader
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun baseUrlFollowsTheUrlsPreference() {
        // With no "urls" preference set, the built-in default is returned.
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
        // 23:59 minus 23 hours is 00:59 of the same local day, so true; minus a full day falls on
        // the previous day, and plus two minutes crosses midnight, so both are false.
        assertTrue(TimerUtil.isSameDay(beforeMidnight, beforeMidnight - 23 * DateUtils.HOUR_IN_MILLIS, zone))
        assertFalse(TimerUtil.isSameDay(beforeMidnight, beforeMidnight - DateUtils.DAY_IN_MILLIS, zone))
    }

    @Test
    fun channelComesFromTheManifestWhenTheApkCarriesNone() {
        // With no channel in the apk, the manifest meta-data value is used.
        assertEquals("official", AppInfoUtils.getChannel(context))
        // Without the meta-data, and no channel in the apk, there is none.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData = null
        assertEquals("", AppInfoUtils.getChannel(context))
    }

    @Test
    fun refreshHeaderRefreshesOnAPullOfNineTenthsOfTheTabBar() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val header = RefreshHeader(activity).also { activity.setContentView(it) }
        var refreshes = 0
        header.setOnRefreshListener(object : RefreshHeader.OnRefreshListener {
            override fun doRefresh() { refreshes++ }
        })
        // Layout must run before the tab bar's height is read; a height of 0 would make both pulls
        // zero-length.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val container = header.findViewById<View>(R.id.container)
        val tabs = header.findViewById<View>(R.id.tabLayout).height
        fun pull(offset: Float) {
            // Each pull is a down at 0, then a move and an up at the same offset, all sent to the
            // container.
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to offset, MotionEvent.ACTION_UP to offset)) {
                container.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
            }
            // Gives any release or refresh animation time to finish before the next assertion.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        }
        // A pull of 0.7 of the tab bar's height stays under the threshold; the full height passes
        // it and refreshes exactly once.
        pull(tabs * 0.7f)
        assertEquals(0, refreshes)
        pull(tabs.toFloat())
        assertEquals(1, refreshes)
    }

    @Test
    fun loadingViewAnimatesOnlyWhileShownOnScreen() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val loading = LoadingView(activity).also { activity.setContentView(it) }
        fun drawsAgain(): Boolean {
            // Clears the flag, runs 200 ms of frames, and reports whether the view asked to be
            // drawn again.
            shadowOf(loading).clearWasInvalidated()
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            return shadowOf(loading).wasInvalidated()
        }
        loading.show()
        // A second show() must not stop the animation.
        loading.show()
        assertTrue(drawsAgain())
        // Detaching the view stops the redraws, and attaching it again resumes them without
        // another show().
        activity.setContentView(View(activity))
        assertFalse(drawsAgain())
        activity.setContentView(loading)
        assertTrue(drawsAgain())
        loading.hide()
        assertFalse(drawsAgain())
    }
}
