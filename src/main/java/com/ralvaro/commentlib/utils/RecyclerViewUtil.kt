package com.ralvaro.commentlib.utils

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Keeps a bottom sheet from being dragged down while the list inside it is not at its top, so a
 * downward swipe scrolls the list back first.
 */
class RecyclerViewUtil {
    private var recyclerView: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            var sheet: View? = recyclerView
            // Walks up to the nearest ancestor whose behavior is a BottomSheetBehavior. With none
            // found, nothing changes.
            while (sheet != null && (sheet.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior !is BottomSheetBehavior) {
                sheet = sheet.parent as? View
            }
            // canScrollVertically(-1) is true while the list can still scroll up, that is, while
            // it is not at its top.
            sheet?.let { BottomSheetBehavior.from(it).isDraggable = !recyclerView.canScrollVertically(-1) }
        }
    }

    fun initScrollListener(recyclerView: RecyclerView?) {
        // Detaches from any previous list first, so the listener sits on one list at a time.
        destroy()
        this.recyclerView = recyclerView
        recyclerView?.addOnScrollListener(scrollListener)
    }

    fun destroy() {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = null
    }
}
