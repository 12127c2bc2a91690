package com.zenrania.commonclient.view.shared

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

/**
 * The activity behind a context: the context itself or, through the context wrappers around it
 * (a view's themed context, a dialog's), the first AppCompatActivity; null when there is none.
 */
fun Context.findActivity(): AppCompatActivity? {
    var current: Context? = this
    while (current != null) {
        if (current is AppCompatActivity) return current
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}

object ActivityUtils {

    @JvmStatic
    fun findActivity(context: Context?): AppCompatActivity? = context?.findActivity()

    @JvmStatic
    fun getActivity(context: Context?): AppCompatActivity? = findActivity(context)

    @JvmStatic
    fun getActivityFrom(context: Context?): AppCompatActivity? = findActivity(context)

    @JvmStatic
    fun toAppCompatActivity(activity: Activity?): AppCompatActivity? = activity as? AppCompatActivity
}
