/*
 * Shows a vertical list of videos fetched page by page from TiktokViewModel and plays them with a
 * single shared MyVideoView that is moved into whichever item is playing. initView sets up the
 * list, the refresh layout and the player, and picks a mode from the "bundle" argument: with no
 * bundle it is a pull-to-refresh feed, and with one it lists a single user's videos built from the
 * bundle. initData observes the view model's list LiveData and requests page 1. Each answer is
 * merged into videoList and the adapter, and on page 1 playback starts at item 0. mCurPos and
 * mLastPos track the playing item across release, pause and resume.
 */
package com.ralvaro.tiktokvideo.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.github.gzuliyujiang.oaid.DeviceID
import com.ralvaro.advertisement.callback.OnBlurClickCallback
import com.ralvaro.common.ui.BaseFragment
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.Loge
import com.ralvaro.common.utils.VideoUtils
import com.ralvaro.tiktokvideo.R
import com.ralvaro.tiktokvideo.adapter.VideoRecyclerViewAdapter
import com.ralvaro.tiktokvideo.cache.PreloadManager
import com.ralvaro.tiktokvideo.model.VideoModel
import com.ralvaro.tiktokvideo.viewmodel.TiktokViewModel
import com.ralvaro.tiktokvideo.widget.ShimmerView
import com.ralvaro.videolib.MyVideoView
import com.ralvaro.videolib.controller.CompleteView
import com.ralvaro.videolib.controller.VideoBottomController
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

open class RecycleViewFragment : BaseFragment() {

    /**
     * Kept in step with the adapter's data, so startPlay can index it by adapter position.
     */
    var videoList = ArrayList<VideoModel.DataBean>()
    var adapter: VideoRecyclerViewAdapter? = null
    var mVideoView: MyVideoView? = null
    var mController: StandardVideoController? = null
    var errorView: ErrorView? = null
    var viewModel: TiktokViewModel? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var recyclerView: RecyclerView? = null
    /**
     * 1-based page number: raised by load-more, reset to 1 by refresh, and lowered again when a
     * load-more returns nothing.
     */
    private var currentPage = 1
    /**
     * isRefresh and isLoadMore tell the observer which pull an answer belongs to, so it can end
     * that pull and, for a refresh, replace the list.
     */
    private var isRefresh = false
    private var isLoadMore = false
    var deviceId: String = ""
    var videoType: String = ""
    private var holder: VideoRecyclerViewAdapter.VideoHolder? = null
    private var noDataLayout: LinearLayout? = null
    private var shimmerView: ShimmerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var appName = ""
    private var channel = ""
    /**
     * Null means feed mode; when set, it holds the user whose videos are listed and is passed to
     * every fetch.
     */
    var bundle: Bundle? = null
    var currentUserInfo: VideoModel.DataBean.UserBean? = null

