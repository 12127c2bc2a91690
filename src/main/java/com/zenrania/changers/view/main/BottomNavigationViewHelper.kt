/*
 * Adjusts the items of a Material BottomNavigationView. disableShiftMode forces labels on and
 * turns shifting off for each item. setNotificationBadge inflates a count badge into the item at a
 * given index. Both cast the nav view's first child directly to BottomNavigationMenuView, so they
 * rely on that child layout.
 */
package com.zenrania.changers.view.main

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

object BottomNavigationViewHelper {
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = BottomNavigationView.LABEL_VISIBILITY_LABELED
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            for (i in 0 until menuView.childCount) {
                // Each child is cast directly to BottomNavigationItemView, so any other child type
                // would throw ClassCastException, which neither catch clause handles.
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShifting(false)
                // re-apply the checked state after disabling shifting
                item.setChecked(item.getItemData()?.isChecked == true)
            }
        } catch (e: NoSuchFieldException) {
            ChangersLogger.logException("Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            ChangersLogger.logException("Unable to change value of shift mode", e)
        }

    }

    fun setNotificationBadge(navView: BottomNavigationView, position: Int, count: Int) {
        val menuView = navView.getChildAt(0) as BottomNavigationMenuView
        // A safe cast, so an index with no item view gives null. The badge is then inflated
        // without a parent and never added.
        val itemView = menuView.getChildAt(position) as? BottomNavigationItemView
        val badge = LayoutInflater.from(navView.context).inflate(R.layout.view_badge, itemView, false)
        val countTv = badge.findViewById<AppCompatTextView>(R.id.notif_count)

        Sydalio.setText(countTv, NumberFormatter.formatWholeInt(count))
        // A count of 3 shows the formatted "3". Zero or any negative count inflates the badge but
        // hides it with GONE.
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        itemView?.addView(badge)
    }
}
