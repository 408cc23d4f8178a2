/*
 * Robolectric test of UpdateFragment, added to a plain FragmentActivity with a url to an apk on
 * the test server. Pressing cancel only removes the fragment. Pressing confirm downloads the apk.
 * Without permission to install unknown apps, it then shows a dialog whose positive button starts
 * the settings screen for that permission, asking for a result. The test checks that request, the
 * saved file and that the fragment is gone.
 */
package com.ralvaro.updatelib

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralvaro.TestServer
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.networklib.utils.InstallUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun confirmDownloadsTheApkAndInstallsItCancelOnlyCloses() {
        val server = TestServer.use()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Shown as TiktokMainActivity.showUpdateDialog does.
        fun show() = UpdateFragment().also {
            it.arguments = Bundle().apply { putString("url", server.baseUrl() + "media/app.apk") }
            // commitAllowingStateLoss is asynchronous, so the looper is idled before requireView
            // is called.
            activity.supportFragmentManager.beginTransaction().add(it, "UpdateFragment").commitAllowingStateLoss()
            shadowOf(Looper.getMainLooper()).idle()
        }

        show().requireView().findViewById<View>(R.id.cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("UpdateFragment"))

        show().requireView().findViewById<View>(R.id.confirm).performClick()
        // The dialog is polled for, because it follows the download, which does not run on the
        // test thread.
        TestServer.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Without the unknown-sources permission the install asks for it first, through the
        // activity, whose onActivityResult installs the apk kept under "startInstallO".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.action)
        assertEquals(InstallUtil.INSTALL_CODE_Q, request.requestCode)
        val apk = File(SpUtil(app).getStringValue("startInstallO"))
        // The path is relative to the test's working directory; the saved apk must match the
        // served file byte for byte.
        assertArrayEquals(File("stubs/server/media/app.apk").readBytes(), apk.readBytes())
        assertNull(activity.supportFragmentManager.findFragmentByTag("UpdateFragment"))
    }
}
