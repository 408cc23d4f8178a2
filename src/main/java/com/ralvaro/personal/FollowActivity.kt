/*
 * Shows a paged list of follows or fans, with pull-to-refresh and load-more. initView wires the
 * views and a FollowViewModel, observes its followData, and asks for page 1. The refresh and
 * load-more listeners set isRefresh and currentPage before each fetchFollow call. The observer
 * reads those fields to decide whether a result replaces or extends the adapter's list. Row clicks
 * open a profile screen or change following through PersonDepository; unfollowing is confirmed in
 * a dialog, and the row's is_follow is changed in place.
 */
package com.ralvaro.personal

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.github.gzuliyujiang.oaid.DeviceID
import com.ralvaro.common.ui.BaseActivity
import com.ralvaro.common.widget.LoadingView
import com.ralvaro.personal.adapter.FollowAdapter
import com.ralvaro.personal.depository.PersonDepository
import com.ralvaro.personal.model.FollowDataBean
import com.ralvaro.personal.viewmodel.FollowViewModel
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class FollowActivity : BaseActivity() {
    private var loadingLayout: LoadingView? = null
    private var noDataLayout: LinearLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: FollowAdapter? = null
    private var viewModel: FollowViewModel? = null
    /**
     * Set by the refresh listener and cleared by the observer, so the next result replaces the
     * list instead of being appended to it.
     */
    private var isRefresh = false
    private var isLoadMore = false
    private var deviceId = ""
    private var masterId = ""
    /**
     * One-based page number sent with each fetch; it is reset to 1 on refresh and incremented
     * before each load-more.
     */
    private var currentPage = 1

    private var event: String = ""

    private var toolbar: Toolbar? = null
    private var toolbarTitle: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_followed
    }

    override fun initView() {
        super.initView()
        setCommonUI(true)
        // The "event" extra is passed to every fetch and picks the toolbar title, with "fans"
        // giving the fans title.
        event = intent?.getStringExtra("event") ?: ""
        loadingLayout = findViewById(R.id.loadingLayout)
        noDataLayout = findViewById(R.id.noDataLayout)
        refreshLayout = findViewById(R.id.refreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.title)
        viewModel = ViewModelProvider(
            this, ViewModelProvider.NewInstanceFactory()
        )[FollowViewModel::class.java]
        // A null result of a refresh keeps the list; otherwise on page 1 it shows the empty view,
        // and on a later page it stops load-more.
        // Any non-null result hides the empty view. The loading view is hidden in every case.
        viewModel?.followData?.observe(this) {
            loadingLayout?.hide()
            it?.let {
                noDataLayout?.visibility = View.GONE
                // A page shorter than ten rows is taken as the last, so load-more is turned off. A
                // page of exactly ten leaves it on, and the next fetch may then return null.
                if (it.size < 10) {
                    refreshLayout?.setNoMoreData(true)
                }
                // 刷新
                if (isRefresh) {
                    refreshLayout?.finishRefresh()
                    adapter?.submitList(it)
                    isRefresh = false
                } else {
                    refreshLayout?.finishLoadMore()
                    // Load-more builds a new list from the shown rows plus the new ones instead of
                    // changing currentList. The first load also takes this path, appending to an
                    // empty list.
                    val data: ArrayList<FollowDataBean> = ArrayList()
                    adapter?.currentList?.let { currentList -> data.addAll(currentList) }
                    data.addAll(it)
                    adapter?.submitList(data)
                }
            }
            if (it == null && isRefresh) {
                // A failed refresh keeps the rows shown, and the page they reach, ten to a page.
                refreshLayout?.finishRefresh(false)
                isRefresh = false
                // For example, 25 rows gives (25+9)/10 = 3, so the next load-more asks for page 4.
                // With no rows it gives 0, and the next load-more asks for page 1.
                currentPage = ((adapter?.currentList?.size ?: 0) + 9) / 10
            }
            else if (it == null && currentPage == 1) {
                // Reached only when the request was not a refresh, so this is the first load
                // returning nothing.
                noDataLayout?.visibility = View.VISIBLE
            }
            else if (it == null) {
                // A null later page turns off load-more; currentPage keeps the number of the page
                // that returned nothing.
                refreshLayout?.setNoMoreData(true)
            }
        }

        // This id is sent with every list fetch and every follow or unfollow update.
        deviceId = DeviceID.getClientIdMD5()
        masterId = intent.getStringExtra("masterId") ?: ""
        initToolbar()
        initRecycler()
        loadingLayout?.show()
        viewModel?.fetchFollow(event, deviceId, masterId, currentPage)
    }

    private fun initRecycler() {
        refreshLayout?.setRefreshHeader(ClassicsHeader(this))
        refreshLayout?.setRefreshFooter(ClassicsFooter(this))
        refreshLayout?.setOnRefreshListener {
            isRefresh = true
            currentPage = 1
            viewModel?.fetchFollow(event, deviceId, masterId, currentPage)
        }
        refreshLayout?.setOnLoadMoreListener {
            isLoadMore = true
            // The page is advanced before the fetch, so the observer's branches see the number of
            // the page just requested.
            currentPage++
            viewModel?.fetchFollow(event, deviceId, masterId, currentPage)
        }
        adapter = FollowAdapter(this, object : FollowAdapter.OnItemClickListener {
            override fun avatarClick(position: Int) {
                adapter?.let {
                    // Passes the tapped row's profile fields as extras; position indexes the
                    // adapter's current list.
                    val cIntent = Intent(applicationContext, PersonMainActivity::class.java)
                    cIntent.putExtra("avatar", it.currentList[position].headpic)
                    cIntent.putExtra("gender", it.currentList[position].sex.toString())
                    cIntent.putExtra("nickName", it.currentList[position].nickname)
                    cIntent.putExtra("authorId", it.currentList[position].author_id)
                    cIntent.putExtra("masterId", it.currentList[position].master_id)
                    startActivity(cIntent)
                }
            }

            override fun followClick(position: Int, checkBox: CheckBox) {
                // A followed row (is_follow 1) stays checked and asks for confirmation before
                // unfollowing. Any other value follows at once and marks the row followed locally.
                if (adapter?.currentList?.get(position)?.is_follow == 1) {
                    checkBox.isChecked = true
                    showAlertDialog(checkBox, position)
                } else {
                    adapter?.currentList?.get(position)?.master_id?.let {
                        PersonDepository.updateFollow(true, deviceId, it)
                    }
                    //点击状态是未关注时
                    adapter?.currentList?.get(position)?.is_follow = 1
                }
            }
        })
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        val animator = recyclerView?.itemAnimator
        // Turning off change animations stops rows from cross-fading when their follow state is
        // rebound.
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
    }

    private fun initToolbar() {
        toolbar?.title = ""
        toolbarTitle?.text =
            if (event == "fans") "粉丝" else "关注"
        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the action bar is non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun showAlertDialog(checkBox: CheckBox, position: Int) {
        // Kept checked until the user confirms, so cancelling or dismissing leaves the row shown
        // as followed.
        checkBox.isChecked = true
        val dialog =
            AlertDialog.Builder(this)
                .setMessage("是否取消关注该用户？")
                .setPositiveButton(
                    "确认"
                ) { dialog, which ->
                    adapter?.currentList?.get(position)?.master_id?.let {
                        // Confirming sends the unfollow, then updates the checkbox and the row's
                        // is_follow in place, so the list matches without a refetch.
                        PersonDepository.updateFollow(false, deviceId, it)
                    }
                    checkBox.isChecked = false
                    checkBox.text = "关注"
                    adapter?.currentList?.get(position)?.is_follow = 0
                    dialog.dismiss()
                }
                .setNegativeButton(
                    "取消"
                ) { dialog, which ->
                    dialog.dismiss()
                }.create()
        dialog.show()
        // Button colours are set after show(), since the dialog's buttons are only available once
        // it is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(resources.getColor(R.color.pink))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(resources.getColor(R.color.black3))
    }

    private fun setCommonUI(isDark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            // Starts from the current flags so other system UI bits survive. isDark true sets the
            // light-status-bar flag, which draws dark status-bar icons; false clears it.
            var ui: Int = decor.systemUiVisibility
            ui = if (isDark) {
                ui or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                ui and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            // Writes the flags back only when they changed, skipping a needless update of the
            // decor view.
            if (decor.systemUiVisibility != ui) {
                decor.systemUiVisibility = ui
            }
        }
    }

    private fun openAndroidLStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
