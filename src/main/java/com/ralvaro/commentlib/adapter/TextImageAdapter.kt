/*
 * Shows comment media as cells inflated from item_textimage and loads each media_url into the
 * cell's image with Glide. The two flags are applied once per holder, when it is created. Only the
 * image is ever bound; the text view is never filled. setData swaps the list and redraws every
 * cell.
 */
package com.ralvaro.commentlib.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralvaro.commentlib.R
import com.ralvaro.commentlib.model.CommentMedia

class TextImageAdapter (private var textOnly: Boolean, private var imageOnly: Boolean, list : List<CommentMedia>): RecyclerView.Adapter<MyViewHolder>(){
    /**
     * Nullable field; getItemCount reports 0 while it is null, and onBindViewHolder force-unwraps
     * it.
     */
    private var list: List<CommentMedia>? = list

    fun setData(list : List<CommentMedia>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_textimage, parent, false)
        val holder = MyViewHolder(view)
        // If both flags are true, textOnly wins and the text stays visible.
        if (textOnly)
            holder.itemView.findViewById<ImageView>(R.id.image).visibility = View.GONE
        else if (imageOnly)
            holder.itemView.findViewById<TextView>(R.id.text).visibility = View.GONE
        return holder
    }

    /**
     * When textOnly is set, the image still loads, but into a hidden view.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(holder.itemView)
            .load(Uri.parse(list!![position].media_url))
            .fitCenter()
            .into(holder.itemView.findViewById(R.id.image))
    }

    override fun getItemCount(): Int {
        return if (list == null) {
            0
        } else {
            list!!.size
        }
    }

}
