/*
 * Shows a centered dialog whose image offers VIP status in exchange for watching a rewarded ad.
 * onViewCreated binds the image, tracks a show event and makes the image visible when the stored
 * isVip flag is false. Tapping the image adds a PangolinRewardAdView to the host activity. A
 * successful reward stores isVip as true, publishes VipInfo(true) through VipModel and dismisses,
 * while a failure is only tracked.
 */
package com.ralvaro.advertisement.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.ad.PangolinRewardAdView
import com.ralvaro.advertisement.callback.OnPangolinRewardCallback
import com.ralvaro.advertisement.model.VipInfo
import com.ralvaro.advertisement.model.VipModel
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.sensorlib.SensorUtil

class VipDialog : DialogFragment(), View.OnClickListener {
    private var vipImage: AppCompatImageView? = null

    /**
     * Must run after the view exists, as it does from onViewCreated; before that, view is null and
     * no listener is attached.
     */
    private fun initView() {
        vipImage = view?.findViewById(R.id.vipImage)
        vipImage?.setOnClickListener(this)
        SensorUtil.trackVipState("vipDialogShow")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.DialogOutAndInStyle)
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.layout_vip, container, false)
    }

    /**
     * Reassigning the changed attributes pushes them to the window, because editing the
     * LayoutParams object alone does not apply them. This runs before super.onStart shows the
     * dialog.
     */
    override fun onStart() {
        dialog?.window?.apply {
            attributes = attributes?.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                width = DensityUtil.getWindowWidth(requireContext())
                gravity = Gravity.CENTER
            }
        }
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The image is only forced visible here; for a user already marked VIP it keeps whatever
        // visibility the layout gives it.
        if (!SpUtil(context).getBooleanValue("isVip", false)) {
            vipImage?.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        // Tracked before the id check, so every click routed here counts, though vipImage is the
        // only view registered.
        SensorUtil.trackVipState("vipDialogClick")
        when (view?.id) {
            R.id.vipImage -> {
                // The cast throws ClassCastException unless the host is a FragmentActivity.
                // commitAllowingStateLoss avoids an exception after the activity state is saved.
                val pangolinRewardAdView = PangolinRewardAdView()
                (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    .apply {
                        add(pangolinRewardAdView, "PangolinRewardAdView")
                    }.commitAllowingStateLoss()
                pangolinRewardAdView.setOnPangolinRewardCallback(object :
                    OnPangolinRewardCallback {
                    // On failure the dialog stays open and no stored state changes, so the user
                    // can tap again.
                    override fun rewardFailed() {
                        SensorUtil.trackVipState("vipRewardFailed")
                    }

                    override fun rewardSuccess() {
                        SensorUtil.trackVipState("vipDialogReward")
                        pangolinRewardAdView.destroy()
                        SpUtil(context).setBooleanValue("isVip", true)
                        VipModel.getInstance().notify(VipInfo(true))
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
