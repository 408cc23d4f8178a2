/*
 * Plays one video and shows its author details and comments, all taken from launch intent extras.
 * initView first copies the extras into fields. It then builds the player from currentVideoUrl,
 * fills the detail layout and has the comment view load comments for currentVideoId, so the extras
 * must be read before those calls. The player lives in mVideoView, which this class assigns but
 * does not declare, and onDestroy clears it after the base teardown. The close icon simply
 * finishes the screen.
 */
package com.ralvaro.personal

import android.widget.FrameLayout
import android.widget.ImageView
import com.ralvaro.commentlib.CommentView
import com.ralvaro.commentlib.VideoDetailLayout
import com.ralvaro.common.ui.BaseActivity
import com.ralvaro.videolib.MyVideoView
import com.ralvaro.videolib.controller.CompleteView
import com.ralvaro.videolib.controller.PrepareView
import com.ralvaro.videolib.controller.VideoBottomController
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView

class CommentActivity : BaseActivity() {
    private var videoContainer: FrameLayout? = null
    private var videoInfoLayout: VideoDetailLayout? = null
    private var commentView: CommentView? = null
    private var currentVideoId: String = ""
    private var currentVideoUrl: String = ""
    private var nickname: String = ""
    private var headpic: String = ""
    private var videoTitle: String = ""
    private var time: Long = 0
    private var authorId: String = ""
    private var masterId: String = ""
    private var sex: String = ""
    private var close: ImageView? = null
    override fun getLayoutId() = R.layout.activity_full_comment

    override fun initView() {
        super.initView()
        close = findViewById(R.id.close)
        videoContainer = findViewById(R.id.videoContainer)
        videoInfoLayout = findViewById(R.id.videoInfoLayout)
        commentView = findViewById(R.id.commentView)
        // Missing extras become empty strings, time becomes 0 and sex becomes "1", so none of
        // these fields is ever null.
        currentVideoId = intent.getStringExtra("videoId") ?: ""
        currentVideoUrl = intent.getStringExtra("videoUrl") ?: ""
        nickname = intent?.getStringExtra("nickName") ?: ""
        headpic = intent?.getStringExtra("avatar") ?: ""
        videoTitle = intent?.getStringExtra("videoTitle") ?: ""
        time = intent?.getLongExtra("time", 0) ?: 0
        sex = intent?.getStringExtra("sex") ?: "1"
        authorId = intent?.getStringExtra("authorId") ?: ""
        masterId = intent?.getStringExtra("masterId") ?: ""

        // Needs currentVideoUrl to be set above; an empty url is still passed to setUrl as is.
        initVideoPlayer()
        videoInfoLayout?.setVideoInfo(
            headpic,
            videoTitle,
            nickname,
            time,
            authorId,
            masterId,
            sex
        )
        // No count is handed here; any count above 0 has fetchComments ask for the comments, and
        // isVideoDetail hides the count.
        commentView?.showCommentNum(1)
        commentView?.fetchComments(currentVideoId)
        commentView?.isVideoDetail()
        close?.setOnClickListener {
            finish()
        }
    }

    private fun initVideoPlayer() {
        // 创建播放器
        mVideoView = MyVideoView(this)
        // The controller stacks error, prepare, complete, custom bottom and gesture components
        // over the player.
        val controller = StandardVideoController(this)
        controller.addControlComponent(ErrorView(this))
        controller.addControlComponent(PrepareView(this))
        controller.addControlComponent(CompleteView(this))
        //自定义底部
        controller.addControlComponent(VideoBottomController(this))
        controller.addControlComponent(GestureView(this))

        // 关闭随屏幕旋转自动切换横竖屏
        controller.setEnableOrientation(false)

        mVideoView?.setVideoController(controller)

        // The view is attached to the container before the url is set and playback starts, so the
        // video plays as soon as the screen opens.
        videoContainer?.addView(mVideoView)
        mVideoView?.setUrl(currentVideoUrl)

        mVideoView?.start()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cleared only after super.onDestroy, so any base teardown still finds the player set.
        mVideoView = null
    }
}
