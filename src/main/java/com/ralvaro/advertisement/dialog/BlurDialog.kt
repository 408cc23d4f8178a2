/*
 * Shows a small centered dialog that offers to unlock blurred content by watching a rewarded ad,
 * and taps outside it do not close it. After the view exists, initView wires the cancel and
 * confirm buttons and records a show event. Confirm adds a PangolinRewardAdView to the host
 * activity and reports its outcome through OnBlurDialogUnlockCallback. Cancel just dismisses, and
 * a failed reward leaves the dialog open.
 */
package com.ralvaro.advertisement.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.ad.PangolinRewardAdView
import com.ralvaro.advertisement.callback.OnBlurDialogUnlockCallback
import com.ralvaro.advertisement.callback.OnPangolinRewardCallback
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.sensorlib.SensorUtil

class BlurDialog : DialogFragment(), View.OnClickListener {
    private var cardView: CardView? = null
    private var cancel: TextView? = null
    private var confirm: TextView? = null
    /**
     * Optional receiver of the unlock result; while it is null, outcomes are only tracked. It is
     * read when the reward completes, so set it before the user taps confirm.
     */
    private var onBlurDialogUnlockCallback: OnBlurDialogUnlockCallback? = null

    fun setOnBlurDialogUnlockCallback(onBlurDialogUnlockCallback: OnBlurDialogUnlockCallback) {
        this.onBlurDialogUnlockCallback = onBlurDialogUnlockCallback
    }

    /**
     * Reads views through the fragment's view property, so it must run after onCreateView returns,
     * as it does from onViewCreated; earlier, every lookup would give null and no listener would
     * be attached.
     */
    private fun initView() {
        cancel = view?.findViewById(R.id.cancel)
        confirm = view?.findViewById(R.id.confirm)
        cardView = view?.findViewById(R.id.cardView)
        cancel?.setOnClickListener(this)
        confirm?.setOnClickListener(this)
        SensorUtil.trackVipState("blurDialogShow")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置进场、退场动画
        dialog?.window?.setWindowAnimations(R.style.DialogOutAndInStyle)
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_blur, container, false)
    }

    /**
     * Attributes are set before super.onStart shows the dialog, so it opens at its final size:
     * wrap-content height, centered, width fixed from 264 dp through DensityUtil.dip2px.
     */
    override fun onStart() {
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.width = DensityUtil.dip2px(requireContext(), 264.0f)
        lp?.gravity = Gravity.CENTER
        dialogWindow?.attributes = lp
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cancel -> dismissAllowingStateLoss()
            R.id.confirm -> {
                SensorUtil.trackVipState("blurDialogClick")
                // The ad fragment is added to the host activity's fragment manager without a
                // container. The cast throws ClassCastException unless the dialog's context is a
                // FragmentActivity. commitAllowingStateLoss avoids an exception once the activity
                // state is saved.
                val pangolinRewardAdView = PangolinRewardAdView()
                (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    .apply {
                        add(pangolinRewardAdView, "PangolinRewardAdView")
                    }.commitAllowingStateLoss()
                pangolinRewardAdView.setOnPangolinRewardCallback(object : OnPangolinRewardCallback {
                    // On failure only the caller's failed callback runs, and the dialog stays open
                    // for another try or cancel.
                    override fun rewardFailed() {
                        SensorUtil.trackVipState("blurDialogFailed")
                        onBlurDialogUnlockCallback?.failed()
                    }

                    override fun rewardSuccess() {
                        SensorUtil.trackVipState("blurDialogReward")
                        // Success clears the stored hasVideoBlur flag, notifies the caller, and
                        // closes both the ad view and this dialog.
                        SpUtil(context).setBooleanValue("hasVideoBlur", false)
                        onBlurDialogUnlockCallback?.success()
                        pangolinRewardAdView.destroy()
                        dismissAllowingStateLoss()
                    }

                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
