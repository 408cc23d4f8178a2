package com.ralvaro.videolib

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ralvaro.sensorlib.SensorUtil
import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory
import xyz.doikki.videoplayer.player.VideoView

/**
 * The app's player: a DKPlayer VideoView playing through the system MediaPlayer. Added to a
 * Lifecycle it pauses, resumes and releases with its owner. Once setVideoTrackInfo has named the
 * video, each play of it and each play to its end are reported to SensorUtil.
 */
class MyVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr), LifecycleEventObserver {
    /**
     * Null until setVideoTrackInfo, and no play events are sent before then. The order is id,
     * title, channel, author id, author name.
     */
    private var trackInfo: Array<String?>? = null

    init {
        setPlayerFactory(AndroidMediaPlayerFactory.create())
    }

    fun setVideoTrackInfo(id: String?, title: String?, channel: String?, authorId: String?, authorName: String?) {
        trackInfo = arrayOf(id, title, channel, authorId, authorName)
    }

    override fun setPlayState(playState: Int) {
        // Resuming after a pause carries on the same play, so only other starts count as plays.
        val event = when {
            // mCurrentPlayState is read before super.setPlayState stores the new state; moving
            // this after the call would lose the paused check.
            playState == STATE_PLAYING && mCurrentPlayState != STATE_PAUSED -> SensorUtil.VIDEO_PLAY
            playState == STATE_PLAYBACK_COMPLETED -> SensorUtil.VIDEO_PLAY_COMPLETE
            else -> null
        }
        super.setPlayState(playState)
        trackInfo?.let {
            if (event != null) SensorUtil.trackVideoPlay(event, it[0], it[1], it[2], it[3], it[4])
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Other events such as ON_START and ON_STOP are ignored. ON_DESTROY releases the
            // player for good.
            Lifecycle.Event.ON_PAUSE -> pause()
            Lifecycle.Event.ON_RESUME -> resume()
            Lifecycle.Event.ON_DESTROY -> release()
            else -> {}
        }
    }
}
