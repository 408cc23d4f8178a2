package com.ralvaro.tiktokvideo.cache

import android.content.Context
import java.io.File

/**
 * The folder the preloaded video starts are kept in, under the app's cache.
 */
class ProxyVideoCacheManager {
    companion object {
        fun getCacheDir(context: Context): File = File(context.cacheDir, "video-cache")

        fun clearAllCache(context: Context) {
            // Removes the folder with every cached file; PreloadManager makes it again on its next
            // download.
            getCacheDir(context).deleteRecursively()
        }
    }
}
