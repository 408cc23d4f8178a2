/*
 * Exposes a companion click handler taking an ad and a context, branching on target_type.
 */
package com.ralvaro.advertisement.utils

import android.content.Context

import com.ralvaro.common.model.AdDataBean

class AdClickUtils {
    companion object{
        fun adClick(adInfo :AdDataBean,context: Context){
            if (adInfo.target_type == "1"){

            }

        }
    }
}
