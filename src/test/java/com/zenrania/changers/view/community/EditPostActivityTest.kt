package com.zenrania.changers.view.community

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.repository.community.PostsRepository
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.CommunityBackend.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Writing a post (EditPostActivity with NewPostFragment) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class EditPostActivityTest {
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
        backend.logIn("mia@examplecorp.example")
    }

    @After
    fun stop() = backend.stop()

    /** The editor, once it has the current challenge's team chips it addresses the post to. */
    private fun openEditor(): EditPostActivity {
        val screen = Robolectric.buildActivity(EditPostActivity::class.java, EditPostActivity.createIntent(app)).setup().get()
        idleUntil { screen.findViewById<ChipGroup>(R.id.fragment_newpost_teamsLayout).childCount > 0 }
        return screen
    }

    private fun postsOnServer() = PostsRepository(AuthTokenCache, RetrofitProvider.sstRetrofit).fetchPosts(0, 50).total

    @Test
    fun aWrittenPostReachesTheServerAndShowsFirstInTheTimeline() {
        val editor = openEditor()
        editor.findViewById<EditText>(R.id.fragment_newpost_edit).setText("Took the train to the fair.")
        shadowOf(editor).clickMenuItem(R.id.actionPost)
        idleUntil { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)

        val timeline = Robolectric.buildActivity(CommunityActivity::class.java, CommunityActivity.createIntent(app)).setup().get()
        val list = timeline.findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        idleUntil { list.childCount >= 3 }
        assertEquals("Took the train to the fair.", list.texts(R.id.item_postlist_postText).first())
        assertEquals(3, postsOnServer())
    }

    @Test
    fun anEmptyPostIsNotSent() {
        val editor = openEditor()
        shadowOf(editor).clickMenuItem(R.id.actionPost)
        idleUntil { false }
        assertFalse(editor.isFinishing)
        assertEquals(2, postsOnServer())
        assertTrue(editor.findViewById<EditText>(R.id.fragment_newpost_edit).text.isEmpty())
    }
}
