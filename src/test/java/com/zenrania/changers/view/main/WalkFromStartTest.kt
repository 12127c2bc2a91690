package com.zenrania.changers.view.main

import android.app.Activity
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.ClassBackend
import com.zenrania.changers.view.home.HomeActivity
import com.zenrania.changers.view.tracking.TrackingActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A new member's way in on a phone of 360 by 740 dp, by touch from the start: the passphrase, the login form, the
 * onboarding, Home, its activity wheel and its tabs. Each touch lands at the control's centre, as a finger's would; every control a
 * screen shows has a size, lies on the screen and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class WalkFromStartTest {
    companion object {
        @BeforeClass @JvmStatic fun startBackend() = ClassBackend.start()
        @AfterClass @JvmStatic fun stopBackend() = ClassBackend.stop()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: Activity

    @Test
    fun aNewMemberReachesEveryTabByTouch() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        screen = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch)
            .setup().visible().get()
        next()
        type(R.id.passphrase_input, "green-commute")
        tap(R.id.passphrase_continue); next()
        tap(R.id.loginChip)
        type(R.id.login_email_edit_text, "tom@examplecorp.example")
        type(R.id.login_password_edit_text, "Secret123")
        tap(R.id.login_button); next()
        tap(R.id.fragment_challengeSettingsWithTeams_continueButton); next()
        tap(R.id.allSetUp_fragment_button); next()
        tap(R.id.skipButton); next()
        assertEquals(HomeActivity::class.java, screen.javaClass)
        idleUntil { screen.findViewById<View>(R.id.wheel_button_walk) != null }
        checkControls()
        val home = screen
        tap(R.id.wheel_button_walk); next()
        assertEquals(TrackingActivity::class.java, screen.javaClass)
        screen = home
        for (tab in listOf(R.id.bottomnav_community, R.id.bottomnav_statistics, R.id.bottomnav_rewards, R.id.bottomnav_more)) {
            tap(tab); next()
            assertEquals(tab, screen.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavView).selectedItemId)
        }
    }

    /** Opens the screen the last one started, once it has settled, and checks its controls. */
    private fun next() {
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("${screen.javaClass.simpleName} opened no screen")
        screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().visible().get()
        settle(2000)
        checkControls()
    }

    private fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /** A finger's touch at the control's centre, once it is scrolled into sight: the control itself must take it. */
    private fun tap(id: Int) {
        val control = screen.findViewById<View>(id)
        control.requestRectangleOnScreen(Rect(0, 0, control.width, control.height), true)
        settle(300)
        val root = control.rootView
        val (x, y) = bounds(control).let { it.exactCenterX() to it.exactCenterY() }
        val taker = taker(root, x.toInt(), y.toInt())
        assertTrue("${name(control)} on ${screen.javaClass.simpleName}: the touch at its centre goes to ${taker?.let(::name)}", taker === control)
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(1000)
        checkControls()
    }

    /** Runs the main looper (animations, web calls' callbacks) for about that many milliseconds. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        idleUntil { System.currentTimeMillis() > end }
    }

    /** The view a touch at (x, y) reaches: the topmost clickable one there, as ViewGroup hands touches down. */
    private fun taker(view: View, x: Int, y: Int): View? {
        if (view.visibility != View.VISIBLE || !bounds(view).contains(x, y)) return null
        if (view is ViewGroup) (view.childCount - 1 downTo 0).forEach { i -> taker(view.getChildAt(i), x, y)?.let { return it } }
        return view.takeIf { it.isClickable }
    }

    /**
     * Every control the screen shows (a clickable view of the app's) has a size and lies on the screen, unless a list or
     * scroll view holds it, and where its centre is in sight, a touch there reaches it (or a control inside it).
     */
    private fun checkControls() {
        val root = screen.window.decorView
        fun visit(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view.isClickable && view.id != View.NO_ID && view.id ushr 24 == 0x7f) {
                val place = bounds(view)
                val where = "${name(view)} on ${screen.javaClass.simpleName} at $place"
                assertTrue("$where has no size", view.width > 0 && view.height > 0)
                assertTrue("$where is off the screen", scrolls(view) ||
                        place.left >= 0 && place.right <= root.width && place.top >= 0 && place.bottom <= root.height)
                val shown = Rect()
                if (view.getGlobalVisibleRect(shown) && shown.contains(place.centerX(), place.centerY())) {
                    val taker = taker(root, place.centerX(), place.centerY())
                    assertTrue("$where is covered by ${taker?.let(::name)}",
                        generateSequence(taker) { it.parent as? View }.any { it === view })
                }
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { visit(view.getChildAt(it)) }
        }
        visit(root)
    }

    private fun scrolls(view: View): Boolean = generateSequence(view.parent as? View) { it.parent as? View }
        .any { it is NestedScrollView || it is android.widget.ScrollView || it is RecyclerView || it.canScrollVertically(1) || it.canScrollVertically(-1) || it.canScrollHorizontally(1) || it.canScrollHorizontally(-1) }

    /** Where the view is laid out in its window (a turned arrow stays where it is laid out). */
    private fun bounds(view: View): Rect {
        var x = 0
        var y = 0
        var at: View = view
        while (true) {
            x += at.left
            y += at.top
            at = at.parent as? View ?: break
            x -= at.scrollX
            y -= at.scrollY
        }
        return Rect(x, y, x + view.width, y + view.height)
    }

    private fun name(view: View) = if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)
}
