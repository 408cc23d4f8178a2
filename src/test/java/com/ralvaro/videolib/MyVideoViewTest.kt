/*
 * Robolectric test of MyVideoView's analytics and lifecycle handling. A SensorsDataAPI listener
 * records each event whose name starts with videoPlay, along with its content id, channel and
 * author. ShadowMediaPlayer gives the test url a 1-second clip. The view observes its activity's
 * lifecycle, is started and then given its track info. The test follows pause, resume, the clip's
 * end and the activity's destruction.
 */
package com.ralvaro.videolib

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ralvaro.TestServer
import com.ralvaro.sensorlib.SensorUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import xyz.doikki.videoplayer.player.VideoView
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class MyVideoViewTest {

    @Test
    fun reportsEachPlayAndItsEndAndFollowsItsLifecycle() {
        // The list is synchronized because the analytics SDK may call trackEvent on another thread
        // while the test reads it.
        val events = Collections.synchronizedList(mutableListOf<String>())
        SensorsDataAPI.sharedInstance().addEventListener(object : SAEventListener {
            override fun trackEvent(json: JSONObject) {
                val event = json.optString("event")
                if (event.startsWith("videoPlay")) {
                    val p = json.getJSONObject("properties")
                    events += "$event ${p.getString("content_id")} ${p.getString("channel_name")} ${p.getString("author_name")}"
                }
            }
            override fun login() {}
            override fun logout() {}
            override fun identify() {}
            override fun resetAnonymousId() {}
        })
        val url = "http://127.0.0.1/v2/media/video1.mp4"
        // The clip has a 1000 ms duration and no preparation delay, so it ends within the 2 s idle
        // below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // As TikTokListFragment places it: observing its owner's lifecycle, named after start().
        val videoView = MyVideoView(controller.get())
        controller.get().lifecycle.addObserver(videoView)
        controller.get().setContentView(videoView)
        videoView.setUrl(url)
        videoView.start()
        videoView.setVideoTrackInfo("v1", "title", "推荐", "a1", "author")
        shadowOf(Looper.getMainLooper()).idle()
        // idle() runs the posted preparation, which moves the player from preparing to playing.
        assertEquals(VideoView.STATE_PLAYING, videoView.currentPlayState)

        controller.pause()
        assertEquals(VideoView.STATE_PAUSED, videoView.currentPlayState)
        // Resuming carries on the same play: no second videoPlay.
        controller.resume()
        assertEquals(VideoView.STATE_PLAYING, videoView.currentPlayState)
        // Two seconds of looper time run the 1000 ms clip to its end, which fires the completion
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        TestServer.waitFor { events.size >= 2 }
        // Exactly two events are expected: one play despite the pause and resume, then one
        // completion.
        assertEquals(listOf("${SensorUtil.VIDEO_PLAY} v1 推荐 author", "${SensorUtil.VIDEO_PLAY_COMPLETE} v1 推荐 author"), events)

        controller.pause().stop().destroy()
        // Destroying the activity reaches the observing view and returns the player to STATE_IDLE.
        assertEquals(VideoView.STATE_IDLE, videoView.currentPlayState)
    }
}
