/*
 * Shows a vertical, page-by-page video feed in which a single shared player is moved into
 * whichever page is selected. initView builds the pull-to-refresh header, the pager, the player
 * and the preload manager, then addData creates the view model, registers observers and asks for
 * the first page. Each observer result either replaces or extends mVideoList, the list handed to
 * the adapter, and a first page starts playback at position 0. Page changes call startPlay, which
 * runs the VIP, reward and interstitial checks before re-parenting the player. currentPage and
 * loadMoreData together allow one next-page request at a time.
 */
package com.ralvaro.tiktokvideo.fragment

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.github.gzuliyujiang.oaid.DeviceID
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvaro.advertisement.ad.BannerAdView
import com.ralvaro.advertisement.ad.GoogleRewardAdView
import com.ralvaro.advertisement.callback.OnBlurClickCallback
import com.ralvaro.advertisement.dialog.InterDialog
import com.ralvaro.advertisement.dialog.VipDialog
import com.ralvaro.commentlib.CommentView
import com.ralvaro.commentlib.callback.OnDismissCallback
import com.ralvaro.commentlib.utils.RecyclerViewUtil
import com.ralvaro.common.model.AdDataBean
import com.ralvaro.common.ui.BaseFragment
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.NumberUtil
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.common.utils.TimerUtil
import com.ralvaro.common.utils.VideoUtils
import com.ralvaro.common.widget.LoadingView
import com.ralvaro.common.widget.MyRefreshLayout
import com.ralvaro.networklib.depository.PublicDepository
import com.ralvaro.networklib.model.SupportState
import com.ralvaro.sensorlib.SensorUtil
import com.ralvaro.tiktokvideo.R
import com.ralvaro.tiktokvideo.adapter.TiktokAdapter
import com.ralvaro.tiktokvideo.cache.PreloadManager
import com.ralvaro.tiktokvideo.cache.ProxyVideoCacheManager
import com.ralvaro.tiktokvideo.model.VideoModel
import com.ralvaro.tiktokvideo.viewmodel.TiktokViewModel
import com.ralvaro.tiktokvideo.widget.TikTokController
import com.ralvaro.tiktokvideo.widget.VerticalViewPager
import com.ralvaro.videolib.MyVideoView
import com.scwang.smart.refresh.header.ClassicsHeader

import java.util.ArrayList
import java.util.TimeZone

import kotlinx.coroutines.launch

