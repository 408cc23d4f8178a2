/*
 * Robolectric tests that start SplashActivity from the app's launch intent and follow it to
 * TiktokMainActivity. launch() builds and sets up the activity, and idle() moves the main looper's
 * clock forward. assertMainScreenOpens polls until an activity start is recorded, then checks two
 * things: that the splash is finishing and that the start targets the main screen. The tests cover
 * three cases: a first run that registers and shows the splash ad, a permission denial answered by
 * continuing, and a registration that cannot reach its server.
 */
package com.ralvaro.splash

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ralvaro.TestServer
import com.ralvaro.advertisement.ad.SplashAdView
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.tiktokvideo.TiktokMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are the three results handed back in the denial test; only index 0 is given a
     * rationale.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )

    private fun launch() = Robolectric.buildActivity(
        SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    /**
     * Runs every main-looper task due within the span and moves the clock forward, so delayed
     * posts can fire.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun assertMainScreenOpens(splash: SplashActivity) {
        TestServer.waitFor {
            idle(500)
            shadowOf(app).peekNextStartedActivity() != null
        }
        assertTrue(splash.isFinishing)
        // nextStartedActivity consumes the start that peekNextStartedActivity only looked at.
        assertEquals(TiktokMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun registersShowsTheSplashAdThenOpensTheMainScreen() {
        TestServer.use()
        val splash = launch()
        TestServer.waitFor {
            idle(100)
            // Registration counts as done once a non-empty selfMasterId has been saved.
            SpUtil(app).getStringValue("selfMasterId").isNotEmpty()
        }
        assertTrue(SpUtil(app).getStringValue("selfNickName").isNotEmpty())
        val ad = splash.findViewById<SplashAdView>(R.id.splashAdView)
        TestServer.waitFor { ad.visibility == View.VISIBLE }
        idle(1000)
        assertTrue(ad.findViewById<TextView>(com.ralvaro.advertisement.R.id.skipAd).text.endsWith("秒"))
        assertMainScreenOpens(splash)
    }

    @Test
    fun aDenialAsksAndContinuingRegisters() {
        TestServer.use()
        // A device where they are not granted yet.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = emptyArray()
        val splash = launch()
        idle(100)
        val request = shadowOf(splash).lastRequestedPermission
        // With a rationale to show, the test expects the denial to bring up an AlertDialog whose
        // positive button continues.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permissions[0], true)
        splash.onRequestPermissionsResult(request.requestCode, permissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServer.waitFor { SpUtil(app).getStringValue("selfMasterId").isNotEmpty() }
    }

    @Test
    fun aFailedRegistrationStillReachesTheMainScreen() {
        TestServer.use()
        // Requests now go to port 1 on the loopback address, where nothing listens, so
        // registration fails. The main screen must still open and selfMasterId must stay empty.
        SpUtil(app).setStringValue("urls", "http://127.0.0.1:1/v2/")
        assertMainScreenOpens(launch())
        assertEquals("", SpUtil(app).getStringValue("selfMasterId"))
    }
}
