/*
 * Reads everything from its arguments: appName, appDescribe, localIcon, appLogoUrl, coverImage,
 * width, height, appId and appDownloadUrl. The button starts one download built from appName,
 * appId and appDownloadUrl, disables itself and reports the start to the listener. On success the
 * dialog closes; on error the button comes back with a failure label.
 */
package com.ralvaro.advertisement.dialog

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

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.ralvaro.advertisement.R
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.networklib.callback.DownLoadListener
import com.ralvaro.networklib.model.Creative
import com.ralvaro.networklib.model.CreativeBean
import com.ralvaro.networklib.utils.DownLoadFileUtils

/**
 * Landing dialog of an app ad: icon, name, description and a download button. The download goes
 * through DownLoadFileUtils, which installs the apk when it is done.
 */
class LandingFragment : DialogFragment() {
    /**
     * Optional; when it is unset, a download start tells no one.
     */
    private var onDownLoadListener: (() -> Unit)? = null
    /**
     * Kept as a field so that the download callbacks can relabel and re-enable the button.
     */
    private var download: TextView? = null

    /**
     * Told when a download starts.
     */
    fun setOnDownLoadListener(onDownLoadListener: () -> Unit) {
        this.onDownLoadListener = onDownLoadListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The window background is transparent, so only the inflated layout draws; the window
        // animation style is set here too.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.DialogOutAndInStyle)
        val view = inflater.inflate(R.layout.dialog_landing, container, false)
        // Throws when the dialog was created without arguments; every value below is read from
        // them.
        val args = requireArguments()
        val appIcon = view.findViewById<ImageView>(R.id.appIcon)
        val cover = view.findViewById<ImageView>(R.id.cover)
        download = view.findViewById(R.id.download)
        view.findViewById<TextView>(R.id.appName).text = args.getString("appName")
        view.findViewById<TextView>(R.id.appDescribe).text = args.getString("appDescribe")

        // A localIcon of 1 uses the bundled icon.
        if (args.getInt("localIcon", 0) == 1) {
            appIcon.setImageResource(R.drawable.icon_tiktok)
        } else if (!TextUtils.isEmpty(args.getString("appLogoUrl"))) {
            Glide.with(this).load(Uri.parse(args.getString("appLogoUrl"))).centerCrop().into(appIcon)
        }
        // The cover shows only when given, at width x height dp when both are set.
        val coverImage = args.getString("coverImage") ?: ""
        if (coverImage.isNotEmpty()) {
            cover.visibility = View.VISIBLE
            if (args.getInt("width") > 0 && args.getInt("height") > 0) {
                // Both sizes are dp turned into pixels: 160 x 90 at density 2 gives 320 x 180.
                cover.layoutParams.width = DensityUtil.dip2px(requireContext(), args.getInt("width").toFloat())
                cover.layoutParams.height = DensityUtil.dip2px(requireContext(), args.getInt("height").toFloat())
            }
            Glide.with(this).load(Uri.parse(coverImage)).centerCrop().into(cover)
        }
        download?.setOnClickListener { downloadApp() }
        return view
    }

    /**
     * The window is sized before super.onStart() shows it: 300 dp wide, which is 900 px at density
     * 3, as high as its content, and centred.
     */
    override fun onStart() {
        val lp = dialog?.window?.attributes
        lp?.width = DensityUtil.dip2px(requireContext(), 300f)
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        dialog?.window?.attributes = lp
        super.onStart()
    }

    private fun downloadApp() {
        val args = requireArguments()
        // appId becomes the package name and channel_id is left empty; missing strings become
        // empty, not null.
        val creative = Creative().apply {
            app_name = args.getString("appName") ?: ""
            package_name = args.getString("appId") ?: ""
            channel_id = ""
            download_url = args.getString("appDownloadUrl") ?: ""
        }
        val creativeBean = CreativeBean().apply {
            data = CreativeBean.DataBean().apply { this.creative = creative }
        }
        // The activity installs the apk, so the install survives this dialog closing.
        val activity = requireActivity()
        // Disabled before the request so that a second tap cannot start a second download; only an
        // error turns it back on.
        download?.isEnabled = false
        DownLoadFileUtils.downloadFile(creativeBean, object : DownLoadListener {
            override fun onDownLoadStart() {
                download?.setText(R.string.ad_downloading)
                onDownLoadListener?.invoke()
            }

            override fun onDownLoadFinish() {
                // Allowing state loss lets the dialog close even when the download ends after its
                // activity has saved state.
                dismissAllowingStateLoss()
            }

            override fun onDownLoadError() {
                download?.isEnabled = true
                download?.setText(R.string.ad_download_failed)
            }

            override fun downloadProgress(progress: Double) {
            }
        }, activity)
    }
}
