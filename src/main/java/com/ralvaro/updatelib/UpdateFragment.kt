package com.ralvaro.updatelib

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.networklib.callback.DownLoadListener
import com.ralvaro.networklib.model.Creative
import com.ralvaro.networklib.model.CreativeBean
import com.ralvaro.networklib.utils.DownLoadFileUtils

/**
 * Asks to update to the apk at the "url" argument. Confirm downloads it and installs it through
 * DownLoadFileUtils; cancel only closes the dialog. The install gets the activity, so the
 * unknown-sources permission path comes back to its onActivityResult.
 */
class UpdateFragment : DialogFragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Outside taps do not close the dialog. dialog is null when the fragment is not shown as a
        // dialog, and then only the layout is returned.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.confirm).setOnClickListener(this)
        view.findViewById<View>(R.id.cancel).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Allowing state loss means a tap that comes after the state was saved does not throw.
            R.id.cancel -> dismissAllowingStateLoss()
            R.id.confirm -> download()
        }
    }

    private fun download() {
        // requireActivity throws if the fragment is detached; clicks only arrive while its view is
        // shown.
        val activity = requireActivity()
        // DownLoadFileUtils names the saved apk after the package and channel.
        val creative = Creative().apply {
            app_name = AppInfoUtils.getAppName(activity)
            package_name = activity.packageName
            channel_id = AppInfoUtils.getChannel(activity)
            // Null when the fragment was given no "url" argument.
            download_url = arguments?.getString("url")
        }
        // downloadFile takes an ad creative, so the update is wrapped in one. Only these four
        // fields are set.
        val bean = CreativeBean().apply { data = CreativeBean.DataBean().apply { this.creative = creative } }
        DownLoadFileUtils.downloadFile(bean, object : DownLoadListener {
            override fun onDownLoadStart() {}

            override fun onDownLoadFinish() {
                // Closes only when the download finishes. On error the dialog stays, so confirm
                // can start the download again, or cancel can close it.
                dismissAllowingStateLoss()
            }

            override fun onDownLoadError() {}

            override fun downloadProgress(progress: Double) {}
        }, activity)
    }
}
