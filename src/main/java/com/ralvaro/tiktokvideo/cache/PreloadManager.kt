package com.ralvaro.tiktokvideo.cache

import android.content.Context
import com.ralvaro.common.utils.Loge
import com.ralvaro.common.utils.MD5Util
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Fetches the first PRELOAD_LENGTH bytes of the videos near the current one into the cache folder,
 * so they start at once; a video whose whole file fits is then played from the cache.
 */
class PreloadManager private constructor(context: Context) {
    private val cacheDir = ProxyVideoCacheManager.getCacheDir(context)
    /**
     * One thread, so tasks download one at a time in submit order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Keyed by url, so each url has at most one task; insertion order is kept.
     */
    private val tasks = LinkedHashMap<String, PreloadTask>()

    companion object {
        // 512 KB: about the first seconds of a feed video
        const val PRELOAD_LENGTH = 512 * 1024

        @Volatile
        private var instance: PreloadManager? = null

        fun getInstance(context: Context?): PreloadManager =
            instance ?: synchronized(this) {
                // The application context is kept so that no activity is held by the singleton.
                // Only the first call needs a non-null context.
                instance ?: PreloadManager(context!!.applicationContext).also { instance = it }
            }
    }

    @Synchronized
    fun addPreloadTask(url: String?, position: Int) {
        // Empty urls and urls already tracked are ignored.
        if (url.isNullOrEmpty() || tasks.containsKey(url)) return
        tasks[url] = PreloadTask(url, position).also { it.start() }
    }

    @Synchronized
    fun removePreloadTask(url: String?) {
        // Cancel only sets a flag, so a running download stops at its next read.
        tasks.remove(url)?.cancel()
    }

    @Synchronized
    fun removeAllPreloadTask() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }

    /**
     * While the pager moves, the tasks not ahead of position in the scroll direction stop.
     */
    @Synchronized
    fun pausePreload(position: Int, isReverse: Boolean) {
        tasks.values.filterNot { it.isAhead(position, isReverse) }.forEach { it.cancel() }
    }

    /**
     * When the pager rests, the tasks ahead of position in the scroll direction carry on.
     */
    @Synchronized
    fun resumePreload(position: Int, isReverse: Boolean) {
        tasks.values.filter { it.isAhead(position, isReverse) }.forEach { it.start() }
    }

    /**
     * The cached file when it holds the whole video, else the url itself.
     */
    fun getPlayUrl(url: String): String = cacheFile(url).let { if (it.exists()) it.absolutePath else url }

    private fun cacheFile(url: String) = File(cacheDir, MD5Util.MD5LowerCase(url))

    private inner class PreloadTask(val url: String, val position: Int) : Runnable {
        // Partial bytes go to this separate file, so a cut-short download is never taken for the
        // whole video.
        private val part = File(cacheDir, MD5Util.MD5LowerCase(url) + ".part")
        private var future: Future<*>? = null
        @Volatile
        private var cancelled = false

        // Scrolling forward, only later positions are ahead; in reverse, only earlier ones. The
        // current position is never ahead.
        fun isAhead(current: Int, isReverse: Boolean) = if (isReverse) position < current else position > current

        fun start() {
            // Running, or its start or whole file already cached
            if (future?.isDone == false || cacheFile(url).exists() || part.length() >= PRELOAD_LENGTH) return
            // The flag is cleared before submitting, so a task cancelled earlier can run again.
            cancelled = false
            future = executor.submit(this)
        }

        fun cancel() {
            cancelled = true
        }

        override fun run() {
            try {
                // The folder is made on each run, since clearAllCache may have deleted it.
                cacheDir.mkdirs()
                val connection = URL(url).openConnection() as HttpURLConnection
                var whole = false
                // Each run starts the .part over, as outputStream() truncates it.
                connection.inputStream.use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var total = 0
                        // Reading stops on cancel or once PRELOAD_LENGTH is reached. The last read
                        // can pass the limit by up to 8191 bytes.
                        while (!cancelled && total < PRELOAD_LENGTH) {
                            val read = input.read(buffer)
                            // End of stream before the limit means the whole video is in hand.
                            if (read < 0) {
                                whole = true
                                break
                            }
                            output.write(buffer, 0, read)
                            total += read
                        }
                    }
                }
                connection.disconnect()
                // A whole file becomes the video's cache; a start stays in its .part file.
                if (whole) part.renameTo(cacheFile(url))
            } catch (e: Exception) {
                // A failed task leaves no .part, so a later start() downloads it again.
                part.delete()
                Loge.out("preload $position failed: $e")
            }
        }
    }
}
