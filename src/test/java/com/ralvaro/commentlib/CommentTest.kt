/*
 * Robolectric tests for the comment panel, its reply sheet and the video detail header, run
 * against the TestServer chosen by TestServer.use(). A panel is a CommentView set as the content
 * of a bare AppCompatActivity: the test sets the comment count, fetches comments for a video id,
 * then reads the inner list. Pages arrive asynchronously, so each test polls TestServer.waitFor
 * until the adapter count settles. row() scrolls and advances the paused main looper so a holder
 * exists before its views are read. Failure paths point the "urls" preference at an address that
 * fails, then call TestServer.use() again to recover.
 */
package com.ralvaro.commentlib

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.oaid.DeviceID
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.ralvaro.TestServer
import com.ralvaro.commentlib.adapter.CommentAdapter
import com.ralvaro.commentlib.depository.CommentDepository
import com.ralvaro.commentlib.model.CommentItem
import com.ralvaro.common.config.AppConfig
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.common.utils.TimerUtil
import com.ralvaro.personal.PersonMainActivity
import com.ralvaro.networklib.utils.RSAUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommentTest {
    /**
     * Chosen before the activity is built, so the requests the views make in every test go to this
     * server.
     */
    private val server = TestServer.use()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The count is set before the fetch starts; the returned list is the panel's inner
     * RecyclerView.
     */
    private fun panel(videoId: String, count: Int): RecyclerView {
        val view = CommentView(activity)
        activity.setContentView(view)
        view.showCommentNum(count)
        view.fetchComments(videoId)
        return view.findViewById(R.id.recyclerView)
    }

    private fun RecyclerView.row(position: Int): android.view.View {
        scrollToPosition(position)
        // Robolectric's main looper is paused, so the scroll and layout only run once it is idled;
        // without this, the holder lookup below returns null and the !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun commentsComeInPagesOfTenAndStopAtTheLast() {
        val list = panel("v1", 12)
        // With 12 comments and pages of ten, the first page gives 10 rows plus one footer row, so
        // 11.
        TestServer.waitFor { list.adapter!!.itemCount == 11 }
        // Reaching the footer at position 10 asks for page two; the second page adds the last 2
        // comments, giving 12 plus the footer, so 13.
        list.smoothScrollToPosition(10)
        TestServer.waitFor {
            // The looper is idled inside the poll so the smooth scroll keeps moving while the test
            // waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            list.adapter!!.itemCount == 13
        }
        // The footer shows its state when it is bound again.
        list.adapter!!.notifyItemChanged(12)
        // The footer now sits at position 12, and its text must be the end-of-list message.
        assertEquals("没有更多数据了", list.row(12).findViewById<TextView>(R.id.loadingText).text)
    }

    @Test
    fun aScrollAtTheBottomAsksOnceForTheNextPageAndAgainAfterItFailed() {
        // The anonymous subclass records every page number passed to fetchPage, in call order,
        // after delegating to the real fetch.
        val pages = mutableListOf<Int>()
        val view = object : CommentView(activity) {
            override fun fetchPage(id: String, page: Int) = super.fetchPage(id, page).also { pages += page }
        }
        activity.setContentView(view)
        view.showCommentNum(12)
        view.fetchComments("v1")
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        TestServer.waitFor { list.adapter!!.itemCount == 11 }
        // A comment with two images shows them in its grid.
        val c5 = (list.adapter as CommentAdapter).currentList.indexOfFirst { it.comment_id == "c5" }
        // The image grid is a nested RecyclerView with the same id as the outer list; two children
        // means both images were bound.
        assertEquals(2, list.row(c5).findViewById<RecyclerView>(R.id.recyclerView).childCount)
        // Brings the footer into view, so the later scroll-state changes happen at the bottom of
        // the list.
        list.row(10)
        // A fling stopped by a touch: two scroll states while the page is on its way.
        fun fling() {
            list.smoothScrollBy(0, 1)
            list.stopScroll()
        }
        // From here on, requests go to an address the test expects to fail, so the page-two
        // request triggered by the next fling fails.
        SpUtil(activity).setStringValue("urls", "http://127.0.0.1:1/v2/")
        fling()
        TestServer.use()
        // The fling repeats on every poll, yet only one more page-two request may be recorded:
        // flings while that request is pending, or after it has succeeded, ask for nothing.
        TestServer.waitFor {
            fling()
            list.adapter!!.itemCount == 13
        }
        // Page 1 from the first fetch, page 2 from the failing fling, page 2 again once the server
        // is back.
        assertEquals(listOf(1, 2, 2), pages)
    }

    @Test
    fun likingACommentChangesItsIconCountAndTheServer() {
        val list = panel("v1", 12)
        TestServer.waitFor { list.adapter!!.itemCount == 11 }
        // Reads the second row's like count before the click, to compare against afterwards.
        val likes = list.row(1).findViewById<TextView>(R.id.commentLikes).text.toString().toInt()
        list.row(1).findViewById<ImageView>(R.id.like).performClick()
        // The icon changes to the liked drawable straight after the click, without waiting for the
        // server.
        assertEquals(R.mipmap.icon_feed_dz1, shadowOf(list.row(1).findViewById<ImageView>(R.id.like).drawable).createdFromResId)
        assertEquals("${likes + 1}", list.row(1).findViewById<TextView>(R.id.commentLikes).text)
        TestServer.waitFor {
            // Re-reads page 1 from the server as this device, decrypts it with the public key and
            // wraps it as {data:…} so Gson can parse it into CommentItem; the same row must now be
            // liked, with one more like.
            val answer = CommentDepository.fetchComments(DeviceID.getClientIdMD5(), "v1", 1).blockingFirst()
            val page = Gson().fromJson("{data:" + RSAUtils.decryptByPublicKey(answer.data, AppConfig.publicKey) + "}", CommentItem::class.java)
            page.data[1].is_like == 1 && page.data[1].likes == likes + 1
        }
    }

    @Test
    fun onlyACommentWithRepliesOpensTheRepliesSheet() {
        val list = panel("v1", 12)
        TestServer.waitFor { list.adapter!!.itemCount == 11 }
        // No dialog opens from row 1; only row 0's reply control opens the bottom sheet.
        list.row(1).findViewById<android.view.View>(R.id.reply).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        list.row(0).findViewById<android.view.View>(R.id.reply).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val replies = sheet.findViewById<RecyclerView>(R.id.recyclerView)!!
        // The sheet loads its own list asynchronously, so its count is polled.
        TestServer.waitFor { replies.adapter!!.itemCount == 4 }
    }

    @Test
    fun videoDetailBindsItsValuesAndItsAvatarOpensTheProfile() {
        val detail = VideoDetailLayout(activity).also { activity.setContentView(it) }
        // The sixth argument, "u1", is the user whose profile the avatar opens.
        detail.setVideoInfo("avatar.png", "海边的日落", "小鹿", 1714000000000, "1001", "u1", "1")
        assertEquals("海边的日落", detail.findViewById<TextView>(R.id.videoContent).text)
        assertEquals("小鹿", detail.findViewById<TextView>(R.id.nickName).text)
        // The date text is expected to be exactly TimerUtil.trans2Day of the same millisecond
        // timestamp.
        assertEquals(TimerUtil.trans2Day(1714000000000), detail.findViewById<TextView>(R.id.date).text)
        detail.findViewById<ImageView>(R.id.avatar).performClick()
        // The profile start is polled, since the click does not start it synchronously.
        TestServer.waitFor { shadowOf(activity.application).peekNextStartedActivity() != null }
        val profile = shadowOf(activity.application).nextStartedActivity
        assertEquals(PersonMainActivity::class.java.name, profile.component!!.className)
        assertEquals("u1", profile.getStringExtra("masterId"))
    }
}
