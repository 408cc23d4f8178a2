/*
 * Robolectric tests for the personal module: opening a profile through its route, its counts and
 * tab order, following and a confirmed unfollow, paging the fans list and surviving a failed
 * refresh, and the comments tab opening a video with its comments. openProfile turns the ARouter
 * navigation into a built PersonMainActivity, and serverSays re-reads a user from the server as
 * this device, so each test can check the screen against the server. The shadow media player is
 * given media info so the pages that play videos can prepare. Failures are forced through the
 * "urls" preference and undone with TestServer.use().
 */
package com.ralvaro.personal

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.github.gzuliyujiang.oaid.DeviceID
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ralvaro.TestServer
import com.ralvaro.common.config.AppConfig
import com.ralvaro.common.router.RouterMap
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib.utils.RSAUtils
import com.ralvaro.personal.adapter.FollowAdapter
import com.ralvaro.personal.adapter.PersonCommentAdapter
import com.ralvaro.personal.depository.PersonDepository
import com.ralvaro.personal.fragment.CommentFragment
import com.ralvaro.personal.model.FollowBody
import com.ralvaro.personal.model.PersonalDataBean
import com.ralvaro.personal.model.PersonalInfo
import com.ralvaro.personal.network.PersonalService
import com.ralvaro.personal.viewmodel.FollowViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralvaro.common.utils.SpUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import xyz.doikki.videoplayer.player.VideoView
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class PersonalTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.use()

    init {
        // The posts and likes pages play the user's videos.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
    }

    /** Opens a profile as the app's avatars do, through its route. */
    private fun openProfile(masterId: String, isSelf: Boolean = false): PersonMainActivity {
        // navigation() only records the started intent; building the activity from that intent
        // hands it the route's extras.
        ARouter.getInstance().build(RouterMap.HOME_PERSON).withString("nickName", "小鹿")
            .withString("masterId", masterId).withString("gender", "1").withBoolean("isSelf", isSelf).navigation()
        val activity = Robolectric.buildActivity(PersonMainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The likes count leaving "0" shows that the user info has loaded.
        TestServer.waitFor { activity.findViewById<TextView>(R.id.likes).text != "0" }
        return activity
    }

    /** The user as the server now sees it from this device. */
    private fun serverSays(masterId: String): PersonalDataBean {
        // Fetched with this device's id, decrypted with the current public key and wrapped as
        // {data:…} so it parses into PersonalInfo.
        val model = PersonDepository.fetchUserInfo(DeviceID.getClientIdMD5(), masterId).blockingFirst()
        return Gson().fromJson("{data:${RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey)}}", PersonalInfo::class.java).data
    }

    private fun tabs(activity: PersonMainActivity) = activity.findViewById<TabLayout>(R.id.tabLayout).let { tabs ->
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    private fun clickLatestDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun profileShowsCountsAndTabsInOrder() {
        val other = openProfile("u1")
        // u1: six videos' likes, followed by u2, u3 and u4, following u2.
        assertEquals("5051", other.findViewById<TextView>(R.id.likes).text)
        assertEquals("3", other.findViewById<TextView>(R.id.fanNum).text)
        assertEquals("1", other.findViewById<TextView>(R.id.focusNum).text)
        assertEquals(R.mipmap.icon_woman, shadowOf(other.findViewById<ImageView>(R.id.gender).drawable).createdFromResId)
        // Another user's profile lists posts, comments and likes; the owner's own profile, below,
        // puts likes first.
        assertEquals(listOf("帖子", "评论", "赞过"), tabs(other))
        val pager = other.findViewById<ViewPager>(R.id.viewPager)
        // The second page of the pager must be the comments fragment.
        assertTrue(pager.adapter!!.instantiateItem(pager, 1) is CommentFragment)

        val self = openProfile("u2", isSelf = true)
        assertEquals(listOf("赞过", "帖子", "评论"), tabs(self))
        // The owner's own profile hides the follow box but keeps its space.
        assertEquals(View.INVISIBLE, self.findViewById<CheckBox>(R.id.follow).visibility)
    }

    @Test
    fun followAndConfirmedUnfollowReachTheServerAndFanCount() {
        val activity = openProfile("u4")
        val follow = activity.findViewById<CheckBox>(R.id.follow)
        val fans = activity.findViewById<TextView>(R.id.fanNum)
        assertEquals("0", fans.text)
        follow.performClick()
        // Polls the server until the follow is stored, then expects the fan count to have risen
        // from 0 to 1.
        TestServer.waitFor { serverSays("u4").is_follow == 1 }
        assertEquals("1", fans.text)
        // The small follow box is kept in step with the main one.
        assertTrue(activity.findViewById<CheckBox>(R.id.smallFollow).isChecked)

        // Unfollow asks first; cancelling keeps the follow.
        follow.performClick()
        // While the dialog is open, the box stays checked until the unfollow is confirmed.
        assertTrue(follow.isChecked)
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling must leave the server's follow in place.
        assertEquals(1, serverSays("u4").is_follow)
        follow.performClick()
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        TestServer.waitFor { serverSays("u4").fan == 0 }
        assertEquals("0", fans.text)
        assertEquals("关注", follow.text)
    }

    @Test
    fun fansListPagesAndAsksBeforeUnfollow() {
        // Eleven new users follow u3: a page of ten and a page of one.
        val api = NetworkUtil.initHeaderRetrofit(server.baseUrl(), mapOf("token" to "t")).create(PersonalService::class.java)
        // Eleven follows of u3 are posted straight to the service, each from a distinct id, so the
        // list needs a page of ten and a page of one.
        for (i in 1..11) api.followPerson(FollowBody("u3", "fan-of-u3-$i", 0)).blockingFirst()
        val profile = openProfile("u3")
        profile.findViewById<View>(R.id.fanLayout).performClick()
        val activity = Robolectric.buildActivity(FollowActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("粉丝", activity.findViewById<TextView>(R.id.title).text)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as FollowAdapter
        // First page: 10 rows; the load-more below adds the eleventh.
        TestServer.waitFor { adapter.itemCount == 10 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore()
        TestServer.waitFor { adapter.itemCount == 11 }
        // A refresh that fails ends and keeps the list.
        SpUtil(app).setStringValue("urls", "http://127.0.0.1:1/v2/")
        // ViewModelProvider returns the instance already stored for the activity under the class's
        // default key, so this reads the list's own model.
        val follows = ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory())[FollowViewModel::class.java]
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        refresh.autoRefresh()
        TestServer.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The failed refresh must leave followData null and return the layout to its idle
            // state.
            follows.followData.value == null && refresh.state == RefreshState.None
        }
        TestServer.use()
        // The failure keeps the 11 loaded rows and does not show the empty layout.
        assertEquals(11, adapter.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noDataLayout).visibility)

        list.measure(0, 0)
        // A fixed measure and layout create the holder for position 0 without relying on the
        // window.
        list.layout(0, 0, 1080, 1920)
        val fan = adapter.currentList[0]
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val box = row.findViewById<CheckBox>(R.id.follow)
        box.performClick()
        TestServer.waitFor { serverSays(fan.master_id).is_follow == 1 }
        box.performClick()
        // Unfollowing asks first; the box stays checked until the positive button is pressed.
        assertTrue(box.isChecked)
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE)
        TestServer.waitFor { serverSays(fan.master_id).is_follow == 0 }
        assertTrue(!box.isChecked)

        // The avatar opens that fan's profile, its gender as the profile reads it.
        row.findViewById<View>(R.id.avatar).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PersonMainActivity::class.java.name, next.component!!.className)
        assertEquals(fan.master_id, next.getStringExtra("masterId"))
        // The fan's profile is opened with gender "0", as the item carries it.
        assertEquals("0", next.getStringExtra("gender"))
    }

    @Test
    fun commentsTabOpensTheVideoWithItsComments() {
        val profile = openProfile("u1")
        profile.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val pager = profile.findViewById<ViewPager>(R.id.viewPager)
        val fragment = pager.adapter!!.instantiateItem(pager, 1) as CommentFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The wait needs both three items and a laid-out row, so the holder lookup below finds row
        // 0.
        TestServer.waitFor { list.adapter!!.itemCount == 3 && list.childCount > 0 }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("谢谢喜欢", row.findViewById<TextView>(R.id.content).text)
        assertEquals("海边的日落", row.findViewById<TextView>(R.id.videoContent).text)

        // The comment's timestamp is in seconds; it is turned into a month-day string in the
        // system zone to match the detail's date.
        val seconds = (list.adapter as PersonCommentAdapter).currentList[0].timestamp
        row.findViewById<View>(R.id.videoInfoLayout).performClick()
        val intent = shadowOf(app).nextStartedActivity
        val detail = Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get()
        // The detail shows the comment's day.
        val day = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MM-dd"))
        assertEquals(day, detail.findViewById<TextView>(R.id.date).text)
        val player = detail.findViewById<FrameLayout>(R.id.videoContainer).getChildAt(0) as VideoView
        // The detail page starts playing the video on its own; the prepared shadow media player
        // lets this happen.
        TestServer.waitFor { player.isPlaying }
        val comments = detail.findViewById<View>(R.id.commentView).findViewById<RecyclerView>(R.id.recyclerView)
        // The comment panel on the detail page loads at least a first page of ten.
        TestServer.waitFor { (comments.adapter?.itemCount ?: 0) >= 10 }
    }
}
