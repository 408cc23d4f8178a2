package com.ralvaro.tiktokvideo.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * A TabLayout whose tabs are only as wide as their labels, so the five titles sit close together
 * (tabMinWidth and the tab paddings are 0 in activity_tiktok_main).
 */
class MinSpacingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs)
