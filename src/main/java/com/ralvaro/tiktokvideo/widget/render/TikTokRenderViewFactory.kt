package com.ralvaro.tiktokvideo.widget.render

import android.content.Context
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.render.IRenderView
import xyz.doikki.videoplayer.render.RenderViewFactory
import xyz.doikki.videoplayer.render.TextureRenderView

/**
 * Render views that fill the page: the video is cropped to it whatever scale type is asked.
 */
class TikTokRenderViewFactory : RenderViewFactory() {
    companion object {
        fun create() = TikTokRenderViewFactory()
    }

    /**
     * Each call makes a new wrapper around its own TextureRenderView.
     */
    override fun createRenderView(context: Context): IRenderView = TikTokRenderView(TextureRenderView(context))

    private class TikTokRenderView(private val view: TextureRenderView) : IRenderView by view {
        // Any scale type asked for is replaced by center crop; every other call goes straight to
        // the TextureRenderView.
        override fun setScaleType(scaleType: Int) = view.setScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
    }
}
