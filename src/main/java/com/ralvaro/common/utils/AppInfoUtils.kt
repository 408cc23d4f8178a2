/*
 * Reads facts about the app from the Android package manager and resources: the distribution
 * channel, package name, app name and version code. Each lookup is a stateless call on the
 * companion object. Most of them catch failures, log them and return a default ("" or 0) instead
 * of throwing. The channel lookups take the manifest meta-data value first and let a channel that
 * the Walle reader finds in the APK override it.
 */
package com.ralvaro.common.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.ralvaro.common.R
import com.meituan.android.walle.ChannelInfo
import com.meituan.android.walle.WalleChannelReader

class AppInfoUtils {
    companion object {
        /**
         * The Walle channel replaces the meta-data "channel_name" value when the reader returns
         * one. If the key is absent, getString gives null and toString turns that into the text
         * "null". If metaData itself is null, the catch block retries Walle alone, and the result
         * stays empty when Walle also has nothing.
         */
        fun getChannel(context: Context): String {
            var channel: String = ""
            try {
                val pm = context.packageManager
                val appInfo: ApplicationInfo = pm.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
                channel = appInfo.metaData.getString("channel_name").toString()

                val info: ChannelInfo? = WalleChannelReader.getChannelInfo(context)
                info?.let {
                    channel = info.channel
                }
            } catch (e: java.lang.Exception) {
                try {
                    val info: ChannelInfo? = WalleChannelReader.getChannelInfo(context)
                    info?.let {
                        channel = info.channel
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                e.printStackTrace()
            }

            return channel
        }

        /**
         * Runs the same lookup as getChannel, with the same precedence and fallbacks.
         */
        fun getChannelUseMajia(context: Context): String {
            var channel: String = ""
            try {
                val appInfo: ApplicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                channel = appInfo.metaData.getString("channel_name").toString()

                val info: ChannelInfo? = WalleChannelReader.getChannelInfo(context)
                info?.let {
                    channel = info.channel
                }
            } catch (e: java.lang.Exception) {
                try {
                    val info: ChannelInfo? = WalleChannelReader.getChannelInfo(context)
                    info?.let {
                        channel = info.channel
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                e.printStackTrace()
            }

            return channel
        }

        /**
         * Asks the package manager for this app's own package info, and returns an empty string if
         * that call throws.
         */
        fun getPackageName(context: Context): String {
            var packageName: String = ""
            try {
                packageName = context.packageManager
                    .getPackageInfo(context.packageName, 0).packageName
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return packageName
        }

        fun getAppName(context: Context): String {
            // Unlike the other lookups this one does not catch, so a missing resource throws to
            // the caller.
            return context.getResources().getString(R.string.app_name)
        }

        fun getVersionCode(context: Context): Long {
            var versionCode: Long = 0
            try {
                val packageManager: PackageManager = context.getApplicationContext().packageManager
                val packageInfo: PackageInfo = packageManager.getPackageInfo(
                    context.getPackageName(),
                    0
                )
                // From API 28 the full Long longVersionCode is read; earlier releases only have
                // the Int versionCode, which is widened. A NameNotFoundException leaves the result
                // at 0.
                versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return versionCode
        }
    }
}
