/*
 * Adds the row actions to the shared auto-play list. Each tap is tracked with the video, its list
 * type and its author. Likes flip locally while the request goes out, avatars open the author's
 * profile, and comments open in a full-size CommentView over the root view. Opening the panel
 * hides the activity's tabs, and closing it, by back or by the panel's own dismiss, shows them
 * again.
 */
package com.ralvaro.tiktokvideo.fragment

import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.ralvaro.commentlib.CommentView
import com.ralvaro.commentlib.callback.OnDismissCallback
import com.ralvaro.common.utils.NumberUtil
import com.ralvaro.common.utils.VideoUtils
import com.ralvaro.networklib.depository.PublicDepository
import com.ralvaro.networklib.model.ADConfigBean
import com.ralvaro.networklib.model.SupportState
import com.ralvaro.sensorlib.SensorUtil
import com.ralvaro.tiktokvideo.R
import com.ralvaro.tiktokvideo.TiktokMainActivity
import com.ralvaro.tiktokvideo.adapter.VideoRecyclerViewAdapter

/**
 * A tag's list (颜值, 搞笑, 新奇, 影视: argument "videoType"), or, through the /yanzhi/YzFragment
 * route, one user's posts or likes (argument "bundle"). A row's comments open in a panel over the
 * list, which onKeyBackDown closes.
 */
class SeamlessPlayFragment : RecyclerViewAutoPlayFragment() {
    /**
     * The open comment panel, or null while none is shown.
     */
    private var commentView: CommentView? = null

    /**
     * Runs after super.initView(); while adapter is still null, no row action is wired.
     */
    override fun initView() {
        super.initView()
        adapter?.setOnItemClickListener(object : VideoRecyclerViewAdapter.OnItemClickListener {
            override fun itemComment(position: Int, startLocation: IntArray) {
                track(position, SensorUtil.COMMENT_CLICK)
                showComment(position)
            }

            override fun itemSupport(position: Int, image: ImageView, textView: TextView) {
                track(position, SensorUtil.LIKE_CLICK)
                // Toggled at once, as the 推荐 feed does: is_like 0 sends a like, else an unlike.
                val videoModel = videoList[position]
                val support = videoModel.is_like == 0
                PublicDepository.updateSupport(
                    if (support) SupportState.videoSupport else SupportState.videoNoSupport,
                    deviceId, videoModel.video_id ?: ""
                )
                // The count and icon change without waiting for the request: likes of 9999 with
                // is_like 0 become 10000, which reads "1.0w".
                videoModel.is_like = if (support) 1 else 0
                videoModel.likes += if (support) 1 else -1
                textView.text = NumberUtil.number2String(videoModel.likes)
                if (support) {
                    // Only a like animates; an unlike just swaps the icon back.
                    image.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.anim_support))
                    image.setImageResource(R.mipmap.icon_dz_feed1)
                } else {
                    image.setImageResource(R.mipmap.icon_dz_feed)
                }
            }

            // Share is only tracked here.
            override fun itemShare(position: Int) {
                track(position, SensorUtil.SHARE_CLICK)
            }

            override fun avatarClick(position: Int) {
                track(position, SensorUtil.AVATAR_CLICK)
                // In a user's list every row is that user's.
                val author = currentUserInfo ?: videoList[position].userinfo
                ARouter.getInstance().build("/person/PersonalActivity")
                    .withString("nickName", author.nickname)
                    .withString("avatar", author.headpic)
                    .withString("authorId", author.author_id)
                    .withString("masterId", author.master_id)
                    .withString("gender", author.sex)
                    .navigation()
            }

            // Ad rows do nothing on click in this list.
            override fun adClick(position: Int, adModel: ADConfigBean) {}
        })
    }

    /**
     * The author is the list's user when there is one, else the row's own, as for the avatar.
     */
    private fun track(position: Int, event: String) {
        val videoModel = videoList[position]
        val author = currentUserInfo ?: videoModel.userinfo
        SensorUtil.trackVideoStateClick(videoModel.id, videoModel.title, videoType, author.author_id, author.nickname, event)
    }

    private fun showComment(position: Int) {
        val videoModel = videoList[position]
        // A new panel for each tap, filled with the row's comment count and fetching that video's
        // comments; its own dismiss runs the same cleanup as back.
        commentView = CommentView(requireContext()).also {
            it.showCommentNum(videoModel.comments)
            it.fetchComments(videoModel.video_id)
            it.setOnDismissCallback(object : OnDismissCallback {
                override fun dismiss() {
                    onKeyBackDown()
                }
            })
            (mRootView as ViewGroup).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        (activity as? TiktokMainActivity)?.hideTabLayout()
    }

    /**
     * Back while the comment panel is open: closes it and brings the tabs back.
     */
    fun onKeyBackDown() {
        // With no panel open, this leaves the views alone and only shows the tabs again.
        VideoUtils.removeViewFormParent(commentView)
        commentView = null
        (activity as? TiktokMainActivity)?.showTabLayout()
    }
}
