/*
 * Shows a panel of a video's comments that loads page by page, decrypts each page and appends it
 * to a list adapter, and opens a nested sheet of replies for a comment. The host is expected to
 * call showCommentNum before fetchComments, because the total count decides both whether the empty
 * message is shown and when paging stops. A fetch sets isLoading, asks for the current page
 * through fetchPage, and on success merges the page into the adapter's list. The scroll listener
 * then raises currentPage and calls fetchComments again. Like taps update the item and its views
 * locally and send the change, while reply taps build a BottomSheetDialog whose drag offset
 * decides dismissal.
 */
package com.ralvaro.commentlib

import android.content.Context
import com.ralvaro.common.config.AppConfig
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.github.gzuliyujiang.oaid.DeviceID
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.ralvaro.advertisement.ad.CommentAdView
import com.ralvaro.commentlib.adapter.CommentAdapter
import com.ralvaro.commentlib.callback.OnDismissCallback
import com.ralvaro.commentlib.depository.CommentDepository
import com.ralvaro.commentlib.model.CommentDataBean
import com.ralvaro.commentlib.model.CommentItem
import com.ralvaro.commentlib.model.FooterViewState
import com.ralvaro.commentlib.utils.RecyclerViewUtil
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.Loge
import com.ralvaro.common.utils.NumberUtil
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.depository.PublicDepository
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.model.SupportState
import com.ralvaro.networklib.utils.RSAUtils

