package com.qualavan.lifelapse.tools.view_tools

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * The ActivityManager service an activity gets from getSystemService keeps that activity as its
 * context, so the service would hold a destroyed activity. On destroy the service is pointed at
 * the application instead.
 */
class ActivityManagerDetacher : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        try {
            val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
            val contextField = ActivityManager::class.java.getDeclaredField("mContext")
            contextField.isAccessible = true
            contextField.set(manager, activity.applicationContext)
        } catch (e: Exception) {
            // Another Android version may keep no such field: nothing to detach then.
            e.printStackTrace()
        }
    }
}
