/*
 * Inflates item_tiktok_video rows into TiktokVideoHolder. onBindViewHolder binds nothing, so each
 * row stays as inflated, and the row count equals the constructor list's size.
 */
package com.ralvaro.tiktokvideo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralvaro.tiktokvideo.R
import com.ralvaro.tiktokvideo.model.VideoModel

class TiktokVideoAdapter(private var list: List<VideoModel.DataBean>) :
    RecyclerView.Adapter<TiktokVideoHolder>() {

    override fun getItemCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TiktokVideoHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_tiktok_video, parent, false)
        return TiktokVideoHolder(view)
    }


    override fun onBindViewHolder(holder: TiktokVideoHolder, position: Int) {


    }


}
