package com.ralvaro.common.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import xyz.doikki.videoplayer.player.VideoView

/**
 * Sets the layout, then calls initView() and initData(). The screen's player, when it has one,
 * pauses, resumes and is released with the screen.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Set by a screen that plays video. Null means there is no player to pause, resume or release.
     */
    protected var mVideoView: VideoView? = null

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs after setContentView so its views can be found, and initData runs after
        // initView.
        setContentView(getLayoutId())
        initView()
        initData()
    }

    override fun onPause() {
        super.onPause()
        mVideoView?.pause()
    }

    override fun onResume() {
        super.onResume()
        mVideoView?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoView?.release()
    }
}
