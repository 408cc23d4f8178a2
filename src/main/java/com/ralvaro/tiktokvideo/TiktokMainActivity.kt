/*
 * Hosts a five-page swipeable video feed with a custom tab strip, a personal-page button, an
 * app-update check and back-key handling. initView builds one TikTokListFragment and four
 * SeamlessPlayFragment pages, each given a "videoType" argument equal to its tab title. It binds
 * them through FragmentAdapter to the pager and restyles the tab text on every selection,
 * recording the chosen position in currentIndex. initData observes UpdateViewModel and shows
 * UpdateFragment when the server reports a higher version than the installed one. hideTabLayout
 * and showTabLayout toggle isCommentShow, which onBackPressed reads to send the back key to the
 * current page before falling back to a double-press exit.
 */
package com.ralvaro.tiktokvideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.github.gzuliyujiang.oaid.DeviceID
import com.google.android.material.tabs.TabLayout
import com.ralvaro.common.ScreenUtils
import com.ralvaro.common.adapter.FragmentAdapter
import com.ralvaro.common.ui.BaseActivity
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.common.utils.Loge
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.common.utils.ToastUtils
import com.ralvaro.networklib.utils.InstallUtil
import com.ralvaro.sensorlib.SensorUtil
import com.ralvaro.tiktokvideo.fragment.SeamlessPlayFragment
import com.ralvaro.tiktokvideo.fragment.TikTokListFragment
import com.ralvaro.tiktokvideo.viewmodel.UpdateViewModel
import com.ralvaro.tiktokvideo.widget.MinSpacingTabLayout
import com.ralvaro.tiktokvideo.widget.MyViewPager
import com.ralvaro.updatelib.UpdateFragment

class TiktokMainActivity : BaseActivity() {

    private var fragments = ArrayList<Fragment>()
    /**
     * The order here must match the order in which initView adds fragments, because the adapter,
     * the custom tab views and the tracking names all look up by position.
     */
    private val title = arrayOf(
        "推荐",
        "颜值",
        "搞笑",
        "新奇",
        "影视"
    )

    private var viewPager: MyViewPager? = null
    private var tabLayout: MinSpacingTabLayout? = null
    private var homeFragment: TikTokListFragment? = null
    private var yzFragment: SeamlessPlayFragment? = null
    private var gxFragment: SeamlessPlayFragment? = null
    private var xqFragment: SeamlessPlayFragment? = null
    private var ysFragment: SeamlessPlayFragment? = null
    private var fragmentAdapter: FragmentAdapter? = null

    private var personal: ImageView? = null

    /**
     * hideTabLayout sets this to true and showTabLayout sets it to false; while it is true, the
     * back key closes the page's comment panel instead of leaving.
     */
    private var isCommentShow = false

