package com.ralvaro.common.utils

import android.content.Context

/**
 * The app's one SharedPreferences file. Missing values read as "", false (or the default given)
 * and 0.
 */
class SpUtil(context: Context?) {
    /**
     * A non-null context is required; null throws here.
     */
    private val sp = context!!.getSharedPreferences("ralvaro", Context.MODE_PRIVATE)

    /**
     * Putting a null string removes the key, so it too reads back as "".
     */
    fun getStringValue(key: String): String = sp.getString(key, "") ?: ""

    /**
     * apply() writes to disk in the background, but reads made right after already see the value.
     */
    fun setStringValue(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun getBooleanValue(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun setBooleanValue(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getLongValue(key: String): Long = sp.getLong(key, 0)

    fun setLongValue(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    /**
     * The signed-in user, read back as "selfMasterId", "selfAuthorId", "selfNickName",
     * "selfAvatar" and "selfGender".
     */
    fun setUserInfo(masterId: String?, authorId: String?, nickName: String?, avatar: String?, gender: String?) {
        // One edit and one apply, so the five fields are stored together.
        sp.edit().putString("selfMasterId", masterId).putString("selfAuthorId", authorId)
            .putString("selfNickName", nickName).putString("selfAvatar", avatar)
            .putString("selfGender", gender).apply()
    }
}
