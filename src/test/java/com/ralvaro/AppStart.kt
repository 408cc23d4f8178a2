package com.ralvaro

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ralvaro.advertisement.ad.BlurView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import xyz.doikki.videoplayer.player.VideoView
import java.io.File
import java.time.Duration

/**
 * The start: runs the app under Robolectric, its host. Starts the stand-in server and points the
 * app at it, gives the simulated MediaPlayer media info for the server's videos, launches the
 * manifest's launcher activity, follows it to the main screen until
 * the first video plays, and writes a screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the simulated main-looper clock by millis and runs every task due in that time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // createBitmap throws when the decor view has not been laid out yet (width or height 0).
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }

    /**
     * Depth-first over the whole tree; returns true as soon as one view passes.
     */
    private fun any(view: View, test: (View) -> Boolean): Boolean =
        test(view) || view is ViewGroup && (0 until view.childCount).any { any(view.getChildAt(it), test) }

    @Test
    fun start() {
        // Must come before the launcher activity is built, so its first requests already see the
        // server's address and key.
        TestServer.use()
        // Every media source reports a 10000 ms duration and a 0 ms preparation delay, so playback
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup takes the activity through create, start, resume and visible.
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        TestServer.waitFor {
            idle(100)
            splash.findViewById<ImageView>(com.ralvaro.advertisement.R.id.adImage).let { it.isShown && it.drawable != null }
        }
        screenshot(splash, "1-splash")
        TestServer.waitFor {
            idle(500)
            // peek leaves the intent queued; nextStartedActivity below removes it.
            shadowOf(app).peekNextStartedActivity() != null
        }
        val next = shadowOf(app).nextStartedActivity
        // A started activity is only recorded, not run, so it is built here from the recorded
        // intent.
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // The first video plays, unless it is one of the day's blurred ones waiting to be unlocked.
        TestServer.waitFor {
            idle(200)
            any(main.window.decorView) { it is VideoView && it.isPlaying || it is BlurView && it.isShown }
        }
        // A little more time so the first frames are drawn before the screenshot.
        idle(500)
        screenshot(main, "2-main")
    }
}