open class CommentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Total comment count from showCommentNum; zero makes fetchComments show the empty message
     * instead of requesting, and the merged list size is compared with it to detect the end.
     */
    private var commentNum = 0
    private var dismissListener: OnDismissCallback? = null
    /**
     * One-based page requested next; raised by the scroll listener and lowered again when a later
     * page fails.
     */
    private var currentPage = 1
    private var adapter: CommentAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var noComment: TextView? = null
    private var commentsNum: TextView? = null
    private var commentItemDataBean: ArrayList<CommentDataBean>? = null
    private var adLayout: CommentAdView? = null
    private var loadingLayout: LinearLayout? = null
    private var videoId = ""
    private var deviceId = ""
    /**
     * noMoreData and isLoading together gate the scroll listener: no page is requested once the
     * end is reached or while one is in flight.
     */
    private var noMoreData = false
    private var isLoading = false
    private var close: ImageView? = null
    private var parentLayout: RelativeLayout? = null
    /**
     * Last offset from onSlide, read when the reply sheet starts settling; reset before each
     * dialog is shown.
     */
    private var slideOffset = 0f
    private var touchY = 0f
    private var mRecyclerViewUtil: RecyclerViewUtil?=null

    fun setOnDismissCallback(dismissListener: OnDismissCallback?) {
        this.dismissListener = dismissListener
    }

    /**
     * The count is stored as well as displayed, so this must run before fetchComments.
     */
    fun showCommentNum(num: Int) {
        commentNum = num
        commentsNum?.text = NumberUtil.number2String(num) + "条评论"
    }

    /**
     * Hides the close button and the count header; the list itself is unaffected.
     */
    fun isVideoDetail() {
        close?.visibility = GONE
        commentsNum?.visibility = GONE
    }

    fun isNoAd() {
        adLayout?.visibility = GONE
    }

    fun fetchComments(videoId: String) {
        this.videoId = videoId
        // With no comments known nothing is requested, so a view that never had showCommentNum
        // called stays on the empty message.
        if (commentNum == 0) {
            loadingLayout?.visibility = GONE
            recyclerView?.visibility = GONE
            noComment?.visibility = VISIBLE
        } else {
            noComment?.visibility = GONE
            // Set before the request so a scroll during it cannot start a second one.
            isLoading = true
            NetworkUtil.fetchInfo(fetchPage(videoId, currentPage), object : NetworkCallback<EncodeModel> {
                override fun error(throwable: Throwable) {
                    loadingLayout?.visibility = GONE
                    isLoading = false
                    // The failed page is asked for again at the next scroll to the bottom.
                    if (currentPage > 1) currentPage--
                }

                override fun success(model: EncodeModel) {
                    loadingLayout?.visibility = GONE
                    isLoading = false
                    try {
                        if (currentPage == 1) {
                            // A first page is shown from the top; later pages keep the scroll
                            // position.
                            recyclerView?.scrollToPosition(0)
                        }
                        // The decrypted payload is wrapped as the value of a data key so Gson can
                        // map it onto CommentItem.data; the unquoted key is accepted because Gson
                        // reads leniently.
                        val decodeJson = ("{data:" + RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey) + "}")
                        val commentItem = Gson().fromJson(decodeJson, CommentItem::class.java)
                        commentItemDataBean = commentItem.data
                        // A new list is built from the old items plus this page, since ListAdapter
                        // ignores a submitList call with the same list instance it already holds.
                        val currentList: MutableList<CommentDataBean> = ArrayList()
                        adapter?.let { currentList.addAll(it.currentList) } //加载历史数据
                        commentItemDataBean?.let { currentList.addAll(it) } //加载最新数据
                        // Paging continues only when this page has at least ten items and the
                        // merged size has not reached commentNum. Example: with commentNum 25 and
                        // pages of 10, 10 and 5, the size after page 2 is 20, so paging goes on,
                        // and page 3's five items end it. With commentNum 20, page 2 already makes
                        // the size 20 and ends it.
                        if (commentItemDataBean!!.size >= 10 && commentNum != currentList.size) {
                            if (commentItemDataBean!!.size == 10) {
                                noMoreData = false
                            }
                        } else {
                            adapter?.footerViewState = FooterViewState.NO_MORE_DATA
                            noMoreData = true
                        }
                        Loge.out("decodeJson = $decodeJson")
                        adapter?.submitList(currentList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        adapter?.footerViewState = FooterViewState.NO_MORE_DATA
                        noMoreData = true
                    }
                }
            })
        }
    }

    /**
     * One page of the panel's comments: a video's comments here.
     */
    protected open fun fetchPage(id: String, page: Int) = CommentDepository.fetchComments(deviceId, id, page)

    /**
     * Wires the click callbacks, the layout manager and the paging scroll listener; called once
     * from init, after the RecyclerView has been found.
     */
    private fun initAdapter() {
        val listener: CommentAdapter.OnItemClickListener = object : CommentAdapter.OnItemClickListener {
            override fun itemLikes(position: Int, imageView: ImageView, textView: TextView) {
                // willLike is true when the comment is not yet liked, so a tap likes it. Otherwise
                // the tap unlikes it.
                val willLike = adapter?.currentList?.get(position)?.is_like==0
                val type = if (willLike) SupportState.commentSupport else SupportState.commentNoSupport
                adapter?.currentList?.get(position)?.comment_id?.let {
                    // The request is made and the local state below is changed at once, without
                    // waiting on this call.
                    PublicDepository.updateSupport(type, deviceId, it)
                }
                var support: Int? = adapter?.currentList?.get(position)?.likes
                willLike.run {
                    if (willLike) {
                        adapter?.currentList?.get(position)?.is_like = 1
                        imageView.setImageResource(R.mipmap.icon_feed_dz1)
                        support = support?.plus(1)
                    } else {
                        adapter?.currentList?.get(position)?.is_like = 0
                        imageView.setImageResource(R.mipmap.icon_dz_feed)
                        support = support?.minus(1)
                    }
                }
                textView.text = NumberUtil.number2String(support ?: 0)
                // The item's like flag and count are written back as well as the views, so the
                // model matches what is on screen.
                adapter?.currentList?.get(position)?.likes = support!!
            }

            override fun itemReply(position: Int) {
                Loge.out("replyNum = " + adapter!!.currentList[position].reply_num)
                Loge.out("position = $position")
                // Comments with no replies open nothing.
                if (adapter!!.currentList[position].reply_num==0){
                    return
                }
                showCommentDialog(position)
            }

            override fun avatarClick(position: Int) {
                //跳转个人主页
                val userInfoBean = adapter?.currentList?.get(position)?.userinfo
                // Opens the profile route with the tapped commenter's name, avatar, ids and gender
                // as string extras.
                ARouter.getInstance()
                    .build("/person/PersonalActivity")
                    .withString("nickName", userInfoBean?.nickname)
                    .withString("avatar", userInfoBean?.headpic)
                    .withString("authorId", userInfoBean?.author_id)
                    .withString("masterId", userInfoBean?.master_id)
                    .withString("gender", userInfoBean?.sex.toString())
                    .navigation()
            }
        }
        adapter = CommentAdapter(context, listener)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When the last adapter item becomes visible, more data is expected and no page is
                // on its way, the next page is fetched. If adapter is null the comparison is false.
                if (linearLayoutManager.findLastVisibleItemPosition() == adapter?.itemCount?.minus(1) && !noMoreData && !isLoading) {
                    currentPage++
                    fetchComments(videoId)
                }
            }
        })
    }

    /**
     * Builds a reply sheet for one comment: the reply view gets the comment's reply count and id,
     * and its dismiss callback closes this dialog.
     */
    private fun showCommentDialog(position: Int) {
        val commentReplyView = CommentReplyView(context)
        val bottomSheetDialog = BottomSheetDialog(context, R.style.dialog)
        bottomSheetDialog.setContentView(commentReplyView)
        // The count is given before fetchComments, the order this class's own fetch path relies
        // on.
        commentReplyView.showCommentNum(adapter!!.currentList[position].reply_num)
        commentReplyView.fetchComments(adapter!!.currentList[position].comment_id)
        commentReplyView.setOnDismissCallback(object : OnDismissCallback {
            override fun dismiss() {
                bottomSheetDialog.dismiss()
            }
        })

        // The content view's parent only exists after setContentView, so the behavior is looked up
        // afterwards.
        val mBehavior = BottomSheetBehavior.from(commentReplyView.parent as View)
        //设置peekHeight，控制dialog显示高度
        mBehavior.peekHeight = DensityUtil.getWindowHeight(context)
        //通过behavior的BottomSheetCallback回调控制Dialog显示和隐藏
        mBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            //移动状态回调

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {}
                    BottomSheetBehavior.STATE_COLLAPSED -> {}
                    // Hiding is undone by collapsing again; the dialog is closed only by the
                    // settling check below.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED //设置成隐藏还可以显示

                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {}
                    // Dismisses when the sheet starts settling after being dragged to an offset at
                    // or below -0.28; BottomSheetBehavior reports negative offsets between
                    // collapsed and hidden.
                    BottomSheetBehavior.STATE_SETTLING -> if (slideOffset <= -0.28) {
                        bottomSheetDialog.dismiss()
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {}
                    else -> {}
                }
            }

            override fun onSlide(bottomSheet: View, offSet: Float) {
                slideOffset = offSet
            }
        })

        val recyclerView = commentReplyView.findViewById<RecyclerView>(R.id.recyclerView)
        mRecyclerViewUtil?.initScrollListener(recyclerView)
        // Cleared so an offset left from an earlier dialog cannot close this one on its first
        // settle.
        slideOffset = 0f
        bottomSheetDialog.show()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_comment, this, true)
        close = findViewById(R.id.close)
        parentLayout = findViewById(R.id.parent)
        commentsNum = findViewById(R.id.commentsNum)
        adLayout = findViewById(R.id.adLayout)
        recyclerView = findViewById(R.id.recyclerView)
        noComment = findViewById(R.id.noComment)
        loadingLayout = findViewById(R.id.loadingLayout)
        // Panel height is two thirds of the window height less 28, with integer division first: a
        // 1920 window gives 1920 / 3 = 640, times 2 = 1280, minus 28 = 1252.
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getWindowHeight(context) / 3*2-28)
        parentLayout?.layoutParams = layoutParams
        // The loading view shows until the first fetch finishes; fetchComments with commentNum
        // zero hides it without a request.
        loadingLayout?.visibility = VISIBLE
        // This id is sent with every page request and every like change.
        deviceId = DeviceID.getClientIdMD5()
        close?.setOnClickListener { dismissListener?.dismiss() }
        mRecyclerViewUtil= RecyclerViewUtil()
        // initAdapter runs after the views are found, since it attaches to recyclerView.
        initAdapter()
        adLayout?.fetchAd()
    }
}
