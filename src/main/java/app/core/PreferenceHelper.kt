/*
 * A single shared wrapper around one private SharedPreferences file. The typed getters default to
 * null, 0 or false, and every setter commits with apply.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import com.zalderel.android.App

/**
 * 应用唯一的 SharedPreferences 文件（[prefsName]）的读写
 */
class PreferenceHelper private constructor() {
    val prefsName = "chaonengshengdian_prefs"

    private val prefs: SharedPreferences
        get() = App.application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    fun getString(key: String, def: String? = null): String? = prefs.getString(key, def)

    fun getLong(key: String, def: Long = 0L): Long = prefs.getLong(key, def)

    fun getInt(key: String, def: Int = 0): Int = prefs.getInt(key, def)

    fun getBoolean(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        private val instance = PreferenceHelper()

        @JvmStatic
        fun getInstance(): PreferenceHelper = instance
    }
}
