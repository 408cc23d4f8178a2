/*
 * Inflates a fixed layout into itself and fills it with a video post's author avatar
 * (circle-cropped by Glide), title, nickname and converted time. Tapping the avatar opens a person
 * page through ARouter, passing the author fields as string extras.
 */
package com.ralvaro.commentlib

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ralvaro.common.utils.TimerUtil

class VideoDetailLayout @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs){
    private var videoContent : TextView? = null
    private var avatarIv : ImageView? = null
    private var nickNameTv : TextView? = null
    private var dateTv : TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_detail, this, true)
        videoContent = findViewById(R.id.videoContent)
        avatarIv = findViewById(R.id.avatar)
        nickNameTv = findViewById(R.id.nickName)
        dateTv = findViewById(R.id.date)
    }

    /**
     * Needs the views found in init, because avatarIv is force-unwrapped. A null time throws at
     * the !! below, after the image load and the title and nickname are already set but before the
     * click listener is attached.
     */
    fun setVideoInfo(headPick : String?,title : String?, nickName : String?, time : Long?, authorId : String?, masterId:String?, sex:String?){
        Glide.with(getContext())
            .load(Uri.parse(headPick))
            .centerCrop()
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(avatarIv!!)
        videoContent?.text = title
        nickNameTv?.text = nickName
        dateTv?.text = TimerUtil.trans2Day(time!!)
        // The lambda captures this call's arguments, so a later setVideoInfo call replaces the
        // listener with the newer values.
        avatarIv?.setOnClickListener {
            ARouter.getInstance().build("/person/PersonalActivity")
                .withString("nickName", nickName)
                .withString("avatar", headPick)
                .withString("authorId", authorId)
                .withString("masterId", masterId)
                .withString("gender", sex)
                .navigation()
        }
    }
}
