/*
 * Holds a RecyclerView item view; it adds no fields or behaviour.
 */
package com.ralvaro.tiktokvideo.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TiktokVideoHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

}