    override fun getLayoutId(): Int {
        return R.layout.activity_tiktok_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun initView() {
        super.initView()
        ScreenUtils.get().setCommonUI(true, this)
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)
        personal = findViewById(R.id.personal)

        val bundleYz = Bundle()
        bundleYz.putString("videoType", "颜值")

        val bundleGx = Bundle()
        bundleGx.putString("videoType", "搞笑")

        val bundleXq = Bundle()
        bundleXq.putString("videoType", "新奇")

        val bundleYs = Bundle()
        bundleYs.putString("videoType", "影视")

        homeFragment = TikTokListFragment()


        yzFragment = SeamlessPlayFragment()
        gxFragment = SeamlessPlayFragment()
        xqFragment = SeamlessPlayFragment()
        ysFragment = SeamlessPlayFragment()

        // Each seamless page learns its category only from the "videoType" argument, which carries
        // the same text as its tab title.
        yzFragment?.arguments = bundleYz

        gxFragment?.arguments = bundleGx

        xqFragment?.arguments = bundleXq

        ysFragment?.arguments = bundleYs

        fragments.add(homeFragment!!)
        fragments.add(yzFragment!!)
        fragments.add(gxFragment!!)
        fragments.add(xqFragment!!)
        fragments.add(ysFragment!!)


        // fragments and title are passed together, so both must stay five long and in the same
        // order.
        fragmentAdapter = FragmentAdapter(supportFragmentManager, fragments, title)
        viewPager?.adapter = fragmentAdapter
        personal?.setImageResource(R.mipmap.icon_gr0)
        personal?.setOnClickListener {
            ARouter.getInstance().build("/person/PersonalActivity")
                .withString("nickName", SpUtil(this).getStringValue("selfNickName"))
                .withString("avatar", SpUtil(this).getStringValue("selfAvatar"))
                .withString("authorId", SpUtil(this).getStringValue("selfAuthorId"))
                .withString("masterId", SpUtil(this).getStringValue("selfMasterId"))
                .withString("gender", SpUtil(this).getStringValue("selfGender"))
                .withBoolean("isSelf", true)
                .navigation()
        }
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views can only
        // be attached after this call.
        tabLayout?.setupWithViewPager(viewPager)
        // With title.size - 1 = 4, all four other pages stay alive off screen, so switching tabs
        // does not recreate a page.
        viewPager?.offscreenPageLimit = title.size - 1

        //设置tablayout
        val tabCount = tabLayout!!.tabCount
        // getTabView styles only position 0 as selected; the other tabs keep the layout's default
        // look until the listener restyles them.
        for (index in 0 until tabCount) {
            tabLayout?.getTabAt(index)?.customView = getTabView(index)
        }
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager?.currentItem = tab.position
                // hideCommentLayout reads this value to pick the page whose comment panel should
                // close.
                currentIndex = tab.position

                val tv = tab.customView
                if (tv is TextView) {
                    tv.textSize = 19f
                    // The selected tab grows to 19sp. It is white when it is the first tab and
                    // pink on every other tab.
                    tv.setTextColor(
                        if (tab.position == 0)
                            ContextCompat.getColor(this@TiktokMainActivity, R.color.white)
                        else ContextCompat.getColor(this@TiktokMainActivity, R.color.pink)
                    )
                }

                if (tab.position == 0) {
                    personal?.setImageResource(R.mipmap.icon_gr0)
                } else {
                    personal?.setImageResource(R.mipmap.icon_gr1)
                }
                // Each unselected tab shrinks to 15sp, and its colour depends on which tab is
                // selected. If the first tab is selected they turn white_e7, otherwise black3. For
                // example, selecting tab 2 turns tabs 0, 1, 3 and 4 black3.
                for (i in 0..title.size-1) {
                    if (tab.position != i) {
                        val otherTabText = tabLayout!!.getTabAt(i)!!.customView as? TextView
                        otherTabText?.textSize = 15f
                        otherTabText?.setTextColor(
                            if (tab.position == 0)
                                ContextCompat.getColor(this@TiktokMainActivity, R.color.white_e7)
                            else ContextCompat.getColor(this@TiktokMainActivity, R.color.black3)
                        )
                    }
                }
                Loge.out("tab = " + tab.position)
                // Positions 0 to 3 map to their titles, and any other position falls through to
                // the last name.
                SensorUtil.trackTab(
                    if(tab.position == 0) "推荐" else
                    if(tab.position == 1) "颜值" else
                    if(tab.position == 2) "搞笑" else
                    if(tab.position == 3) "新奇" else
                            "影视"
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tv = tab.customView
                if (tv is TextView) {
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // Adding the listener does not fire it for the tab that is already selected, so the first
        // page is tracked here directly.
        SensorUtil.trackTab("推荐")
    }


    override fun initData() {
        super.initData()
        //request update message
        val updateViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            UpdateViewModel::class.java
        )
        // The observer is registered before the delayed request is sent. It ignores a null result
        // and a result without a download URL.
        updateViewModel.currentVersion.observe(this) {
            if (it != null && it.app_downloadurl != null) {
                Loge.out("serverVersion = " + it.app_version)
                // The dialog appears only for a strictly higher server version. For example,
                // server 12 against installed 11 shows it, while 11 against 11 does not.
                if (it.app_version > AppInfoUtils.getVersionCode(this)) {
                    showUpdateDialog(it.app_downloadurl!!)
                }
            }
        }
        // The update request is sent 1500 ms later, keyed by the MD5 client id from DeviceID.
        Handler().postDelayed({
            updateViewModel.updateApp(DeviceID.getClientIdMD5())
        }, 1500)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 当安装第三方应用权限开启以后，再从设置界面返回的时候重新执行安装
        if (requestCode == InstallUtil.INSTALL_CODE_Q) {
            if (packageManager.canRequestPackageInstalls()) {
                InstallUtil.install(this,SpUtil(this).getStringValue("startInstallO"))
            } else {
                ToastUtils(this).show("暂无安装第三方权限，请前往设置界面设置")
            }
        }
    }


    //更新
    private fun showUpdateDialog(url: String){
        // UpdateFragment is added with only a tag and no container, carrying the download URL in
        // its arguments. commitAllowingStateLoss keeps the commit from throwing if the activity
        // state has already been saved by the time the observer fires.
        val updateFragment = UpdateFragment()
        val bundle = Bundle()
        bundle.putString("url",url)
        updateFragment.arguments = bundle
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.add(updateFragment,"UpdateFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Hides the tab strip and the personal button and disables swiping, so the user stays on the
     * current page. showTabLayout reverses each of these steps.
     */
    fun hideTabLayout() {
        isCommentShow = true
        tabLayout!!.visibility = View.GONE
        viewPager?.isSlidingEnable(false)
        tabLayout!!.isEnabled = false
        personal?.visibility = View.INVISIBLE
    }

    fun showTabLayout() {
        isCommentShow = false
        tabLayout!!.visibility = View.VISIBLE
        viewPager?.isSlidingEnable(true)
        tabLayout!!.isEnabled = true
        personal?.visibility = View.VISIBLE
    }

    private var currentIndex = 0
    /**
     * Inflates the tab layout without a parent and sets the title for the given position.
     */
    private fun getTabView(currentPosition: Int): View {
        val view: View = LayoutInflater.from(this).inflate(R.layout.layout_tab, null)
        val tv: TextView = view.findViewById(R.id.tab_item_textview)
        tv.text = title[currentPosition]
        if (currentPosition == 0) {
            tv.textSize = 19f
            tv.setTextColor(resources.getColor(R.color.white))
        }
        return view
    }

    private var mExitTime: Long = 0
    /**
     * While a comment panel is open, the back key only closes it. Otherwise the first press shows
     * a toast and stores the time, and a second press within 2000 ms exits. For example, presses
     * at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only toast again. Because
     * mExitTime starts at 0, the very first press always toasts.
     */
    override fun onBackPressed() {
        if (isCommentShow) {
            //hideCommentLayout when isCommentShow
            hideCommentLayout()
            return
        }
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastUtils(this).show("再按一次退出程序")
            mExitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    private fun hideCommentLayout(){
        // let the current video page close its comment panel
        try{
            // Index 0, the list page, has no case here, so nothing is closed on that tab. This
            // method does not reset isCommentShow itself, and any exception thrown by the page is
            // caught and dropped.
            when (currentIndex) {
                1 -> (yzFragment)?.onKeyBackDown()
                2 -> (gxFragment)?.onKeyBackDown()
                3 -> (xqFragment)?.onKeyBackDown()
                4 -> (ysFragment)?.onKeyBackDown()
            }
        }
        catch (e: Exception){

        }

    }
}
