/*
 * Shows a user's profile: a collapsing header with avatar, nickname, gender icon and
 * like/fan/follow counts, a follow toggle, an ad slot, and three tabbed lists. initView binds the
 * views, reads the profile identity from intent extras and attaches observers to the ViewModel's
 * LiveData. initData relies on the fields set there to fetch the profile, choose an ad path, fill
 * the header and build the tabs. The follow state is shown on two check boxes, one in the header
 * and one in the toolbar, and updateCheckBox keeps them in step with the repository and ViewModel.
 * App bar scrolling controls which of the two is visible and the status bar style.
 */
package com.ralvaro.personal

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.github.gzuliyujiang.oaid.DeviceID
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.ad.GoogleBannerAdView
import com.ralvaro.advertisement.ad.PangolinBannerAdView
import com.ralvaro.advertisement.ad.PersonalAdView
import com.ralvaro.advertisement.callback.OnAdCallback
import com.ralvaro.common.ScreenUtils
import com.ralvaro.common.adapter.FragmentAdapter
import com.ralvaro.common.ui.BaseActivity
import com.ralvaro.common.ui.BaseFragment
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.NumberUtil
import com.ralvaro.personal.depository.PersonDepository
import com.ralvaro.personal.fragment.CommentFragment
import com.ralvaro.personal.model.PersonalDataBean
import com.ralvaro.personal.viewmodel.PersonalViewModel
import kotlin.math.abs

/**
 * The activity is its own click and offset listener, so one onClick tells the registered views
 * apart by id.
 */
class PersonMainActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Set in initView only after both observers are attached, so it stays null until then.
     */
    private var viewModel: PersonalViewModel? = null

    private var appBarLayout: AppBarLayout? = null
    private var coordinator: ConstraintLayout? = null
    private var toolbar: Toolbar? = null

    private var adImageLayout: PersonalAdView? = null
    private var pangolinAdView: PangolinBannerAdView? = null
    private var googleAdView: GoogleBannerAdView? = null

    private var fanLayout: LinearLayout? = null
    private var likeLayout: LinearLayout? = null
    private var followLayout: LinearLayout? = null
    private var tabLayout: TabLayout? = null
    private var contentLayout: ConstraintLayout? = null
    private var viewPager: ViewPager? = null
    private var smallAvatar: ImageView? = null
    private var smallCloseImage: ImageView? = null
    private var avatar: ImageView? = null
    /**
     * The toolbar and header check boxes show the same follow state and are always written
     * together.
     */
    private var smallFollow: CheckBox? = null
    private var follow: CheckBox? = null
    private var likes: TextView? = null
    private var nickName: TextView? = null
    private var gender: ImageView? = null
    private var smallNickName: TextView? = null
    private var fanNum: TextView? = null
    private var focusNum: TextView? = null
    private var divider3: View? = null
    private var guideline3: Guideline? = null
    private var closeImage: ImageView? = null

    /**
     * Filled from intent extras in initView, with "" as the default, except authorGender, which
     * defaults to "0".
     */
    private var nickname = ""
    private var headpic = ""
    private var authorId = ""
    private var authorGender = "0"
    private var masterId = ""

    private var fragmentAdapter: FragmentAdapter? = null
    /**
     * initTab appends to this list without clearing it, so it expects a single call.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * The order of each titles array must match the order in which initTab adds fragments;
     * selfTitles puts the liked list first.
     */
    private val titles = arrayOf("帖子", "评论", "赞过")
    private val selfTitles = arrayOf("赞过", "帖子", "评论")

    /**
     * When true, the follow controls are hidden and the tab order changes.
     */
    private var isSelf = false

    /**
     * Cached for follow updates in updateCheckBox; initData asks DeviceID for the id again instead
     * of using this field.
     */
    private var deviceId = ""

    override fun getLayoutId() = R.layout.activity_person_main

    override fun initView() {
        super.initView()

        deviceId = DeviceID.getClientIdMD5()

        val model = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[PersonalViewModel::class.java]
        // Formats each count through NumberUtil. The label text is set only when is_follow is 1;
        // otherwise only the checked state changes, and the text keeps whatever it had before.
        model.personalInfo.observe(this, Observer<PersonalDataBean> {
            if (it != null) {
                likes?.text = NumberUtil.number2String(it.like)
                fanNum?.text = NumberUtil.number2String(it.fan)
                focusNum?.text = NumberUtil.number2String(it.follow)
                if (it.is_follow == 1) {
                    follow?.isChecked = true
                    smallFollow?.isChecked = true
                    smallFollow?.text = "已关注"
                    follow?.text = "已关注"
                } else {
                    follow?.isChecked = false
                    smallFollow?.isChecked = false
                }
            }
        })

        // Updates only the fan count, for example after a follow change reported to the ViewModel;
        // null values are ignored.
        model.fanNumLiveData.observe(this, Observer {
            if (it != null) {
                fanNum?.text = NumberUtil.number2String(it)
            }
        })
        viewModel = model

        nickname = intent?.getStringExtra("nickName") ?: ""
        headpic = intent?.getStringExtra("avatar") ?: ""
        authorId = intent?.getStringExtra("authorId") ?: ""
        masterId = intent?.getStringExtra("masterId") ?: ""
        authorGender = intent?.getStringExtra("gender") ?: "0"
        // Uses getIntent() directly, so unlike the nullable reads above, a missing intent would
        // throw here.
        isSelf = getIntent().getBooleanExtra("isSelf", false)

        pangolinAdView = findViewById(com.ralvaro.personal.R.id.pangolinAdView)
        googleAdView = findViewById(R.id.googleAdView)

        fanLayout = findViewById(R.id.fanLayout)
        likeLayout = findViewById(R.id.likeLayout)
        followLayout = findViewById(R.id.followLayout)
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)
        avatar = findViewById(R.id.avatar)
        smallAvatar = findViewById(R.id.smallAvatar)
        follow = findViewById(R.id.follow)
        smallFollow = findViewById(R.id.smallFollow)
        toolbar = findViewById(R.id.toolbar)
        contentLayout = findViewById(R.id.contentLayout)
        appBarLayout = findViewById(R.id.appBarLayout)
        coordinator = findViewById(R.id.coordinator)
        divider3 = findViewById(R.id.divider3)
        guideline3 = findViewById(R.id.guideline3)
        adImageLayout = findViewById(R.id.adImageLayout)
        likes = findViewById(R.id.likes)
        nickName = findViewById(R.id.nickName)
        smallNickName = findViewById(R.id.smallNickName)
        fanNum = findViewById(R.id.fanNum)
        focusNum = findViewById(R.id.focusNum)
        closeImage = findViewById(R.id.closeImage)
        gender = findViewById(R.id.gender)
        smallCloseImage = findViewById(R.id.smallCloseImage)

        // likeLayout is registered too, but onClick only has branches for the other ids.
        smallFollow?.setOnClickListener(this)
        follow?.setOnClickListener(this)
        closeImage?.setOnClickListener(this)
        smallCloseImage?.setOnClickListener(this)
        fanLayout?.setOnClickListener(this)
        followLayout?.setOnClickListener(this)
        likeLayout?.setOnClickListener(this)

        appBarLayout?.addOnOffsetChangedListener(this)
    }

    override fun initData() {
        super.initData()
        // Fetches the profile named by masterId; the device id identifies the viewer, so is_follow
        // reflects that viewer.
        viewModel?.fetchUserInfo(DeviceID.getClientIdMD5(), masterId)

        // When showGoogleAd is true, the personal ad area collapses at once and the Google banner
        // loads. Otherwise the personal ad is requested, and the callback grows or shrinks the
        // header depending on the outcome.
        if (adImageLayout?.showGoogleAd() == true) {
            hideAdLayout()
            googleAdView?.visibility = View.VISIBLE
            googleAdView?.loadBanner()
        } else {
            adImageLayout?.fetchPersonalAd()
            adImageLayout?.fetchAd(
                AdConstants.AD_POSITION_PERSONAL, object : OnAdCallback {
                override fun error() {
                    hideAdLayout()
                }

                override fun success() {
                    showAdLayout()
                }
            })
        }


        if (isSelf) {
            follow?.visibility = View.INVISIBLE
            smallFollow?.visibility = View.INVISIBLE
        }
        // The same URL is loaded into both avatars with a circle crop. With an empty URL, both
        // keep their layout image.
        if (!TextUtils.isEmpty(headpic)) {
            Glide.with(this).load(Uri.parse(headpic)).fitCenter()
                .apply(bitmapTransform(CircleCrop()))
                .into(smallAvatar!!)
            Glide.with(this).load(Uri.parse(headpic)).fitCenter()
                .apply(bitmapTransform(CircleCrop()))
                .into(avatar!!)
        }

        if (!TextUtils.isEmpty(nickname)) {
            nickName?.text = nickname
            smallNickName?.text = nickname
        }
        // Only "0" selects the men icon; any other string, including an empty one, selects the
        // woman icon.
        gender?.setImageResource(if (authorGender == "0") R.mipmap.icon_men else R.mipmap.icon_woman)
        initTab()
    }

    /**
     * The header goes to 288dp with the guideline at the middle. The cast needs coordinator to be
     * present and to sit in a CollapsingToolbarLayout, otherwise it throws.
     */
    private fun hideAdLayout() {
        guideline3?.setGuidelinePercent(0.5f)
        val params = coordinator?.layoutParams as CollapsingToolbarLayout.LayoutParams
        params.height = DensityUtil.dip2px(this, 288f)
        coordinator?.layoutParams = params
        divider3?.visibility = View.GONE
        adImageLayout?.visibility = View.GONE
    }

    /**
     * The header is 368dp here, 80dp taller than in hideAdLayout, which leaves room for the ad;
     * the guideline moves up to 40%.
     */
    private fun showAdLayout() {
        guideline3?.setGuidelinePercent(0.4f)
        val params = coordinator?.layoutParams as CollapsingToolbarLayout.LayoutParams
        params.height = DensityUtil.dip2px(this, 368f)
        coordinator?.layoutParams = params
        divider3?.visibility = View.VISIBLE
        adImageLayout?.visibility = View.VISIBLE
    }

    /**
     * A CheckBox toggles before its click listener runs, so isChecked is already the new state. A
     * checked box means the user just followed and the change is saved at once. An unchecked box
     * means an unfollow, which must first be confirmed in a dialog.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            if (view.id == R.id.follow) {
                if (follow != null && follow?.isChecked == true) {
                    updateCheckBox(true)
                } else if (follow != null && follow?.isChecked == false) {
                    showAlertDialog(view.id)
                }
            } else if (view.id == R.id.smallFollow) {
                if (smallFollow != null && smallFollow?.isChecked == true) {
                    updateCheckBox(true)
                } else if (smallFollow != null && smallFollow?.isChecked == false) {
                    showAlertDialog(view.id)
                }
            } else if (view.id == R.id.smallCloseImage || view.id == R.id.closeImage) {
                finish()
            } else if (view.id == R.id.fanLayout) {
                // Both count areas open FollowActivity for the profile being viewed; the "event"
                // extra picks the fans list or the follows list.
                val intent = Intent(this, FollowActivity::class.java)
                intent.putExtra("event", "fans")
                intent.putExtra("masterId", masterId)
                startActivity(intent)
            } else if (view.id == R.id.followLayout) {
                val intent = Intent(this, FollowActivity::class.java)
                intent.putExtra("event", "follows")
                intent.putExtra("masterId", masterId)
                startActivity(intent)
            }
        }
    }

    /**
     * verticalOffset is 0 when fully expanded and -totalScrollRange when fully collapsed. With max
     * 400 and offset 250, 0.625 > 0.5, so the header follow box is hidden and the toolbar is
     * shown. If max is 0, 0/0 gives NaN, the comparison is false, and the expanded branch runs.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val offset = abs(verticalOffset)
        val max = appBarLayout.totalScrollRange
        if (offset.toFloat() / max > 0.5f) {
            follow?.alpha = 0f
            toolbar?.alpha = 1f
        } else {
            follow?.alpha = 1f
            toolbar?.alpha = 0f
            // contentLayout's alpha is only ever reset to 1 here; nothing in this class lowers it.
            contentLayout?.alpha = 1f
        }
        // Switch the status bar style as the header collapses or expands
        val halfMax = max / 2
        // halfMax uses integer division. With max 400 (halfMax 200), offsets 161 to 199 give
        // setCommonUI(false), offsets 200 to 359 give setCommonUI(true), and other offsets leave
        // the style unchanged. For example, at offset 380, 20/200 = 0.1 is not above 0.2.
        if (offset < halfMax) {
            if (offset.toFloat() / halfMax > 0.8f) {
                ScreenUtils.get().setCommonUI(false, this)
            }
        } else {
            if ((max - offset).toFloat() / halfMax > 0.2f) {
                ScreenUtils.get().setCommonUI(true, this)
            }
        }
    }

    /**
     * The posts and liked lists both come from the same routed fragment, told apart by the "event"
     * value in a bundle passed under the key "bundle". The comment fragment gets the plain bundle
     * as its arguments. The casts throw if the route gives back no BaseFragment.
     */
    private fun initTab() {

        val bundle = Bundle()
        bundle.putString("nickName", nickname)
        bundle.putString("avatar", headpic)
        bundle.putString("authorId", authorId)
        bundle.putString("masterId", masterId)
        bundle.putString("gender", authorGender)


        val bundlePosts = Bundle()
        bundlePosts.putString("nickName", nickname)
        bundlePosts.putString("avatar", headpic)
        bundlePosts.putString("authorId", authorId)
        bundlePosts.putString("masterId", masterId)
        bundlePosts.putString("gender", authorGender)
        bundlePosts.putString("event", "post")

        val bundleLikes = Bundle()
        bundleLikes.putString("nickName", nickname)
        bundleLikes.putString("avatar", headpic)
        bundleLikes.putString("authorId", authorId)
        bundleLikes.putString("masterId", masterId)
        bundleLikes.putString("gender", authorGender)
        bundleLikes.putString("event", "like")
        val fragmentPost =
            ARouter.getInstance().build("/yanzhi/YzFragment").withBundle("bundle", bundlePosts)
                .navigation() as BaseFragment

        val fragmentComment = CommentFragment()
        fragmentComment.arguments = bundle
        val fragmentLikes =
            ARouter.getInstance().build("/yanzhi/YzFragment").withBundle("bundle", bundleLikes)
                .navigation() as BaseFragment
        // Viewing one's own profile puts liked first; otherwise the order is posts, comments,
        // liked. The order must match the titles array passed to the adapter.
        if (isSelf) {
            fragments.add(fragmentLikes)
            fragments.add(fragmentPost)
            fragments.add(fragmentComment)
            fragmentAdapter =
                FragmentAdapter(supportFragmentManager, fragments, selfTitles)
        } else {
            fragments.add(fragmentPost)
            fragments.add(fragmentComment)
            fragments.add(fragmentLikes)
            fragmentAdapter =
                FragmentAdapter(supportFragmentManager, fragments, titles)
        }

        viewPager?.adapter = fragmentAdapter
        tabLayout?.setupWithViewPager(viewPager)
        // titles has three entries, so the limit is 2 and all three pages stay alive after the
        // first one is created.
        viewPager?.offscreenPageLimit = titles.size - 1
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Called after a tap has already unchecked the box. Re-checking it keeps the user shown as
     * following until the positive button confirms. The negative button only dismisses, leaving
     * both boxes checked.
     */
    private fun showAlertDialog(viewId: Int) {
        if (follow != null && viewId == follow?.id) {
            follow?.isChecked = true
        } else if (smallFollow != null && viewId == smallFollow?.id) {
            smallFollow?.isChecked = true
        }

        // The message asks whether to unfollow this user; the positive button confirms and the
        // negative button cancels.
        val alertDialog = AlertDialog.Builder(this).setMessage("是否取消关注该用户？")
            .setPositiveButton("确认") { dialog: DialogInterface, which: Int ->
                updateCheckBox(false)
                dialog.dismiss()
            }.setNegativeButton("取消") { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }.create()
        alertDialog.show()

        // getButton returns the dialog's buttons only after show(), so the colors are applied
        // after that call.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(resources.getColor(R.color.pink))
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(resources.getColor(R.color.black3))
    }


    /**
     * Saves the new state through PersonDepository with the cached device id, then sets both
     * boxes, tells the ViewModel and sets both labels. Callers pass the state the user has settled
     * on: true right away from onClick, false only from the dialog's positive button.
     */
    private fun updateCheckBox(isChecked: Boolean) {
        PersonDepository.updateFollow(isChecked, deviceId, masterId)
        smallFollow?.isChecked = isChecked
        follow?.isChecked = isChecked
        viewModel?.updateFollow(isChecked)
        if (isChecked) {
            smallFollow?.text = "已关注"
            follow?.text = "已关注"
        } else if (!isChecked) {
            smallFollow?.text = "关注"
            follow?.text = "关注"
        }
    }

}
