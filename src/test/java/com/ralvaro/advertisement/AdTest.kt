/*
 * Robolectric tests of the ad views and dialogs. Each test points the app at TestServer through
 * use(), then drives a view or dialog placed in one fresh AppCompatActivity. Answers arrive on
 * other threads, so it waits with TestServer.waitFor before checking stored preferences, open
 * fragments, started intents and the ad records the server kept. The server is started once and
 * shared, so tests compare records only from a count taken before they act.
 */
package com.ralvaro.advertisement

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.ralvaro.TestServer
import com.ralvaro.advertisement.ad.BannerAdView
import com.ralvaro.advertisement.ad.BlurView
import com.ralvaro.advertisement.ad.CommentAdView
import com.ralvaro.advertisement.ad.LiveAdView
import com.ralvaro.advertisement.ad.PersonalAdView
import com.ralvaro.advertisement.ad.SplashAdView
import com.ralvaro.advertisement.callback.OnAdCallback
import com.ralvaro.advertisement.callback.OnSplashAdCallback
import com.ralvaro.advertisement.dialog.BlurDialog
import com.ralvaro.advertisement.dialog.InterDialog
import com.ralvaro.advertisement.dialog.LandingFragment
import com.ralvaro.advertisement.dialog.VipDialog
import com.ralvaro.advertisement.model.VipModel
import com.ralvaro.common.utils.SpUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AdTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and
     * SpUtil.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val sp = SpUtil(activity)

    /**
     * Setting a new content view detaches the previous one; liveAdAnimatesWhileItIsOnScreen relies
     * on that.
     */
    private fun <T : View> place(view: T): T = view.also { activity.setContentView(it) }

    /**
     * Idles the main looper after committing, so the dialog's view exists and requireView works on
     * the returned dialog.
     */
    private fun <T : DialogFragment> open(dialog: T, tag: String, args: Bundle? = null): T {
        dialog.arguments = args
        activity.supportFragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
        ShadowLooper.idleMainLooper()
        return dialog
    }

    private fun fragment(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)

    /**
     * Waits for at least from + count records, then formats every record from index from onward as
     * "ad_type adid" and sorts them, so arrival order does not matter.
     */
    private fun records(server: stubserver.StubServer, from: Int, count: Int): List<String> {
        TestServer.waitFor { server.adRecords().size >= from + count }
        return server.adRecords().drop(from).map { "${it["ad_type"]} ${it["adid"]}" }.sorted()
    }

    @Test
    fun bannerShowsTheAdKeepsShownAndClickedIdsAndClearsThemOnReset() {
        val server = TestServer.use()
        val before = server.adRecords().size
        val banner = place(BannerAdView(activity))
        val title = banner.findViewById<TextView>(R.id.adTitle)

        banner.fetchAd()
        // The shown ids are stored once the ad is bound, so waiting on them waits for the first
        // answer.
        TestServer.waitFor { sp.getStringValue("showAdsJson") == "101" }
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("小视频推荐：消消乐", title.text.toString())
        // target_type "1": the landing dialog of the app.
        banner.performClick()
        ShadowLooper.idleMainLooper()
        val landing = fragment("LandingFragment") as LandingFragment
        // Only the file name is checked, because the URL starts with the server's own address.
        assertEquals("app.apk", landing.requireArguments().getString("appDownloadUrl")!!.substringAfterLast('/'))
        assertEquals("com.example.match", landing.requireArguments().getString("appId"))
        assertEquals("101", sp.getStringValue("clickAdsJson"))

        // The shown and clicked ids go with the next request, which then gets the other ad.
        banner.fetchAd()
        // The first answer stored "101"; the second appends its id, giving "101,102", and shows
        // the other title.
        TestServer.waitFor { sp.getStringValue("showAdsJson") == "101,102" }
        assertEquals("限时优惠", title.text.toString())
        // Another target_type: the ad's URL.
        banner.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.example.com/promo", intent.dataString)
        assertEquals("101,102", sp.getStringValue("clickAdsJson"))

        // Every banner ad shown and clicked: the server resets both lists.
        banner.fetchAd()
        // 101 and 102 are now in both the shown and clicked lists, so the answer restarts with 101
        // alone and clickAdsJson is emptied.
        TestServer.waitFor { sp.getStringValue("showAdsJson") == "101" }
        assertEquals("", sp.getStringValue("clickAdsJson"))
        // Three fetches and two clicks give five records: shows of 101, 102 and 101 again, and one
        // click each, listed in sorted order.
        assertEquals(listOf("click 101", "click 102", "show 101", "show 101", "show 102"), records(server, before, 5))
    }

    @Test
    fun splashCountdownSkipAndTimeoutReachTheCallback() {
        TestServer.use()
        // One list serves all three views, so each assert also sees the events of the earlier
        // ones.
        val events = mutableListOf<String>()
        val callback = object : OnSplashAdCallback {
            override fun timeout() { events += "timeout" }
            override fun timeFinish() { events += "timeFinish" }
            override fun clickSkip() { events += "clickSkip" }
        }
        val splash = place(SplashAdView(activity))
        splash.setOnSplashAdCallback(callback)
        splash.fetchSplashAd()
        TestServer.waitFor { splash.visibility == View.VISIBLE }
        val skip = splash.findViewById<TextView>(R.id.skipAd)
        assertEquals("5秒", skip.text.toString())
        // Skipping is allowed from 3 s left.
        skip.performClick()
        // The click at 5 s left added no event. After this one-second step the label reads 4秒, and
        // the next click reaches clickSkip, still the only event.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals("4秒", skip.text.toString())
        skip.performClick()
        assertEquals(listOf("clickSkip"), events)

        val finished = place(SplashAdView(activity))
        finished.setOnSplashAdCallback(callback)
        finished.fetchSplashAd()
        TestServer.waitFor { finished.visibility == View.VISIBLE }
        // Six seconds cover the five-second countdown, so timeFinish arrives once.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(listOf("clickSkip", "timeFinish"), events)

        // No answer within 10 s.
        place(SplashAdView(activity)).setOnSplashAdCallback(callback)
        // fetchSplashAd is never called on this third view, so nothing arrives and ten seconds of
        // looper time end in timeout.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf("clickSkip", "timeFinish", "timeout"), events)
    }

    @Test
    fun commentAdShowsTheAdAndHidesOnAFailedFetch() {
        val server = TestServer.use()
        val before = server.adRecords().size
        val ad = place(CommentAdView(activity))
        ad.fetchAd()
        TestServer.waitFor { ad.findViewById<TextView>(R.id.adTitle).text.toString() == "评论区推荐" }
        // Binding the title produces exactly one show record, for 501.
        assertEquals(listOf("show 501"), records(server, before, 1))

        // Points later requests at an address the test expects to fail, so the next fetch takes
        // the error path and hides the view.
        sp.setStringValue("urls", "http://127.0.0.1:1/v2/")
        ad.fetchAd()
        TestServer.waitFor { ad.visibility == View.GONE }
    }

    @Test
    fun personalAdShowsTheImagesOfContentAuthorAndOpensItsAd() {
        val server = TestServer.use()
        val before = server.adRecords().size
        val ad = place(PersonalAdView(activity))
        // Two requests run together, the personal images and the fetchAd call with "6"; the wait
        // needs both two image children and the success callback.
        ad.fetchPersonalAd()
        var fetched = false
        ad.fetchAd("6", object : OnAdCallback {
            override fun success() { fetched = true }
            override fun error() {}
        })
        val images = ad.findViewById<ViewGroup>(R.id.adImages)
        TestServer.waitFor { images.childCount == 2 && fetched }
        ad.performClick()
        // The tap records a click of 601 and, by this assert, no show record.
        assertEquals(listOf("click 601"), records(server, before, 1))
    }

    @Test
    fun interDialogBindsItsArgumentsAndATapRecordsTheClick() {
        val server = TestServer.use()
        // Synchronized because the tracking callback can append while waitFor reads the list.
        val tracked = Collections.synchronizedList(mutableListOf<String>())
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { event, properties ->
            tracked += "$event ${properties.optString("ad_id")} ${properties.optString("ad_position")}"
            true
        }
        val args = Bundle().apply {
            // "{{appname}}" is replaced by the app's name, which turns this into "小视频插屏" in the
            // assert below.
            putString("appName", "{{appname}}插屏")
            putString("appLogoUrl", server.baseUrl() + "media/ad_icon.png")
            putString("adContent", "新游上线")
            putString("adLink", server.baseUrl() + "media/app.apk")
            putString("adOpenType", "1")
            putString("adId", "301")
            putString("appId", "com.example.inter")
            putInt("localIcon", 1)
        }
        val dialog = open(InterDialog(), "InterFragment", args)
        val view = dialog.requireView()
        assertEquals("小视频插屏", view.findViewById<TextView>(R.id.appName).text.toString())
        assertEquals("新游上线", view.findViewById<TextView>(R.id.content).text.toString())

        view.findViewById<View>(R.id.download).performClick()
        ShadowLooper.idleMainLooper()
        // The tap tracks adclick with ad_id 301 and ad_position 3; the dialog closes, and
        // LandingFragment opens with the same appId and link.
        TestServer.waitFor { "adclick 301 3" in tracked }
        assertNull(fragment("InterFragment"))
        val landing = (fragment("LandingFragment") as LandingFragment).requireArguments()
        assertEquals("com.example.inter", landing.getString("appId"))
        assertEquals(args.getString("adLink"), landing.getString("appDownloadUrl"))
    }

    @Test
    fun anUnlockThroughTheRewardAdHidesEveryBlurView() {
        // A closed screen's view gets no more unlocks.
        val closed = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // Created on an activity that is destroyed before the unlock happens.
        val closedView = BlurView(closed.get()).also { closed.destroy() }
        val blurViews = listOf(BlurView(activity), BlurView(activity))
        place(android.widget.LinearLayout(activity)).apply { blurViews.forEach { addView(it) } }
        // A tap on either view opens BlurDialog; confirming runs the reward ad and the unlock.
        blurViews[0].performClick()
        ShadowLooper.idleMainLooper()
        val dialog = fragment("BlurDialog") as BlurDialog
        dialog.requireView().findViewById<View>(R.id.confirm).performClick()
        ShadowLooper.idleMainLooper()
        // Both views on the open screen hide, the closed screen's view stays VISIBLE, and
        // hasVideoBlur is stored as false.
        assertEquals(listOf(View.GONE, View.GONE), blurViews.map { it.visibility })
        assertEquals(View.VISIBLE, closedView.visibility)
        assertFalse(sp.getBooleanValue("hasVideoBlur", true))
        assertNull(fragment("BlurDialog"))
        // Neither the dialog nor the reward ad's fragment is left in the manager.
        assertNull(fragment("PangolinRewardAdView"))
    }

    @Test
    fun vipDialogStoresIsVipAfterTheReward() {
        // Starts from a non-VIP, so a stored true can only come from the reward.
        sp.setBooleanValue("isVip", false)
        // The feed registers its blur views with VipModel; a new VIP gets the unlock dialog.
        VipModel.getInstance().add(place(BlurView(activity)))
        val dialog = open(VipDialog(), "VipDialog")
        val vipImage = dialog.requireView().findViewById<View>(R.id.vipImage)
        assertEquals(View.VISIBLE, vipImage.visibility)
        // A tap on the image runs the reward; afterwards isVip is true, VipDialog is gone and
        // BlurDialog is open.
        vipImage.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(sp.getBooleanValue("isVip", false))
        assertNull(fragment("VipDialog"))
        assertTrue(fragment("BlurDialog") is BlurDialog)
    }

    @Test
    fun liveAdAnimatesWhileItIsOnScreen() {
        TestServer.use()
        val live = place(LiveAdView(activity))
        live.isBannerView(true)
        val bars = live.findViewById<View>(R.id.bannerLiveView)
        // Clears the invalidated flag, lets 200 ms of animation run and reports whether the bars
        // asked to redraw.
        fun drawsAgain(): Boolean {
            shadowOf(bars).clearWasInvalidated()
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
            return shadowOf(bars).wasInvalidated()
        }
        assertTrue(drawsAgain())
        // Replacing the content detaches the live view, so its animation stops; placing it again
        // restarts it.
        activity.setContentView(View(activity))
        assertFalse(drawsAgain())
        place(live)
        assertTrue(drawsAgain())
    }

    @Test
    fun landingFragmentDownloadsTheAppAndStartsTheInstall() {
        val server = TestServer.use()
        var started = 0
        // Counts download-listener calls; the assert at the end expects exactly one.
        val landing = LandingFragment().apply { setOnDownLoadListener { started++ } }
        open(landing, "LandingFragment", Bundle().apply {
            putString("appName", "消消乐")
            putString("appDescribe", "好友都在玩")
            putString("appDownloadUrl", server.baseUrl() + "media/app.apk")
            putString("appId", "com.example.match")
            putInt("localIcon", 1)
        })
        val view = landing.requireView()
        assertEquals("消消乐", view.findViewById<TextView>(R.id.appName).text.toString())
        assertEquals("好友都在玩", view.findViewById<TextView>(R.id.appDescribe).text.toString())

        view.findViewById<View>(R.id.download).performClick()
        // Without the install permission the install asks to open the settings first.
        TestServer.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The apk is saved under externalCacheDir/apk, with the name built from the appId:
        // com.example.match gives comexamplematch_0.apk.
        assertTrue(File(activity.externalCacheDir, "apk/comexamplematch_0.apk").exists())
        // Confirming the dialog opens the unknown-sources settings and stores the apk path under
        // startInstallO.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        assertTrue(sp.getStringValue("startInstallO").endsWith("apk/comexamplematch_0.apk"))
        assertEquals(1, started)
        // The fragment closes itself after starting the install.
        assertNull(fragment("LandingFragment"))
    }
}