    /**
     * -1 means no item is playing; startPlay returns early when asked for the item already
     * playing.
     */
    var mCurPos = -1
    /**
     * Starts at -1, so resume does nothing until the IDLE handler has recorded a played position.
     */
    var mLastPos = mCurPos

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycle
    }

    private var mCompleteView:CompleteView? = null

    override fun initView() {
        super.initView()
        // A missing "videoType" argument becomes "", and that value is still sent with every
        // fetch.
        videoType = arguments?.getString("videoType") ?: ""
        deviceId = DeviceID.getClientIdMD5()
        recyclerView = mRootView?.findViewById(R.id.recyclerView)
        noDataLayout = mRootView?.findViewById(R.id.noDataLayout)
        refreshLayout = mRootView?.findViewById(R.id.refreshLayout)
        shimmerView = mRootView?.findViewById(R.id.loadingView)
        refreshLayout?.setRefreshFooter(ClassicsFooter(requireContext()))
        appName = AppInfoUtils.getAppName(requireContext())
        channel = AppInfoUtils.getChannel(requireContext())
        // The listener is registered before bundle is read below, but the lambda reads bundle only
        // when it runs, so it sees the value set there.
        refreshLayout?.setOnLoadMoreListener {
            currentPage += 1
            isLoadMore = true
            viewModel?.fetchTiktokVideo(true, appName, channel, currentPage,
                    deviceId, videoType, bundle)
        }
        bundle = arguments?.getBundle("bundle")
        // Feed mode: pull-to-refresh reloads page 1, and both the list and the loading view are
        // pushed down 80dp.
        if (bundle == null) {
            refreshLayout?.setRefreshHeader(ClassicsHeader(requireContext()))
            refreshLayout?.setOnRefreshListener {
                currentPage = 1
                isRefresh = true
                viewModel?.fetchTiktokVideo(true, appName, channel, currentPage,
                        deviceId, videoType, bundle)
            }
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, DensityUtil.dip2px(requireContext(), 80f), 0, 0)
            refreshLayout?.layoutParams = layoutParams
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, DensityUtil.dip2px(requireContext(), 80f), 0, 0)
            shimmerView?.layoutParams = params
        } else {
            // User mode: refresh is off, and the user shown on every item is rebuilt from the
            // bundle's strings and handed to the adapter.
            refreshLayout?.setEnableRefresh(false)
            currentUserInfo = VideoModel.DataBean.UserBean()
            currentUserInfo?.master_id = bundle?.getString("masterId")
            currentUserInfo?.author_id = bundle?.getString("authorId")
            currentUserInfo?.headpic = bundle?.getString("avatar")
            currentUserInfo?.nickname = bundle?.getString("nickName")
            currentUserInfo?.sex = bundle?.getString("gender")
        }
        // The shimmer is hidden by the observer on any answer, empty or not.
        shimmerView?.startShimmer()
        initVideoView()
        linearLayoutManager = LinearLayoutManager(requireContext())
        adapter = VideoRecyclerViewAdapter(requireContext())
        if (currentUserInfo != null) {
            adapter?.setUserInfo(currentUserInfo!!)
        }
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter
        // When the item holding the player scrolls out of the window, the player is released. The
        // player is looked for at child index 2 because the PREPARED handler inserts it at that
        // index.
        recyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}
            override fun onChildViewDetachedFromWindow(view: View) {
                val playerContainer: RelativeLayout = view.findViewById(R.id.layoutContainer)
                val v = playerContainer.getChildAt(2)
                if (v != null && v == mVideoView) {
                    releaseVideo()
                }
            }
        })
        // startPlay uses this with !!, so startPlay must not run before initView.
        mPreloadManager = PreloadManager.getInstance(requireContext())
        val animator = recyclerView?.itemAnimator
        if (animator is SimpleItemAnimator) {
            // Turning off change animations means items updated through the adapter are not
            // animated.
            animator.supportsChangeAnimations = false
        }
    }

    override fun initData() {
        super.initData()
        Loge.out("initData")
        // The view model is scoped to this fragment and made with the no-argument factory.
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[TiktokViewModel::class.java]
                ?.also {
                    it.videoListLiveData.observe(this@RecycleViewFragment) { videoList ->
                        shimmerView?.hideShimmer()
                        if (!videoList.isNullOrEmpty()) {
                            noDataLayout?.visibility = View.GONE
                            refreshLayout?.visibility = View.VISIBLE
                            var needClear = false
                            // A refresh replaces the list: the current player is released, the old
                            // items are dropped and needClear tells the adapter to replace rather
                            // than append.
                            if (isRefresh) {
                                needClear = true
                                releaseVideo()
                                refreshLayout?.finishRefresh()
                                isRefresh = false
                                this.videoList.clear()
                            }
                            if (isLoadMore) {
                                refreshLayout?.finishLoadMore()
                                isLoadMore = false
                            }
                            // A page of fewer than 10 items is taken as the last one; for example,
                            // 7 items turn on the footer's no-more-data state.
                            if (videoList.size < 10) {
                                refreshLayout?.setNoMoreData(true)
                            }
                            this.videoList.addAll(videoList)
                            Loge.out("size = " + videoList.size)
                            // needClear is true only for a refresh, matching the clear of
                            // videoList above.
                            adapter?.addData(videoList, needClear)
                            // Only the first page starts playback. It is posted so the new item
                            // views are laid out before startPlay looks them up with
                            // findViewByPosition.
                            if (currentPage == 1) {
                                recyclerView?.post { startPlay(0) }
                            }
                        } else {
                            // An empty or failed answer ends the pull that asked for it.
                            if (isRefresh) {
                                refreshLayout?.finishRefresh(false)
                                isRefresh = false
                            }
                            // On page 1, an empty answer swaps the list for the no-data layout.
                            if (currentPage == 1) {
                                noDataLayout?.setVisibility(View.VISIBLE)
                                refreshLayout?.setVisibility(View.INVISIBLE)
                                refreshLayout?.setNoMoreData(true)
                            }
                            // It ends a load-more too, which asks for the same page again next
                            // time.
                            if (isLoadMore) {
                                refreshLayout?.finishLoadMore(false)
                                isLoadMore = false
                                currentPage -= 1
                            }
                        }
                    }
                    it.fetchTiktokVideo(true, appName, channel, currentPage,
                            deviceId, videoType, bundle)
                }
    }

    private fun initVideoView() {
        mVideoView = MyVideoView(requireContext()).apply {
            setOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
                /**
                 * 监听VideoView播放状态
                 */
                override fun onPlayStateChanged(playState: Int) {
                    when (playState) {
                        VideoView.STATE_IDLE -> {
                            Loge.out("playState = VideoView.STATE_IDLE")
                            VideoUtils.removeViewFormParent(mVideoView)
                            // Saves the position that was playing so resume can restart it, then
                            // marks nothing as playing.
                            mLastPos = mCurPos
                            mCurPos = -1
                        }

                        VideoView.STATE_PREPARED -> {
                            // Once the player is prepared, it is moved into the current holder's
                            // layoutContainer at index 2, the index the detach listener in
                            // initView checks.
                            VideoUtils.removeViewFormParent(mVideoView)
                            val params = RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            ).apply {
                                addRule(RelativeLayout.CENTER_IN_PARENT)
                            }
                            // childCount is read only for the log line below.
                            val childCount = holder?.container?.childCount ?: 0
                            Loge.out("childCount = $childCount")
                            holder?.layoutContainer?.addView(mVideoView, 2, params)
                        }

                        else -> {}
                    }
                }
            })
        }
        // The controller gets error, completion, bottom-bar and gesture components; orientation
        // changes are turned off.
        mController = StandardVideoController(requireContext())
        errorView = ErrorView(requireContext()).also {
            mController?.addControlComponent(it)
        }
        mCompleteView = CompleteView(requireContext()).also {
            mController?.addControlComponent(it)
        }
        mController?.addControlComponent(VideoBottomController(requireContext()))
        mController?.addControlComponent(GestureView(requireContext()))
        mController?.setEnableOrientation(false)
        mVideoView?.setVideoController(mController)
    }

    fun startPlay(position: Int) {
        // Asking again for the playing item does nothing; any other playing item is released
        // first.
        if (mCurPos == position) return
        if (mCurPos != -1) {
            releaseVideo()
        }
        val videoBean = videoList[position]
        // The item's video_url goes through the preload manager before it is set on the player.
        val playUrl = mPreloadManager!!.getPlayUrl(videoBean.video_url)
        mVideoView?.setUrl(playUrl)
        // If the item view is not laid out, the URL is set but nothing starts, and mCurPos keeps
        // its value.
        val itemView = linearLayoutManager?.findViewByPosition(position)
        if (itemView != null) {
            // The adapter's holder is read from the item view's tag.
            holder = itemView.tag as VideoRecyclerViewAdapter.VideoHolder
            mController!!.addControlComponent(holder?.mPrepareView, true)
            VideoUtils.removeViewFormParent(mVideoView)
            getVideoViewManager()!!.add(mVideoView, "list")
            // While the blur overlay is shown, the method returns before starting playback or
            // setting track info. Dismissing the overlay calls startPlay again for the same
            // position, and since mCurPos was not set, that call does the full work.
            var isShowBlur = holder?.blurView?.isShowBlur == true
            if (isShowBlur) {
                // Start playing once the blur overlay is dismissed
                holder?.blurView
                        ?.setOnBlurClickCallback(object : OnBlurClickCallback {
                            override fun dismiss() {
                                startPlay(position)
                            }
                        })
                return
            }
            mVideoView?.start()
            mCurPos = position
        }
        // Feed items carry their own author, while in user mode every item uses the author from
        // the bundle.
        if (bundle == null) {
            mVideoView?.setVideoTrackInfo(videoBean.id, videoBean.title, videoType,
                    videoBean.userinfo.author_id, videoBean.userinfo.nickname)
        } else {
            mVideoView?.setVideoTrackInfo(videoBean.id, videoBean.title, videoType,
                    currentUserInfo?.author_id, currentUserInfo?.nickname)
        }
    }

    private fun releaseVideo() {
        // Resetting mCurPos lets a later startPlay of the same position go through.
        mVideoView?.release()
        mCurPos = -1
    }
    //预加载管理器
    private var mPreloadManager: PreloadManager? = null

    override fun onDestroy() {
        super.onDestroy()
        //清除所有预加载
        mPreloadManager?.removeAllPreloadTask()
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen releases the player rather than pausing it, so returning restarts the
        // video.
        pause()
    }

    override fun onResume() {
        super.onResume()
        resume()
    }

    fun pause() {
        releaseVideo()
    }

    fun resume() {
        // -1 means nothing has played yet, so there is nothing to restart.
        if(mLastPos == -1) return
        startPlay(mLastPos)
    }


}
