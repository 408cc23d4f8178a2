package com.ralvaro.advertisement.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Placeholder for a Pangle interstitial. InterDialog keeps a field of this type but never builds
 * one.
 */
class PangolinInterAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
