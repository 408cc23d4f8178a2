/*
 * Covers content with a blurred image that the viewer unlocks through a BlurDialog. Any tap on the
 * view or its images opens the dialog. A successful unlock calls the click callback and sends a
 * BlurInfo through the shared BlurModel, and a BlurInfo reaching update() hides the view. A
 * VipInfo arriving in update() opens the dialog as well. isShowBlur tells callers whether the blur
 * should appear at all, based on the hour and a stored preference.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.callback.Observer
import com.ralvaro.advertisement.callback.OnBlurClickCallback
import com.ralvaro.advertisement.callback.OnBlurDialogUnlockCallback
import com.ralvaro.advertisement.callback.OnBlurImageListener
import com.ralvaro.advertisement.dialog.BlurDialog
import com.ralvaro.advertisement.model.BlurInfo
import com.ralvaro.advertisement.model.BlurModel
import com.ralvaro.advertisement.model.VipInfo
import com.ralvaro.advertisement.model.VipModel
import com.ralvaro.common.utils.SpUtil

import java.util.Calendar

import jp.wasabeef.glide.transformations.BlurTransformation

class BlurView : FrameLayout, View.OnClickListener, Observer {

    private var blurImage: AppCompatImageView? = null
    private var onBlurClickCallback: OnBlurClickCallback? = null
    private var onBlurImageListener: OnBlurImageListener? = null

    private var blurModel: BlurModel? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_blur, this, true)
        val image = view.findViewById<AppCompatImageView>(R.id.playImage)
        blurImage = view.findViewById(R.id.blurImage)
        // The play image, the blurred image and the view itself share one handler, so a tap
        // anywhere opens the unlock dialog.
        image.setOnClickListener(this)
        blurImage?.setOnClickListener(this)
        this.setOnClickListener(this)

        // Registers with the shared BlurModel so an unlock anywhere reaches every BlurView of a
        // screen still open: a destroyed screen's views leave it, and VipModel, with their screen.
        blurModel = BlurModel.getInstance()
        blurModel?.add(this)
        (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                blurModel?.remove(this)
                VipModel.getInstance().remove(this)
            }
        })
    }

    fun setOnBlurClickCallback(onBlurClickCallback: OnBlurClickCallback) {
        this.onBlurClickCallback = onBlurClickCallback
    }

    fun setImageUrl(imageUrl: String) {
        // Blur radius 24, with the bitmap sampled down by a factor of 5 before blurring.
        val requestOptions = RequestOptions.bitmapTransform(BlurTransformation(24, 5))

        Glide.with(context)
            .load(imageUrl)
            .centerCrop()
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide handle the failure as usual. onBlurImageListener
                    // hears nothing about failures.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {

                    // loadSuccess fires before the image is set. Returning false then lets Glide
                    // place the image into blurImage.
                    onBlurImageListener?.loadSuccess()
                    return false
                }
            })
            .into(blurImage!!)
    }

    fun setOnBlurImageListener(onBlurImageListener: OnBlurImageListener) {
        this.onBlurImageListener = onBlurImageListener
    }

    /**
     * A BlurInfo hides this view whatever it carries, and a VipInfo opens the unlock dialog. Null
     * and any other message are ignored.
     */
    override fun update(msg: Any?) {
        if (msg != null) {
            if (msg is BlurInfo) {
                visibility = View.GONE
            } else if (msg is VipInfo) {
                showBlurDialog()
            }
        }
    }

    override fun onClick(view: View?) {
        showBlurDialog()
    }

    /**
     * Requires the view's context to be a FragmentActivity. commitAllowingStateLoss adds the
     * dialog even after the activity has saved its state. Because the transaction runs later on
     * the main thread, the unlock callback set below is in place before the dialog shows.
     */
    private fun showBlurDialog() {
        val dialog = BlurDialog()
        val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        transaction.add(dialog, "BlurDialog")
        transaction.commitAllowingStateLoss()
        dialog.setOnBlurDialogUnlockCallback(object : OnBlurDialogUnlockCallback {
            // A failed unlock changes nothing, so the blur stays.
            override fun failed() {
            }

            // The caller is told first. Then BlurInfo(true) goes out through the BlurModel this
            // view registered with.
            override fun success() {
                onBlurClickCallback?.dismiss()
                blurModel?.notify(BlurInfo(true))
            }
        })
    }

    /**
     * True only from 08:00 to 21:59 local time, and only while the hasVideoBlur preference is
     * true, which it is when never set. For example, 21:30 returns the preference, while 22:05
     * returns false whatever it holds.
     */
    val isShowBlur: Boolean get() {

        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY) // 获取当前时间的小时数

        // Only logs the preference; the check below reads it again.
        Log.e("11111111111111", "hasBlur = ${SpUtil(context).getBooleanValue("hasVideoBlur",true)}")

        if (hour in 8..21) {
            return SpUtil(context).getBooleanValue("hasVideoBlur",true)
        } else {
            return false
        }
    }

}
