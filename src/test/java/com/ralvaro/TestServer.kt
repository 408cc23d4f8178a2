package com.ralvaro

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.ralvaro.advertisement.ad.BlurView
import com.ralvaro.common.utils.AppKit
import com.ralvaro.common.utils.SpUtil
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File

/**
 * The stand-in server, started once, and the settings that point the app at it.
 */
object TestServer {
    /**
     * lazy inside an object: one server per JVM, shared by every test that calls use.
     */
    val server: StubServer by lazy { StubServer.start(File("stubs/server")) }

    fun use(): StubServer {
        // ARouter is started once per process and keeps the first test's application: each test
        // has its own.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, AppKit.getApp())
        // Written on every call, because each test starts with its own application and empty
        // preferences.
        SpUtil(AppKit.getApp()).setStringValue("urls", server.baseUrl())
        SpUtil(AppKit.getApp()).setStringValue("publicKey", server.publicKey())
        return server
    }

    /**
     * Runs the main looper until the condition holds: answers arrive from other threads.
     */
    fun waitFor(condition: () -> Boolean) {
        // After 10 s the check throws IllegalStateException("timed out") and fails the test.
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            // The short sleep leaves room for answers from other threads between idles.
            Thread.sleep(10)
        }
    }

    /**
     * Unlocks the day's blurred videos as a user does: through the unlock dialog and its reward ad.
     */
    fun unlockBlur() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The click opens the dialog tagged "BlurDialog", which is looked up below.
        BlurView(activity).also { activity.setContentView(it) }.performClick()
        ShadowLooper.idleMainLooper()
        (activity.supportFragmentManager.findFragmentByTag("BlurDialog") as DialogFragment).requireView()
            .findViewById<View>(com.ralvaro.advertisement.R.id.confirm).performClick()
        ShadowLooper.idleMainLooper()
    }
}
