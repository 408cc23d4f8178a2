/*
 * Starts video playback and reports ad impressions whenever the list stops scrolling. The scroll
 * listener registered in initView calls autoPlayVideo at rest. autoPlayVideo walks the attached
 * child views in layout order and reads each one's holder from its tag. It then passes the first
 * fully visible holder's position to startPlay.
 */
package com.ralvaro.tiktokvideo.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.oaid.DeviceID
import com.ralvaro.common.utils.Loge
import com.ralvaro.networklib.depository.PublicDepository
import com.ralvaro.sensorlib.SensorUtil
import com.ralvaro.tiktokvideo.adapter.VideoRecyclerViewAdapter

open class RecyclerViewAutoPlayFragment : RecycleViewFragment() {

    override fun initView() {
        super.initView()
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Checking only the idle state avoids re-running the scan on every frame of a drag
                // or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayVideo(recyclerView)
                }
            }

        })
    }

    override fun initData() {
        super.initData()
    }

    // Reports fully visible ads and starts playback of the first fully visible item.
    private fun autoPlayVideo(recyclerView: RecyclerView?) {
        recyclerView?.let {
            val count = recyclerView.childCount
            Loge.out("count = $count")
            if (count > 0) {
                for (i in 0 until count) {
                    val itemView = recyclerView.getChildAt(i) ?: continue
                    // Each child's tag must hold a VideoHolder, or this cast throws.
                    val holder = itemView.tag as VideoRecyclerViewAdapter.VideoHolder
                    val rt = Rect()
                    holder.feedAdView?.getLocalVisibleRect(rt)
                    val adHeight = holder.feedAdView?.height ?: 0
                    Loge.out("adHeight = $adHeight")
                    Loge.out("adHeight2 = ${rt.bottom}")
                    // getLocalVisibleRect gives the unclipped part in the view's own coordinates,
                    // so top 0 and bottom equal to height means fully shown. For example, a 300px
                    // ad half cut off at the bottom yields bottom 150. A null ad view leaves both
                    // at 0, but the visibility check below then fails.
                    if (rt.top == 0 && rt.bottom == adHeight) {
                        if (holder.feedAdView?.visibility == View.VISIBLE) {
                            val adInfo = videoList[holder.mPosition].adInfo
                            SensorUtil.trackAdCustom("adshow", adInfo?.adid, "4")
                            PublicDepository.uploadAdRecord("show", DeviceID.getClientIdMD5(), adInfo?.adid)
                        }
                    }
                    val rect = Rect()
                    holder.container?.getLocalVisibleRect(rect)
                    val height: Int = holder.container?.height ?: 0
                    if (rect.top == 0 && rect.bottom == height) {
                        startPlay(holder.mPosition)
                        // Returning here means only the earliest fully visible child plays, and
                        // later children get no ad check.
                        return
                    }
                }
            }
        }
    }

}
