/*
 * Each fragment gets initView() every time its view is made, and initData() at most once in its
 * life. Non-lazy fragments load right after initView; lazy ones load on their first onResume,
 * which under FragmentAdapter's resume-only-current paging means when the page is first shown.
 */
package com.ralvaro.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import xyz.doikki.videoplayer.player.VideoViewManager

/**
 * Inflates getLayoutResId() and calls initView(). initData() follows at once, or, for a lazy
 * fragment, when it is first shown.
 */
abstract class BaseFragment : Fragment() {
    protected var mRootView: View? = null
    /**
     * Belongs to the fragment, not its view, so a recreated view does not load data again.
     */
    private var isDataLoaded = false

    abstract fun getLayoutResId(): Int

    open fun initView() {}

    open fun initData() {}

    open fun isLazyLoad(): Boolean = false

    protected fun getVideoViewManager(): VideoViewManager? = VideoViewManager.instance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(getLayoutResId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        if (!isLazyLoad()) loadData()
    }

    override fun onResume() {
        super.onResume()
        // For a non-lazy fragment this does nothing, because onViewCreated has already set the
        // flag.
        loadData()
    }

    private fun loadData() {
        if (isDataLoaded) return
        isDataLoaded = true
        initData()
    }
}
