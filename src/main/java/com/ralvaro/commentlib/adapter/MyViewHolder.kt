/*
 * Plain ViewHolder that TextImageAdapter uses for each media cell.
 */
package com.ralvaro.commentlib.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
