/*
 * Single-method callback that an implementer uses to react to a dismissal.
 */
package com.ralvaro.commentlib.callback

interface OnDismissCallback {
    fun dismiss();
}
