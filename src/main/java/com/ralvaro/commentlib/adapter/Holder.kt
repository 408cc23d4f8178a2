/*
 * Plain ViewHolder that CommentAdapter uses for both comment and footer rows.
 */
package com.ralvaro.commentlib.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
