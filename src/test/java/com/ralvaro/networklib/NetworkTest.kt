/*
 * Tests for the network module: request token signing, RSA decryption of answers with the key the
 * preference selects, the threads fetchInfo uses for its callbacks, apk downloads through
 * DownLoadFileUtils, and storage and phone permission requests through PermissionUtil. Tests that
 * touch the server first call TestServer.use(), which also switches AppConfig.publicKey to that
 * server's key. Server results and callbacks arrive asynchronously, so tests poll with
 * TestServer.waitFor before asserting.
 */
package com.ralvaro.networklib

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ralvaro.TestServer
import com.ralvaro.common.config.AppConfig
import com.ralvaro.common.utils.MD5Util
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.callback.DownLoadListener
import com.ralvaro.networklib.model.AdPostBody
import com.ralvaro.networklib.model.Creative
import com.ralvaro.networklib.model.CreativeBean
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.permission.PermissionUtil
import com.ralvaro.networklib.utils.DownLoadFileUtils
import com.ralvaro.networklib.utils.GenerateToken
import com.ralvaro.networklib.utils.RSAUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tokenSignsTheSortedPairsWithVersionAndKey() {
        // Pairs are sorted by name, so t=5&device_id=d&a=1 becomes a, device_id, t; then version
        // and key are appended and the whole string is hashed with lowercase MD5.
        assertEquals(
            MD5Util.MD5LowerCase("a=1&device_id=d&t=5&version=v2&key=YOUR_SIGN_KEY"),
            GenerateToken.getToken("t=5&device_id=d&a=1")
        )
    }

    @Test
    fun answersDecryptWithTheKeyThePreferenceNames() {
        // Before any test server is selected, the bundled key is used; after TestServer.use(), the
        // key follows that server.
        assertEquals(RSAUtils.PUBLIC_KEY, AppConfig.publicKey)
        val server = TestServer.use()
        assertEquals(server.publicKey(), AppConfig.publicKey)
        // A plain OkHttp call with only a token header, outside the app's Retrofit setup, to read
        // the raw encrypted answer.
        val request = Request.Builder().url(server.baseUrl() + "video?tag=颜值&page=1&device_id=d&t=1").header("token", "t").build()
        val answer = Gson().fromJson(OkHttpClient().newCall(request).execute().body!!.string(), EncodeModel::class.java)
        // Ten videos take several 128-byte blocks.
        assertTrue(answer.data.length > 1000)
        // Decrypting with the current key must give a JSON array of exactly ten videos.
        assertEquals(10, Gson().fromJson(RSAUtils.decryptByPublicKey(answer.data, AppConfig.publicKey), JsonArray::class.java).size())
    }

    @Test
    fun fetchInfoReportsSuccessAndErrorOnTheMainThread() {
        val server = TestServer.use()
        val outcomes = mutableListOf<String>()
        val callback = object : NetworkCallback<EncodeModel> {
            override fun success(any: EncodeModel) {
                outcomes += "success ${any.code} main=${Looper.myLooper() == Looper.getMainLooper()}"
            }

            override fun error(throwable: Throwable) {
                outcomes += "error main=${Looper.myLooper() == Looper.getMainLooper()}"
            }
        }
        val body = AdPostBody("101", "show", "device", 1)
        // The first call goes to the test server and should succeed with code 0; the second goes
        // to an address the test expects to fail.
        NetworkUtil.fetchInfo(NetworkUtil.initHeaderRetrofitApi<Api>(server.baseUrl(), mapOf("token" to "t")).adPost(body), callback)
        // Waiting after each call keeps the two outcomes in a known order.
        TestServer.waitFor { outcomes.size == 1 }
        NetworkUtil.fetchInfo(NetworkUtil.initHeaderRetrofitApi<Api>("http://127.0.0.1:1/", emptyMap()).adPost(body), callback)
        TestServer.waitFor { outcomes.size == 2 }
        // Both the success and the error callbacks must run on the main looper.
        assertEquals(listOf("success 0 main=true", "error main=true"), outcomes)
    }

    /** Asks for the apk of an app as the ad landing does; the listener's calls go to events. */
    private fun download(name: String, packageName: String, channel: String, url: String, events: MutableList<String>) {
        // The listener and the download data are reached through a CreativeBean that wraps a
        // DataBean, which holds the Creative.
        val creative = Creative().apply {
            app_name = name
            package_name = packageName
            channel_id = channel
            download_url = url
        }
        val bean = CreativeBean().apply { data = CreativeBean.DataBean().apply { this.creative = creative } }
        DownLoadFileUtils.downloadFile(bean, object : DownLoadListener {
            override fun onDownLoadStart() { events += "start" }
            override fun onDownLoadFinish() { events += "finish" }
            override fun onDownLoadError() { events += "error" }
            override fun downloadProgress(progress: Double) {}
        }, context)
    }

    @Test
    fun downloadRenamesTheApkTellsItsListenerAndStartsTheInstall() {
        val server = TestServer.use()
        val events = mutableListOf<String>()
        download("Game", "com.example.game", "7", server.baseUrl() + "media/app.apk", events)
        TestServer.waitFor { "finish" in events || "error" in events }
        assertEquals(listOf("start", "finish"), events)
        // The saved name is the package name with its dots removed, then "_" and the channel:
        // com.example.game with channel 7 becomes comexamplegame_7.apk in the apk folder of the
        // external cache.
        assertTrue(File(context.externalCacheDir, "apk/comexamplegame_7.apk").exists())
        // Without the install permission the app is sent to the settings page first.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(context).nextStartedActivity.action)
    }

    @Test
    fun aFailedDownloadIsAskedForAgain() {
        val server = TestServer.use()
        val events = mutableListOf<String>()
        // Each attempt must report start then error; the second attempt on the same missing file
        // starts again instead of being skipped.
        repeat(2) {
            download("Lost", "com.example.lost", "8", server.baseUrl() + "media/missing.apk", events)
            // Waits for 2 events after the first attempt and 4 after the second.
            TestServer.waitFor { events.size == 2 * (it + 1) }
        }
        assertEquals(listOf("start", "error", "start", "error"), events)
    }

    @Test
    fun permissionsGrantedOrDeniedWithRationale() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val answers = mutableListOf<String>()
        val listener = object : PermissionUtil.OnPermissionRequestListener {
            override fun success() { answers += "success" }
            override fun denied() { answers += "denied" }
        }
        PermissionUtil.requestIOPermission(activity, listener)
        // Idling delivers the request to the activity, so lastRequestedPermission is set.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Set before the result arrives, so PermissionUtil sees a denial that can still be
        // explained, and reports denied.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permissions[2], true)
        activity.onRequestPermissionsResult(request.requestCode, permissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // Denied with 'don't ask again': no rationale.
        PermissionUtil.requestIOPermission(activity, listener)
        shadowOf(Looper.getMainLooper()).idle()
        // A denial with no rationale to show is reported as denied too.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permissions[2], false)
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, permissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // Once all three are granted, the request succeeds at once, with no result callback
        // needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        PermissionUtil.requestIOPermission(activity, listener)
        assertEquals(listOf("denied", "denied", "success"), answers)
    }
}
