/*
 * Shows an interstitial ad card filled from the fragment's arguments and sends the user to the
 * advertised target on a tap. onCreateView inflates the layout and calls initView, which binds
 * views, copies the argument strings into the public fields and tracks an "adshow" event. It then
 * loads images with Glide and attaches listeners. onClick tracks "adclick", opens either a
 * LandingFragment or an ACTION_VIEW intent on adLink depending on adOpenType, and dismisses. An
 * arguments Bundle must be set before the dialog is shown.
 */
package com.ralvaro.advertisement.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.ad.GoogleInterAdView
import com.ralvaro.advertisement.ad.PangolinInterAdView
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.sensorlib.SensorUtil

class InterDialog : DialogFragment(), View.OnClickListener {
    /**
     * initView overwrites these from the arguments, so assigning them directly before showing the
     * dialog does not change what is displayed.
     */
    var bigIcon = ""
    var appIcon = ""
    var appName = ""
    var adContent = ""
    var adLink = ""
    var adOpenType: String = ""
    var adId: String = ""
    var appId: String = ""
    private var cardView: CardView? = null
    private var close: ImageView? = null
    private var appImage: ImageView? = null
    private var image: ImageView? = null
    private var appNameText: TextView? = null
    private var content: TextView? = null
    private var download: TextView? = null
    private var parent: ConstraintLayout? = null
    private var pangolinInterAdView: PangolinInterAdView? = null

    /**
     * Each requireArguments call throws IllegalStateException when no arguments Bundle was set; a
     * missing key becomes an empty string instead.
     */
    private fun initView(view: View) {
        cardView = view.findViewById(R.id.cardView)
        close = view.findViewById(R.id.close)
        appImage = view.findViewById(R.id.appImage)
        image = view.findViewById(R.id.image)
        appNameText = view.findViewById(R.id.appName)
        content = view.findViewById(R.id.content)
        download = view.findViewById(R.id.download)
        parent = view.findViewById(R.id.parent)
        bigIcon = requireArguments().getString("bigIcon") ?: ""
        appIcon = requireArguments().getString("appLogoUrl") ?: ""
        appName = requireArguments().getString("appName") ?: ""
        adContent = requireArguments().getString("adContent") ?: ""
        adLink = requireArguments().getString("adLink") ?: ""
        adOpenType = requireArguments().getString("adOpenType").orEmpty()
        adId = requireArguments().getString("adId") ?: ""
        appId = requireArguments().getString("appId") ?: ""
        SensorUtil.trackAdCustom("adshow", adId, AdConstants.AD_POSITION_INTER)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The !! calls require the fragment to be shown as a dialog; hosted as a plain fragment,
        // dialog is null and this line throws.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置进场、退场动画
        dialog!!.window!!.setWindowAnimations(R.style.DialogOutAndInStyle)
        val view = inflater.inflate(R.layout.dialog_inter, container, false)
        initView(view)
        // When showGoogleAd returns true, the card content is replaced by a GoogleInterAdView. The
        // method then returns before any listener, including close, is attached.
        if (showGoogleAd()) {
            cardView?.removeAllViews()
            cardView?.addView(
                GoogleInterAdView(
                    requireContext()
                )
            )
            return view
        }
        // A localIcon of 1 selects the bundled drawable over appIcon. With any other value and an
        // empty appIcon, the layout's default image stays. The !! on appImage and image throws if
        // the layout lacks those views.
        val localIcon = requireArguments().getInt("localIcon", 0)
        close?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        if (localIcon == 1) {
            appImage?.setImageResource(R.drawable.icon_tiktok)
        } else if (!TextUtils.isEmpty(appIcon)) {
            Glide.with(this)
                .load(Uri.parse(appIcon))
                .fitCenter()
                .into(appImage!!)
        }
        if (!TextUtils.isEmpty(bigIcon)) {
            Glide.with(this)
                .load(Uri.parse(bigIcon))
                .fitCenter()
                .into(image!!)
        }
        // Puts the host app's name in place of the {{appname}} placeholder. For example, "Play
        // {{appname}} now" becomes "Play Demo now" when AppInfoUtils.getAppName returns "Demo".
        // Names without the placeholder pass through unchanged.
        appName = if (appName.contains("{{appname}}")) {
            appName.replace(
                "{{appname}}",
                AppInfoUtils.getAppName(requireContext())
            )
        } else appName
        appNameText?.text = appName
        content?.text = adContent
        // All of these share onClick, so a tap anywhere on the card counts as an ad click. The
        // close button has its own listener and dismisses without tracking.
        image?.setOnClickListener(this)
        appImage?.setOnClickListener(this)
        appNameText?.setOnClickListener(this)
        content?.setOnClickListener(this)
        download?.setOnClickListener(this)
        parent?.setOnClickListener(this)
        return view
    }


    /**
     * Attributes are applied before super.onStart shows the window, giving a centered dialog as
     * wide as the value from DensityUtil.getWindowWidth.
     */
    override fun onStart() {
        val dialogWindow = dialog!!.window
        val lp = dialogWindow!!.attributes
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = DensityUtil.getWindowWidth(requireContext())
        lp.gravity = Gravity.CENTER
        dialogWindow.attributes = lp
        super.onStart()
    }

    override fun onClick(view: View?) {
        SensorUtil.trackAdCustom("adclick", adId, AdConstants.AD_POSITION_INTER)
        // An adOpenType of "1" opens an in-app LandingFragment built from the same fields, with an
        // empty cover image and zero width and height. Any other value, including the empty string
        // from a missing argument, hands adLink to the system.
        if (adOpenType == "1") {
            val landingFragment = LandingFragment()
            val bundle = Bundle().apply {
                putString("appLogoUrl", appIcon)
                putString("coverImage", "")
                putString("appName", appName)
                putString("appDescribe", adContent)
                putString("appDownloadUrl", adLink)
                putString("appId", appId)
                putInt("width", 0)
                putInt("height", 0)
            }
            landingFragment.arguments = bundle
            requireActivity().supportFragmentManager.beginTransaction().apply {
                add(landingFragment, "LandingFragment")
            }.commitAllowingStateLoss()
        } else {
            // Any exception from starting the activity is ignored, such as
            // ActivityNotFoundException when nothing handles the link, and the dialog is still
            // dismissed below.
            try {
                Intent().run {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(adLink)
                    requireActivity().startActivity(this)
                }
            } catch (_: Exception) {
            }
        }
        dismissAllowingStateLoss()
    }

    private fun showGoogleAd(): Boolean {
        return false
    }

}
