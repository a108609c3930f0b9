/*
 * Saves the current wall-clock time in milliseconds under main_resume_time and logs it each time
 * the main page resumes.
 */
package app.core

import android.util.Log

/**
 * 主页面回到前台时记下时间（键 main_resume_time）
 */
object AppResumeHelper {
    fun onResume() {
        val now = System.currentTimeMillis()
        PreferenceHelper.getInstance().putLong("main_resume_time", now)
        Log.i("AppResumeHelper", "main resumed at $now")
    }
}
