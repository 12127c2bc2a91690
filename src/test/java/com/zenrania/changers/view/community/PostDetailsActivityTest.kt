/*
 * Exercises a post's detail screen and its comments. Each test logs into CommunityBackend, opens
 * the CommunityActivity timeline and taps the first post. It then builds PostDetailsActivity from
 * the intent that tap recorded and works with the comment list and the new-comment field. Each
 * helper sends its action without waiting, so every caller follows it with an idleUntil on the
 * expected list or label. The menu helper also waits for the row's more button and for the
 * edit/delete dialog, because both appear only after loading.
 */
package com.zenrania.changers.view.community

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.CommunityBackend.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A post's details with its comments (PostDetailsActivity, opened from the timeline) against the backend stand-in. */
// A tall phone screen, so both comments fit below the post.
@Config(qualifiers = "w360dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class PostDetailsActivityTest {
    /**
     * Created and logged in before each test and stopped after it, so comments added in one test
     * are gone in the next.
     */
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
        backend.logIn("tom@examplecorp.example")
    }

    @After
    fun stop() = backend.stop()

    /** Opens the timeline and taps its first post (Mia's, with Tom's comment). */
    private fun openFirstPost(): PostDetailsActivity {
        val timeline = Robolectric.buildActivity(CommunityActivity::class.java, CommunityActivity.createIntent(app)).setup().get()
        val list = timeline.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        // Waiting for two bound rows makes sure row 0 exists and has its text view to tap.
        idleUntil { list.childCount >= 2 }
        list.getChildAt(0).findViewById<View>(R.id.item_postlist_postText).performClick()
        // Robolectric records the started activity instead of launching it, so the test builds
        // PostDetailsActivity from that intent itself.
        val next = shadowOf(timeline).nextStartedActivity
        assertEquals(PostDetailsActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(PostDetailsActivity::class.java, next).setup().get()
    }

    private fun PostDetailsActivity.comments() = findViewById<RecyclerView>(R.id.fragment_postdetails_commentsRecyclerView)

    /**
     * Sets the text and taps send in one step; the same button also sends an edit when the field
     * was filled from the edit menu.
     */
    private fun PostDetailsActivity.comment(text: String) {
        findViewById<EditText>(R.id.fragment_postdetails_newCommentEditText).setText(text)
        findViewById<View>(R.id.fragment_postdetails_newCommentPost).performClick()
    }

    @Test
    fun showsThePostAndItsCommentsAndAddsANewComment() {
        val details = openFirstPost()
        val post = details.findViewById<TextView>(R.id.fragment_postdetails_postLayout)
        // The post and its comments come in two calls, in either order.
        idleUntil { details.comments().childCount == 1 && post.text.isNotEmpty() }
        assertEquals("Who joins the walk at lunch?", details.findViewById<TextView>(R.id.fragment_postdetails_postLayout).text.toString())
        assertEquals(listOf("Count me in!"), details.comments().texts(R.id.item_comment_text))

        details.comment("I'll bring the map.")
        idleUntil { details.comments().childCount == 2 }
        assertEquals(listOf("Count me in!", "I'll bring the map."), details.comments().texts(R.id.item_comment_text))
        // A successful send clears the field for the next comment.
        assertEquals("", details.findViewById<EditText>(R.id.fragment_postdetails_newCommentEditText).text.toString())
    }

    @Test
    fun aBlankCommentIsNotSent() {
        val details = openFirstPost()
        idleUntil { details.comments().childCount == 1 }
        details.comment("   ")
        // The condition never holds, so this returns only once idleUntil stops waiting, giving a
        // send time to start.
        idleUntil { false }
        // With whitespace only, the progress bar must stay GONE, which shows no send was started,
        // and the list must keep its single comment.
        assertEquals(View.GONE, details.findViewById<View>(R.id.fragment_postdetails_newCommentProgressBar).visibility)
        assertEquals(listOf("Count me in!"), details.comments().texts(R.id.item_comment_text))
    }

    @Test
    fun likingACommentCountsTheLike() {
        val details = openFirstPost()
        idleUntil { details.comments().childCount == 1 }
        details.comments().getChildAt(0).findViewById<View>(R.id.item_comment_likeIcon).performClick()
        // The count is at the start of the likes label; the check on "1 " with a space keeps
        // counts such as 10 from passing.
        idleUntil { details.comments().texts(R.id.item_comment_likes).first().startsWith("1") }
        assertTrue(details.comments().texts(R.id.item_comment_likes).first().startsWith("1 "))
    }

    /** Picks an entry of the edit/delete menu of the comment in this row. */
    private fun PostDetailsActivity.commentMenu(row: Int, entry: Int) {
        // The more button becomes VISIBLE only once the row is bound; the ?. chain keeps the
        // condition false while the row is missing.
        idleUntil { comments().getChildAt(row)?.findViewById<View>(R.id.item_comment_more)?.visibility == View.VISIBLE }
        comments().getChildAt(row).findViewById<View>(R.id.item_comment_more).performClick()
        idleUntil { supportFragmentManager.findFragmentByTag("EditDeleteDialogFragment")?.view != null }
        supportFragmentManager.findFragmentByTag("EditDeleteDialogFragment")!!.requireView().findViewById<View>(entry).performClick()
    }

    @Test
    fun theAuthorEditsAndDeletesHerCommentFromItsMenu() {
        // Logging in again replaces the user set in start(), so the comment added below is this
        // user's and shows as row 1 after the existing one.
        backend.logIn("mia@examplecorp.example")
        val details = openFirstPost()
        val label = details.findViewById<TextView>(R.id.fragment_postdetails_commentsLabel)
        details.comment("I'll bring the map.")
        idleUntil { details.comments().childCount == 2 }

        // Choosing edit copies the comment's text back into the new-comment field, so the next
        // comment() call edits it instead of adding a third row.
        details.commentMenu(1, R.id.dialog_editOrDelete_edit)
        val input = details.findViewById<EditText>(R.id.fragment_postdetails_newCommentEditText)
        assertEquals("I'll bring the map.", input.text.toString())
        details.comment("I'll bring two maps.")
        idleUntil { details.comments().texts(R.id.item_comment_text).last() == "I'll bring two maps." }
        assertEquals(listOf("Count me in!", "I'll bring two maps."), details.comments().texts(R.id.item_comment_text))
        // The label begins with the comment count, still 2 after the edit.
        assertTrue(label.text.startsWith("2 "))

        // Deleting row 1 should bring the list and the label back to 1.
        details.commentMenu(1, R.id.dialog_editOrDelete_delete)
        idleUntil { details.comments().childCount == 1 }
        assertEquals(listOf("Count me in!"), details.comments().texts(R.id.item_comment_text))
        assertTrue(label.text.startsWith("1 "))
    }
}
