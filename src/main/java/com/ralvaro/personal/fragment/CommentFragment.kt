/*
 * Shows a paged list of the comments posted by the user whose masterId arrives in the fragment
 * arguments, and opens CommentActivity for the video behind a tapped comment. initView binds the
 * views, reads the arguments, subscribes to the view model's personalComments LiveData and wires
 * load-more. initData builds the adapter and requests page 1. Each page the view model emits is
 * appended to the adapter's current list, while currentPage tracks the page last asked for.
 * Pull-to-refresh is turned off, so the list grows only through load-more.
 */
package com.ralvaro.personal.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.common.ui.BaseFragment
import com.ralvaro.personal.CommentActivity
import com.ralvaro.personal.R
import com.ralvaro.personal.adapter.PersonCommentAdapter
import com.ralvaro.personal.model.PersonCommentDataBean
import com.ralvaro.personal.viewmodel.PersonalCommentViewModel
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

class CommentFragment:BaseFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_comment_layout
    }

    private var refreshLayout: RefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var loadingLayout: LinearLayout? = null
    private var noDataLayout: LinearLayout? = null
    private var nickname:String = ""
    private var headpic:String = ""
    private var authorId:String = ""
    private var masterId:String = ""
    private var gender:String = ""
    /**
     * Starts at 1 and is raised before each load-more request; a failed later page lowers it
     * again, so the next load-more asks for the same page.
     */
    private var currentPage:Int = 1
    private var viewModel: PersonalCommentViewModel? = null
    override fun initView() {
        super.initView()
        refreshLayout = mRootView?.findViewById(R.id.refreshLayout)
        recyclerView = mRootView?.findViewById(R.id.recyclerView)
        loadingLayout = mRootView?.findViewById(R.id.loadingLayout)
        noDataLayout = mRootView?.findViewById(R.id.noDataLayout)
        nickname = arguments?.getString("nickName") ?: ""
        headpic = arguments?.getString("avatar") ?: ""
        authorId = arguments?.getString("authorId") ?: ""
        masterId = arguments?.getString("masterId") ?: ""
        gender = arguments?.getString("gender") ?: ""
        viewModel = ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(PersonalCommentViewModel::class.java)
        // Every emission hides the loading view; a non-null value is one page of results, and null
        // marks a failed request.
        viewModel?.personalComments?.observe(this) { comments ->
            loadingLayout?.visibility = View.GONE
            if (comments != null) {
                // Only an empty first page counts as "no data". An empty later page falls through,
                // appends nothing and, since 0 < 10, stops further load-more.
                if (comments.isEmpty() && currentPage == 1) {
                    loadingLayout?.visibility = View.GONE
                    noDataLayout?.visibility = View.VISIBLE
                    return@observe
                }
                refreshLayout?.finishLoadMore()
                // A page shorter than 10 items is taken as the last one: 7 items turns load-more
                // off, while 10 leaves it on.
                if (comments.size < 10) {
                    refreshLayout?.setNoMoreData(true)
                } else {
                    refreshLayout?.setNoMoreData(false)
                }
                // A fresh list of the old items plus the new page is submitted, because
                // ListAdapter ignores a resubmitted list instance that it already holds.
                val arrayList = ArrayList<PersonCommentDataBean>()
                arrayList.addAll(adapter?.currentList ?: emptyList())
                arrayList.addAll(comments)
                adapter?.submitList(arrayList)
            } else if (currentPage == 1) {
                // A null first page shows the no-data view.
                noDataLayout?.visibility = View.VISIBLE
            } else {
                // A failed later page ends its load-more and is asked for again by the next one.
                refreshLayout?.finishLoadMore(false)
                currentPage--
            }
        }
        loadingLayout?.visibility = View.VISIBLE
        refreshLayout?.setRefreshHeader(ClassicsHeader(requireContext()))
        refreshLayout?.setRefreshFooter(ClassicsFooter(requireContext()))
        // Only the footer's load-more is used; the header is set but pulling down does nothing.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setOnLoadMoreListener {
            currentPage++
            viewModel?.fetchPersonalComment(masterId,currentPage)
        }
    }
    private var adapter: PersonCommentAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    override fun initData() {
        super.initData()
        // The profile owner's avatar and nickname from the arguments are handed to the adapter
        // together with the click callback.
        adapter = PersonCommentAdapter(headpic,nickname ,requireContext(), object : PersonCommentAdapter.OnItemClickListener {
            override fun videoClick(position: Int) {
                val intent = Intent(requireActivity(), CommentActivity::class.java)
                // Extras are read from the tapped item in the adapter's current list; gender
                // travels under the key "sex".
                intent.putExtra("videoId", adapter?.currentList?.get(position)?.videoinfo?.video_id)
                intent.putExtra("videoUrl", adapter?.currentList?.get(position)?.videoinfo?.video_url)
                intent.putExtra("nickName", nickname)
                intent.putExtra("avatar", headpic)
                intent.putExtra("sex", gender)
                intent.putExtra("authorId", authorId)
                intent.putExtra("masterId", masterId)
                intent.putExtra("videoTitle", adapter?.currentList?.get(position)?.videoinfo?.title)
                // The server's timestamp is in seconds; "time" is read as milliseconds.
                intent.putExtra("time", (adapter?.currentList?.get(position)?.timestamp ?: 0) * 1000)
                startActivity(intent)
            }
        })
        layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        // Asks for the first page. This needs viewModel and recyclerView, which initView sets, so
        // initView has to run first; later pages come only from the load-more listener.
        viewModel?.fetchPersonalComment(masterId,currentPage)
    }

    override fun isLazyLoad(): Boolean {
        return true
    }
}
