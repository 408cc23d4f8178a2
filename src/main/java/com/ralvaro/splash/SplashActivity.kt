/*
 * Runs the splash screen and the startup sequence. initData ensures storage and phone-state
 * permissions (tracking an install on some paths), then registers the device's MD5 client id
 * through SplashViewModel, usually after a one-second delay. When the view model's userInfo emits,
 * the observer saves any user data to SpUtil and starts fetching the splash ad. SplashAdView
 * reports skip, timeout or countdown end through its callback, and all three lead to
 * goToMainActivity. viewModel is set in initView; if initData ran before it, the safe-call
 * register calls would do nothing.
 */
package com.ralvaro.splash

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.github.gzuliyujiang.oaid.DeviceID
import com.ralvaro.advertisement.ad.SplashAdView
import com.ralvaro.advertisement.callback.OnSplashAdCallback
import com.ralvaro.common.model.AdDataBean
import com.ralvaro.common.ui.BaseActivity
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.networklib.permission.PermissionUtil
import com.ralvaro.sensorlib.SensorUtil
import com.ralvaro.splash.viewmodel.SplashViewModel
import com.snail.antifake.jni.EmulatorDetectUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

open class SplashActivity : BaseActivity() {

    private var splashAdView: SplashAdView? = null
    private var splashAdInfo: AdDataBean? = null
    internal var viewModel: SplashViewModel? = null


    /**
     * Runs on every resume, including the first one, and relies on initView having already set
     * splashAdView.
     */
    override fun onResume() {
        super.onResume()
        splashAdView?.countDownSkipTime()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        super.initView()
        splashAdView = findViewById(R.id.splashAdView)
        // NewInstanceFactory builds SplashViewModel through its no-argument constructor.
        viewModel  = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(SplashViewModel::class.java)
        viewModel!!.userInfo.observe(this) {
            // A null emission skips saving but still fetches the ad, so the splash moves on even
            // without user info.
            if(null != it){
                SpUtil(baseContext).setUserInfo(it.master_id, it.author_id, it.nickname, it.headpic, it.sex)
            }
            splashAdView?.fetchSplashAd()
        }
        setCommonUI(true)
        splashAdView?.setOnSplashAdCallback(object : OnSplashAdCallback {
            override fun clickSkip() {
                goToMainActivity()
            }

            override fun timeout() {
                goToMainActivity()
            }

            override fun timeFinish() {
                goToMainActivity()
            }



        })
    }

    override fun initData() {
        super.initData()
        // Below Android M, permissions are granted at install time. This path therefore only
        // tracks the install and then registers after one second.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            lifecycleScope.launch {
                delay(1000)
                SensorUtil.trackAppInstall()
                val clientId = DeviceID.getClientIdMD5()
                viewModel?.register(clientId)
            }
        } else {
            val readStorage = packageManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName)
            val writeStorage = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName)
            val readPhoneState = packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName)
            // When all three permissions are already granted, this path registers without tracking
            // an install, unlike the other two paths.
            if (readStorage == PackageManager.PERMISSION_GRANTED && writeStorage == PackageManager.PERMISSION_GRANTED && readPhoneState == PackageManager.PERMISSION_GRANTED) {
                lifecycleScope.launch {
                    delay(1000)
                    val clientId = DeviceID.getClientIdMD5()
                    viewModel?.register(clientId)
                }
            } else {
                // The install event is sent before the permission prompt, whatever the user then
                // chooses.
                SensorUtil.trackAppInstall()
                PermissionUtil.requestIOPermission(this, object : PermissionUtil.OnPermissionRequestListener {
                    override fun success() {
                        lifecycleScope.launch {
                            delay(1000)
                            val clientId = DeviceID.getClientIdMD5()
                            viewModel?.register(clientId)
                        }
                    }

                    // A denial is not final: the dialog's continue button still registers, so
                    // startup proceeds without the permissions.
                    override fun denied() {
                        showPermissionDialog()
                    }
                })
            }
        }
    }

    /**
     * isDark true ors in the light-status-bar flag; false clears it by anding with the flag's
     * inverse. The decor view is written only when the result differs from its current value.
     */
    private fun setCommonUI(isDark: Boolean) {
        // only for android M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags: Int
            val decorView = window.decorView
            val systemUiVisibility = decorView.systemUiVisibility
            flags = if (isDark) {
                systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // add light ui
            } else {
                systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() //remove light ui
            }
            if (decorView.systemUiVisibility != flags)
                decorView.systemUiVisibility = flags
        }
    }

    private fun goToMainActivity() {
        // On an emulator the process exits with status 0, and navigation never happens.
        if(EmulatorDetectUtil.isEmulator(this)){
            exitProcess(0)
        }
        ARouter.getInstance()
            .build("/main/MainActivity")
            .navigation()
        // Finishing removes the splash, so back from the main screen does not return to it.
        finish()
    }

    /**
     * The continue button registers at once, without the one-second delay used elsewhere. The
     * settings button opens system Settings without registering, so the ad fetch does not start
     * from that choice.
     */
    private fun showPermissionDialog(){
        val dialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.permission_denied))
            .setPositiveButton(getString(R.string.continue_use)){ _: DialogInterface, _: Int ->
                val clientId = DeviceID.getClientIdMD5()
                viewModel?.register(clientId)
            }.setNegativeButton(getString(R.string.go_setting)){ _: DialogInterface, _: Int ->
                val intent = Intent(Settings.ACTION_SETTINGS)
                startActivity(intent)
            }
            .create()
        dialog.show()
    }

}
