/*
 * Robolectric tests of the main video screen on a 360x800 dp display. They cover the 推荐 feed
 * pager, likes, comment panels, tag tabs, back handling, the update and interstitial prompts, the
 * comment detail player and PlayerFragment. The helpers find pager pages and players by walking
 * view children, collect TextView texts recursively and read back a drawable's resource id.
 * serverVideo fetches and decrypts the feed through TiktokDepository, so a test can check what the
 * server recorded. Failure cases point the "urls" preference at an unreachable address, then call
 * TestServer.use() again before retrying.
 */
package com.ralvaro.tiktokvideo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.oaid.DeviceID
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ralvaro.TestServer
import com.ralvaro.common.config.AppConfig
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.networklib.utils.RSAUtils
import com.ralvaro.tiktokvideo.activity.CommentDetailActivity
import com.ralvaro.tiktokvideo.adapter.TiktokAdapter
import com.ralvaro.tiktokvideo.adapter.VideoRecyclerViewAdapter
import com.ralvaro.tiktokvideo.depository.TiktokDepository
import com.ralvaro.tiktokvideo.fragment.SeamlessPlayFragment
import com.ralvaro.tiktokvideo.fragment.TikTokListFragment
import com.ralvaro.tiktokvideo.model.VideoModel
import com.ralvaro.tiktokvideo.viewmodel.TiktokViewModel
import com.ralvaro.tiktokvideo.viewmodel.UpdateViewModel
import com.ralvaro.tiktokvideo.widget.VerticalViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import xyz.doikki.videoplayer.player.VideoView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class TiktokTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: stubserver.StubServer

    @Before
    fun setUp() {
        server = TestServer.use()
        // Unlocked first, so the feeds play at any hour.
        TestServer.unlockBlur()
        // Every data source gets a 10000 ms duration and no preparation delay, so players prepare
        // at once and keep playing while a test polls.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
    }

    private fun main() = Robolectric.buildActivity(TiktokMainActivity::class.java).setup().get()

    private fun feedPager(activity: TiktokMainActivity): VerticalViewPager {
        // first throws NoSuchElementException if no TikTokListFragment is attached.
        val feed = activity.supportFragmentManager.fragments.first { it is TikTokListFragment }
        // Returns only once the adapter has pages and page 0's view is attached, so callers can
        // read its holder straight away.
        return feed.requireView().findViewById<VerticalViewPager>(R.id.viewPager).also { pager ->
            TestServer.waitFor { (pager.adapter?.count ?: 0) > 0 && page(pager, 0) != null }
        }
    }

    /**
     * Each pager child carries its TiktokAdapter.ViewHolder as its tag, and the cast fails on a
     * child without one. The result is null when the page at that position is not attached.
     */
    private fun page(pager: ViewGroup, position: Int) =
        (0 until pager.childCount).map { pager.getChildAt(it).tag as TiktokAdapter.ViewHolder }.firstOrNull { it.position == position }

    /**
     * Gives the first VideoView among the direct children, or null when the parent is null or
     * holds none. playing() takes a lambda so each poll looks the parent up afresh.
     */
    private fun player(parent: ViewGroup?) =
        (0 until (parent?.childCount ?: 0)).map { parent!!.getChildAt(it) }.firstOrNull { it is VideoView } as VideoView?

    private fun playing(parent: () -> ViewGroup?) = TestServer.waitFor { player(parent())?.currentPlayState == VideoView.STATE_PLAYING }

    /**
     * Collects every TextView's text under the view, depth first in child order; other leaf views
     * add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Gives the resource id that Robolectric recorded for the drawable, which the tests compare
     * with R.mipmap ids.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** The server's current answer for a 推荐 video, as this device sees it. */
    private fun serverVideo(id: String): VideoModel.DataBean {
        // blockingFirst blocks the test thread until the first response arrives. The client id is
        // the one the app itself sends.
        val model = TiktokDepository.fetchVideo(false, "", "", 1, DeviceID.getClientIdMD5(), "", null).blockingFirst()
        // The decrypted payload is a bare JSON array, so it is wrapped as {data:...} to match
        // VideoModel's data list. Gson.fromJson parses leniently and accepts the unquoted key.
        val json = "{data:" + RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey) + "}"
        // first throws if the server no longer lists the id.
        return Gson().fromJson(json, VideoModel::class.java).data.first { it.video_id == id }
    }

    @Test
    fun feedPlaysTheCurrentPageAndLoadsTheNextPageNearTheEnd() {
        val activity = main()
        val pager = feedPager(activity)
        // The first page holds 10 videos.
        assertEquals(10, pager.adapter!!.count)
        assertEquals("山顶看云海", page(pager, 0)!!.titleText!!.text)
        playing { page(pager, 0)!!.mPlayerContainer }

        // A next page that fails is asked for once, and again at the next page change.
        val feed = activity.supportFragmentManager.fragments.first { it is TikTokListFragment }
        // This uses the same owner and the default key, so the fragment's own ViewModelStore hands
        // back its existing TiktokViewModel rather than a new one.
        val videos = ViewModelProvider(feed, ViewModelProvider.NewInstanceFactory())[TiktokViewModel::class.java]
        var answers = 0
        // From here on requests go to port 1 on loopback, where nothing listens, so the next-page
        // request fails.
        SpUtil(context).setStringValue("urls", "http://127.0.0.1:1/v2/")
        // Page 5 of 10 is near enough to the end to ask for the next page.
        pager.setCurrentItem(5, false)
        // observeForever delivers the value already held at once. With the first page's list plus
        // one null from the failed request, answers ends at 2; a repeated request would raise it.
        videos.videoListLiveData.observeForever { answers++ }
        // A failed request leaves null in the live data.
        TestServer.waitFor { videos.videoListLiveData.value == null }
        // Thirty rounds of idling with 10 ms real pauses, about 300 ms, give any stray retry time
        // to show up before the count is checked.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(2, answers)
        TestServer.use()
        // The retry made on this page change must now succeed.
        pager.setCurrentItem(6, false)
        playing { page(pager, 6)!!.mPlayerContainer }
        // 20 is the 10 first videos plus the 10 of the next page.
        TestServer.waitFor { pager.adapter!!.count == 20 }
    }

    @Test
    fun likeAndUnlikeChangeIconCountAndServer() {
        // Page 0 is v19, shown with 5200 likes and not liked by this device.
        val holder = page(feedPager(main()), 0)!!
        // The icon and count change at once on click, before any answer arrives; only the server
        // state is polled.
        holder.supportLayout!!.performClick()
        assertEquals(R.mipmap.icon_dz1, icon(holder.supportView!!))
        assertEquals("5201", holder.supportText!!.text)
        TestServer.waitFor { serverVideo("v19").is_like == 1 }

        // A second click undoes the like, bringing back icon_dz and 5200.
        holder.supportLayout!!.performClick()
        assertEquals(R.mipmap.icon_dz, icon(holder.supportView!!))
        assertEquals("5200", holder.supportText!!.text)
        TestServer.waitFor { serverVideo("v19").is_like == 0 }
    }

    @Test
    fun commentPanelShowsThatVideosComments() {
        page(feedPager(main()), 0)!!.commentLayout!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The comments arrive after the dialog shows, so the dialog's decor view is polled for one
        // of them.
        TestServer.waitFor { "云海绝了" in texts(dialog.window!!.decorView) }
    }

    @Test
    fun tagTabListsItsVideosAndPlaysTheFirstFullyVisible() {
        val activity = main()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The pager scrolls to the page when it draws; here it is finished by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.viewPager).computeScroll()
        // Only the selected tab's SeamlessPlayFragment is resumed, which singles it out among the
        // pager's fragments.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<SeamlessPlayFragment>().first { it.isResumed }
        val recyclerView = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        fun row(position: Int) = recyclerView.findViewHolderForAdapterPosition(position) as VideoRecyclerViewAdapter.VideoHolder?
        TestServer.waitFor { row(0) != null }
        // The tag list's first page holds 10 rows.
        assertEquals(10, recyclerView.adapter!!.itemCount)
        assertEquals("海边的日落", row(0)!!.content!!.text)
        playing { row(0)!!.layoutContainer }

        // Scrolling half a row leaves row 0 partly hidden, so row 1 is the first fully visible row
        // and must take over playback.
        recyclerView.smoothScrollBy(0, row(0)!!.itemView.height / 2)
        // smoothScrollBy animates, so two seconds of looper time let it settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        playing { row(1)!!.layoutContainer }

        // A next page that fails ends its load-more; asked for again, it comes in as new rows.
        val inserted = mutableListOf<String>()
        // Each insertion is recorded as start+count. A single "10+2" means the next page was
        // appended after the ten rows in one notification, with nothing inserted by the failed
        // attempt.
        recyclerView.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += "$positionStart+$itemCount" }
        })
        val refresh = list.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val videos = ViewModelProvider(list, ViewModelProvider.NewInstanceFactory())[TiktokViewModel::class.java]
        // Port 1 on loopback has no listener, so this load-more fails.
        SpUtil(context).setStringValue("urls", "http://127.0.0.1:1/v2/")
        refresh.autoLoadMore()
        TestServer.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Both conditions must hold: the null from the failure, and the layout back in
            // RefreshState.None so that the next autoLoadMore can start.
            videos.videoListLiveData.value == null && refresh.state == RefreshState.None
        }
        TestServer.use()
        refresh.autoLoadMore()
        TestServer.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // 12 is the 10 rows plus the 2 of the next page.
            recyclerView.adapter!!.itemCount == 12
        }
        assertEquals(listOf("10+2"), inserted)
    }

    @Test
    fun backClosesTheTagCommentPanelThenAsksOnceBeforeExit() {
        val activity = main()
        val tabLayout = activity.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.getTabAt(2)!!.select()
        val list = activity.supportFragmentManager.fragments.filterIsInstance<SeamlessPlayFragment>().first { it.isResumed }
        val recyclerView = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        TestServer.waitFor { recyclerView.findViewHolderForAdapterPosition(0) != null }
        (recyclerView.findViewHolderForAdapterPosition(0) as VideoRecyclerViewAdapter.VideoHolder).layoutComment!!.performClick()
        // Opening a row's comments hides the tab bar.
        assertEquals(View.GONE, tabLayout.visibility)
        TestServer.waitFor { "笑出声" in texts(list.requireView()) }

        // The first back only closes the comment panel and shows the tabs again.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, tabLayout.visibility)
        assertFalse("笑出声" in texts(list.requireView()))
        // The second back only shows the exit toast; the third finishes the activity.
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newerVersionOpensUpdateFragmentAndEqualDoesNot() {
        var activity = main()
        // The test idles 1.5 s of looper time before polling for the fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        TestServer.waitFor { activity.supportFragmentManager.findFragmentByTag("UpdateFragment") != null }

        // With version code 2 the test expects the installed and served versions to be equal, so
        // no UpdateFragment may appear.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = 2
        activity = main()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val update = ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory())[UpdateViewModel::class.java]
        // A non-null currentVersion shows that the check has run, so the missing fragment that
        // follows is a real result.
        TestServer.waitFor { update.currentVersion.value != null }
        assertNull(activity.supportFragmentManager.findFragmentByTag("UpdateFragment"))
    }

    @Test
    fun interstitialShowsOnceADayAtItsShowNum() {
        val activity = main()
        val pager = feedPager(activity)
        val feed = activity.supportFragmentManager.fragments.first { it is TikTokListFragment }
        val viewModel = ViewModelProvider(feed, ViewModelProvider.NewInstanceFactory())[TiktokViewModel::class.java]
        // The interstitial settings must arrive before paging, or no page change could trigger it.
        TestServer.waitFor { viewModel.interAdModel.value != null }
        fun inter() = activity.supportFragmentManager.findFragmentByTag("InterFragment")

        assertNull(inter())
        // show_num 2: the second video
        pager.setCurrentItem(1, false)
        // The fragment is added through the main looper, so the looper is drained before looking
        // for it.
        shadowOf(Looper.getMainLooper()).idle()
        val first = inter()
        assertNotNull(first)
        // Leaving the second video and coming back must neither replace nor duplicate
        // InterFragment; the same single instance remains.
        pager.setCurrentItem(2, false)
        pager.setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(first, inter())
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "InterFragment" })
    }

    @Test
    fun commentDetailPlaysTheUrlItIsGiven() {
        // Both the url and thumbUrl point at files on the test server.
        val intent = Intent(context, CommentDetailActivity::class.java)
            .putExtra("url", server.baseUrl() + "media/video1.mp4")
            .putExtra("thumbUrl", server.baseUrl() + "media/cover1.png")
        val activity = Robolectric.buildActivity(CommentDetailActivity::class.java, intent).setup().get()
        playing { activity.findViewById(R.id.container) }
    }

    @Test
    fun playerFragmentShowsItsVideo() {
        // v20 comes from the server, so the fragment gets the same data the feed would give it.
        val video = serverVideo("v20")
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // commitNow creates the fragment's view synchronously, so its texts can be read at once.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, PlayerFragment(video, 0)).commitNow()
        var view = controller.get().findViewById<View>(android.R.id.content)
        assertTrue(texts(view).containsAll(listOf("街头美食", "4100", "1", "15.0w")))
        // icon_dz is the not-liked icon; here it is set as the view's background, not its
        // drawable.
        assertEquals(R.mipmap.icon_dz, shadowOf(view.findViewById<ImageView>(R.id.supportView).background).createdFromResId)
        playing { view.findViewById(R.id.container) }

        // Back in the foreground it plays one player again; recreated, it shows the same video.
        controller.pause().resume()
        val container = view.findViewById<ViewGroup>(R.id.container)
        // Pausing and resuming must leave exactly one VideoView, not add a second player.
        assertEquals(1, (0 until container.childCount).count { container.getChildAt(it) is VideoView })
        // recreate builds a new activity and restores the fragment from saved state, so the
        // content view is looked up again.
        controller.recreate()
        view = controller.get().findViewById(android.R.id.content)
        assertTrue(texts(view).contains("街头美食"))
        playing { view.findViewById(R.id.container) }
    }
}
