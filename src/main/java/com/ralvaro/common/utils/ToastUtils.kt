/*
 * Shows the text as a short toast from the context it was built with.
 */
package com.ralvaro.common.utils

import android.content.Context
import android.widget.Toast

class ToastUtils(private val context: Context) {
    fun show(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