import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class TikTokListFragment : BaseFragment(){
    private var viewModel: TiktokViewModel? = null
    private var viewPager: VerticalViewPager? = null
    private var loadingView: LoadingView? = null
    /**
     * The same list object is handed to TiktokAdapter, and the observer only changes it in place
     * with clear and addAll. The click handlers read it by page position.
     */
    private var mVideoList: MutableList<VideoModel.DataBean> = ArrayList()
    /**
     * One player serves every page: startPlay releases it, detaches it and adds it to the selected
     * page's container.
     */
    private var mVideoView: MyVideoView? = null
    private var mPreloadManager: PreloadManager? = null
    /**
     * Holds the position whose page has the player. It starts at 0, so the pager's first
     * onPageSelected(0) returns early, and the first playback comes from the observer's
     * startPlay(0).
     */
    private var mCurPos:Int = 0
    private var mController: TikTokController? = null
    private var mRecyclerViewUtil: RecyclerViewUtil? = null
    private var mTiktokAdapter: TiktokAdapter? = null
    /**
     * Holds the last offset reported by onSlide and is read when the sheet starts settling.
     * showCommentDialog resets it so a value left from an earlier dialog cannot close a new one.
     */
    var slideOffset = 0.0f
    /**
     * Allows only one next-page request at a time. It is cleared when the request is made and set
     * again when a result, empty or not, comes back for a page above 1.
     */
    var loadMoreData = true
    /**
     * One-based page number. The observer decides from it whether to replace the list (1) or
     * append to it (above 1).
     */
    var currentPage = 1
    var deviceId = ""
    private var videoType = ""
    var appName = ""
    var channel = ""
    /**
     * Stays null until the view model delivers an interstitial model, and showInterAd falls back
     * to its defaults while it is null.
     */
    private var currentInterAdModel: AdDataBean?=null
    private var currentBannerView: BannerAdView?=null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_tiktok
    }

    /**
     * mPreloadManager is assigned before addData because the observers that addData registers lead
     * to startPlay, which dereferences it with !!.
     */
    override fun initView() {
        super.initView()
        mRecyclerViewUtil = RecyclerViewUtil()
        deviceId = DeviceID.getClientIdMD5()
        appName = AppInfoUtils.getAppName(requireContext())
        channel = AppInfoUtils.getChannel(requireContext())

        initRefresh()
        initViewPager()
        initVideoView()

        mPreloadManager = PreloadManager.getInstance(requireContext())
        addData()
    }

    private fun initRefresh() {
        mRootView?.findViewById<MyRefreshLayout>(R.id.refreshLayout)?.apply {

            setRefreshHeader(ClassicsHeader(requireContext()))
            // A pull resets paging to 1, so the observer clears the list and restarts playback at
            // position 0.
            setOnRefreshListener {
                currentPage = 1
                viewModel?.fetchTiktokVideo(
                    isFeed = false,
                    appName = appName,
                    channel = channel,
                    page = 1,
                    deviceId = deviceId,
                    tag = videoType,
                    bundle = null
                )
            }
        }
    }
    private fun initVideoView(){
        mVideoView = MyVideoView(requireContext()).also {
            // The player is registered as a lifecycle observer of the fragment so it can follow
            // the fragment's lifecycle events.
            lifecycle.addObserver(it)
            it.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
        }
        mController = TikTokController(requireContext()).also {
            mVideoView?.setVideoController(it)
        }

        mVideoView?.setOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                //监听VideoView播放状态
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    // On completion the player seeks to the start, replays and starts again, so
                    // each video loops until the page changes.
                    mVideoView?.seekTo(0L)
                    mVideoView?.replay(true)
                    mVideoView?.start()
                }
            }
        })



    }



    private fun initViewPager() {
        loadingView = mRootView?.findViewById(R.id.loadingView)
        viewPager = mRootView?.findViewById(R.id.viewPager)
        loadingView?.show()

        mTiktokAdapter = TiktokAdapter(mVideoList)
        viewPager?.apply {
            // Keeps up to four pages attached on each side of the current one. startPlay relies on
            // this because it only searches attached children for the selected position's holder.
            offscreenPageLimit = 4
            adapter = mTiktokAdapter
            overScrollMode = View.OVER_SCROLL_NEVER
             setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                private var mCurItem = 0
                private var mIsReverseScroll = false
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Pull-to-refresh is enabled only on the first page, so a downward swipe on a
                    // later page moves the pager instead.
                    if(position>0){
                        view?.findViewById<MyRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(false)
                    }else{
                        view?.findViewById<MyRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
                    }
                        if (position == mCurPos) return
                        startPlay(position)

                        //接近列表末尾时加载下一页数据
                        if (position >= (mVideoList.size - 5) && loadMoreData) {
                            lifecycleScope.launch {
                                currentPage++
                                loadMoreData = false
                                viewModel?.fetchTiktokVideo(
                                    isFeed = false,
                                    appName = appName,
                                    channel = channel,
                                    page = currentPage,
                                    deviceId = deviceId,
                                    tag = videoType,
                                    bundle = null
                                )
                            }
                        }
                     }

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                         // Records the item at the start of a drag so onPageScrolled can tell the
                         // direction of travel.
                         mCurItem = viewPager!!.currentItem
                    }
                    // Preloading is paused while the pager is dragging or settling and resumed
                    // once it is idle. Both calls are keyed by the playing position and the last
                    // known direction.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        mPreloadManager!!.resumePreload(mCurPos, mIsReverseScroll)
                    } else {
                        mPreloadManager!!.pausePreload(mCurPos, mIsReverseScroll)
                    }

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    if (position == mCurItem) {
                        //没有左右滑动
                        return
                    }
                    // The scrolled position is the upper page of the pair being shown. Example:
                    // dragging back from item 5 reports 4, and 4 < 5 marks the scroll as reverse.
                    // Dragging forward reports 5, which equals the start item, so the flag is left
                    // as it was.
                    mIsReverseScroll = position < mCurItem
                }

            })
        }
        mTiktokAdapter?.setOnItemClickListener(object : TiktokAdapter.OnItemClickListener {
            override fun avatarClick(position: Int) {
                val videoModel = mVideoList[position]
                val author = videoModel.userinfo
                SensorUtil.trackVideoStateClick(videoModel.id, videoModel.title, "推荐", author.author_id, author.nickname, SensorUtil.AVATAR_CLICK)

                // Opens the author's page with the author fields as string extras; sex is
                // converted with toString.
                ARouter.getInstance().build("/person/PersonalActivity")
                    .withString("nickName", author.nickname)
                    .withString("avatar", author.headpic)
                    .withString("authorId", author.author_id)
                    .withString("masterId", author.master_id)
                    .withString("gender", author.sex.toString())
                    .navigation()
            }

            override fun supportClick(position: Int, supportView: ImageView, textView: TextView) {
                val videoModel = mVideoList[position]
                val author = videoModel.userinfo
                SensorUtil.trackVideoStateClick(videoModel.id, videoModel.title, "推荐", author.author_id, author.nickname, "likeClick")

                // The like is applied locally as soon as the request is sent, without waiting for
                // its result. Example: likes 99 and is_like 0 send videoSupport, show
                // number2String(100) and store is_like 1 and likes 100.
                var support = mVideoList[position]?.likes ?: 0
                val stateFlag = mVideoList[position].is_like
                val videoId = mVideoList[position].video_id?:""
                //调用接口更新点赞
                val state = if (stateFlag == 0) SupportState.videoSupport else SupportState.videoNoSupport
                PublicDepository.updateSupport(state = state, deviceId = deviceId, id = videoId)
                if (stateFlag == 0) {
                    //点赞
                    supportView.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.anim_support))
                    supportView.setImageResource(R.mipmap.icon_dz1)
                    support++
                    textView.text = NumberUtil.number2String(support)
                    mVideoList[position].is_like = 1
                    mVideoList[position].likes = support
                } else {
                    //取消点赞
                    support--
                    textView.text = NumberUtil.number2String(support)
                    supportView.setImageResource(R.mipmap.icon_dz)
                    mVideoList[position].is_like = 0
                    mVideoList[position].likes = support
                }

            }

            override fun commentClick(position: Int) {
                val videoModel = mVideoList[position]
                val author = videoModel.userinfo
                SensorUtil.trackVideoStateClick(videoModel.id, videoModel.title, "推荐", author.author_id, author.nickname, "commentClick")
                showCommentDialog(position)
            }

            // Share only records a tracking event here.
            override fun zfClick(position: Int) {
                val videoModel = mVideoList[position]
                val author = videoModel.userinfo
                SensorUtil.trackVideoStateClick(videoModel.id, videoModel.title, "推荐", author.author_id, author.nickname, "shareClick")
            }

        })
    }

    /**
     * comments and video_id are read with !!, so a video missing either one throws when its
     * comment dialog is opened.
     */
    private fun showCommentDialog(position: Int) {
        val dialogView = CommentView(requireActivity())
        val bottomSheetDialog = BottomSheetDialog(requireActivity(), R.style.dialog)
        bottomSheetDialog.setContentView(dialogView)
        //显示评论数量
        dialogView.showCommentNum(mVideoList[position].comments!!)
        //通知获取评论列表
        dialogView.fetchComments(mVideoList[position].video_id!!)
        dialogView.setOnDismissCallback(object :OnDismissCallback{
            override fun dismiss() {
                bottomSheetDialog.dismiss()
            }

        })
        // After setContentView the content view's parent is the sheet container, which is where
        // the behavior is read from. Setting the peek height to the full window height makes the
        // sheet open fully expanded.
        val bottomSheet = dialogView.parent as View
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.peekHeight = DensityUtil.getWindowHeight(requireContext())
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_SETTLING -> {
                        //松手后下拉距离足够时关闭弹窗
                        if (slideOffset <= -0.28) {
                            //拖拽消失
                            bottomSheetDialog.dismiss()
                        }
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // A sheet that reaches the hidden state is put back to collapsed instead
                        // of staying hidden.
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
            }

            override fun onSlide(bottomSheet: View, offSet: Float) {
                //会一直回调这个方法
                slideOffset = offSet
            }
        })

        val recyclerView =
            dialogView?.findViewById<RecyclerView?>(R.id.recyclerView)
        // Attaches the shared scroll helper to the comment list. The helper is destroyed in
        // onDestroy.
        mRecyclerViewUtil?.initScrollListener(recyclerView)
        slideOffset = 0.0f
        bottomSheetDialog.show()
    }

    /**
     * A true result from showVipDialog stops here, before either ad check runs and before the
     * player moves. If no attached child holds the requested position, the loop ends without
     * playing anything.
     */
    private fun startPlay(position: Int) {
        if(showVipDialog(position)){
            return
        }

        showRewardAdView(position)
        showInterAd(position)
        var childCount = (viewPager?.childCount ?: 0)
        for (i in 0 until childCount) {
            val itemView = viewPager?.getChildAt(i)
            // Each pager child is expected to carry its TiktokAdapter.ViewHolder as its tag, and
            // the cast throws for any child that does not.
            val viewHolder = itemView!!.tag as TiktokAdapter.ViewHolder
            if (viewHolder.position == position) {
                mVideoView?.release()
                VideoUtils.removeViewFormParent(mVideoView)
                // mCurPos still holds the previous position at this point, so the previous page's
                // banner is hidden unless that page was position 0.
                if (mCurPos != 0){
                    currentBannerView?.hide()
                }


                val videoModel = mVideoList[position]
                // The play URL comes from the preload manager for the video's video_url rather
                // than being used directly.
                val playUrl = mPreloadManager!!.getPlayUrl(videoModel.video_url)
                mVideoView?.setUrl(playUrl)
                 mController!!.addControlComponent(viewHolder.tiktokView, true)

                viewHolder.mPlayerContainer?.addView(mVideoView)
                val adView = viewHolder.tiktokView?.findViewById<BannerAdView>(R.id.banner)

                // mCurPos is updated before the blur check, so a blurred page still counts as the
                // current one and selecting it again is ignored by onPageSelected.
                mCurPos = position

                val showBlurView = (viewHolder.blurView?.isShowBlur?:false)

                if (showBlurView) {
                    // With the blur shown, the player stays attached but is not started and no
                    // banner is fetched. currentBannerView keeps pointing at the earlier banner.
                    return
                }
                mVideoView?.start()
                adView?.fetchAd()
                currentBannerView = adView

                mVideoView?.setVideoTrackInfo(videoModel.id, videoModel.title, "推荐",videoModel.userinfo.author_id,videoModel.userinfo.nickname)
                break
            }
        }
    }

    //开启第三方广告时，非VIP用户弹出VIP弹窗
    private fun showVipDialog(position:Int):Boolean{
        // isShowThirdAd returns false, so this check returns false immediately and startPlay
        // continues on every call.
        if(!isShowThirdAd()){
            return false
        }

        try {
            // For a blurred page, registers a callback that calls startPlay again for the same
            // position when the blur is dismissed. Any exception from the lookup or the cast is
            // caught and printed.
            val itemView = viewPager?.getChildAt(position)
            val viewHolder = itemView!!.tag as TiktokAdapter.ViewHolder
            val showBlurView = (viewHolder.blurView?.isShowBlur?:false)
            if(showBlurView){
                viewHolder.blurView?.setOnBlurClickCallback(object : OnBlurClickCallback {
                    override fun dismiss() {
                        startPlay(position)
                    }
                })
            }
        }catch (ex:java.lang.Exception){
            ex.printStackTrace()
        }



        // Without a stored isVip flag, the VIP dialog is added and true is returned, which stops
        // startPlay for this page.
        if( !SpUtil(context).getBooleanValue("isVip",false)){
            val vipDialog = VipDialog()
            requireActivity().supportFragmentManager.beginTransaction()
                .apply {
                    add(vipDialog,"VipDialog")
                }.commitAllowingStateLoss()

            return true
        }
        return false
    }

    private fun addData() {
        val factory = ViewModelProvider.NewInstanceFactory()
        // The view model is created with NewInstanceFactory and scoped to this fragment. It is
        // stored in the field only after its observers are registered, and the fetches are made
        // last so their results reach those observers.
        val viewModel = ViewModelProvider(this, factory).get(TiktokViewModel::class.java)

        // A null or empty result hides the loading view and leaves the list as it is: the first
        // page is asked for again by a pull, a later one by the next page change near the end.
        viewModel.videoListLiveData?.observe(this) {
            loadingView?.hide()

            if (it.isNullOrEmpty()) {
                view?.findViewById<MyRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                if (currentPage > 1) {
                    currentPage--
                    loadMoreData = true
                } else if (mVideoList.isNotEmpty()) {
                    // A failed pull keeps the pages shown, ten to a page.
                    currentPage = (mVideoList.size + 9) / 10
                }
                  return@observe
            }

            if (currentPage > 1) {
                // A non-empty later page allows the next load-more request again.
                loadMoreData = true
            }
            if(currentPage == 1){
                view?.findViewById<MyRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                mVideoList.clear()
            }
            mVideoList.addAll(it)
            mTiktokAdapter?.notifyDataSetChanged()

            if (currentPage == 1) {
                // Posting waits until the pager has laid out children for the new data before
                // startPlay searches them. Calling startPlay directly also avoids the
                // same-position check in onPageSelected.
                viewPager?.post {
                    startPlay(0)
                }
            }

        }

        viewModel.interAdModel.observe(this){
            currentInterAdModel = it
        }

        this.viewModel = viewModel
        //获取插屏广告
        viewModel.fetchTiktokInterAd(deviceId = deviceId, channel = AppInfoUtils.getChannel(requireContext()), appName = AppInfoUtils.getAppName(requireContext()), adPosition = "3")
        //获取视频列表
        viewModel.fetchTiktokVideo(isFeed = false, appName = appName, channel = channel, page = currentPage, deviceId = deviceId, tag = videoType, bundle = null)
    }

    //第一次插播激励广告
    private fun showRewardAdView(position:Int){
        // Selecting position 3 creates a reward ad view; other positions do nothing here.
        if(position == 3){
            GoogleRewardAdView(requireActivity())
        }
    }

    //显示插屏广告
    private fun showInterAd(position: Int){
        val showNumber = currentInterAdModel?.show_num?:2
        // show_num counts from 1, so the default of 2 shows the interstitial when position 1 is
        // selected.
        if((showNumber-1) != position) return
        //同一天内只弹出一次插屏广告
        if(activity?.isFinishing == true) {
            return
        }
        // The stored lastLoginTime holds the last interstitial time, which allows at most one
        // interstitial per calendar day in the default time zone. The new time is stored before
        // the dialog is added.
        val lastShowInterTime = SpUtil(context).getLongValue("lastLoginTime")
        val current = System.currentTimeMillis()
        if (TimerUtil.isSameDay(lastShowInterTime, current, TimeZone.getDefault())) {
            return
        }
        SpUtil(requireContext()).setLongValue("lastLoginTime", System.currentTimeMillis())
        isShowThirdAd()
        //插播广告弹窗
        InterDialog().also {
            val bundle = Bundle()
            bundle.putString("bigIcon", currentInterAdModel?.big_icon)
            bundle.putString("appName", currentInterAdModel?.title)
            bundle.putString("appLogoUrl", currentInterAdModel?.icon)
            bundle.putString("adContent", currentInterAdModel?.desc)
            bundle.putString("adLink", currentInterAdModel?.url)
            bundle.putString("adOpenType", currentInterAdModel?.target_type)
            bundle.putString("adId",currentInterAdModel?.adid)
            bundle.putString("appId", currentInterAdModel?.app_id)
            // local_icon is put in the bundle only when a model exists, whereas the string fields
            // are put in as null when it does not.
            currentInterAdModel?.let { model ->
                bundle.putInt("localIcon", model.local_icon)
            }
            it.arguments = bundle
        }.run {
            // commitAllowingStateLoss lets the dialog be added even after the activity's state has
            // been saved, where a plain commit would throw.
            this@TikTokListFragment.requireActivity().supportFragmentManager.beginTransaction()
                .apply {
                    add(this@run, "InterFragment")
                }.commitAllowingStateLoss()
        }


    }


    override fun onDestroy() {
        super.onDestroy()
        // Destroys the comment scroll helper, cancels all preload tasks and clears the proxy video
        // cache whenever the fragment is destroyed.
        mRecyclerViewUtil?.apply {
            destroy()
            mRecyclerViewUtil = null
        }
        mPreloadManager?.removeAllPreloadTask()
        ProxyVideoCacheManager.clearAllCache(requireContext())
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    /**
     * Returns false, which makes showVipDialog return before the blur and VIP checks.
     */
    private fun isShowThirdAd(): Boolean{
        return false
    }
}
