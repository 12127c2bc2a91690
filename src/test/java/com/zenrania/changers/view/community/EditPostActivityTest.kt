/*
 * Drives the post editor end to end through Robolectric. Each test logs a user into a fresh
 * CommunityBackend, opens EditPostActivity and fills NewPostFragment with text, a photo or a GIF.
 * It then taps the post menu item and checks the result in two places: on the server through
 * PostsRepository, and in a newly built CommunityActivity timeline. Asynchronous work is waited
 * out with idleUntil on a visible condition. The helpers post() and timeline() bundle that wait
 * with their action, so the assertions after them see settled state.
 */
package com.zenrania.changers.view.community

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Writing a post (EditPostActivity with NewPostFragment) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class EditPostActivityTest {
    /**
     * Built anew in start() before every test and stopped in stop() after it, so no posts or
     * logins carry from one test to the next.
     */
    private lateinit var backend: CommunityBackend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        backend = CommunityBackend()
        // This is the default author; a test may call logIn again to switch users before opening
        // any screen.
        backend.logIn("mia@examplecorp.example")
    }

    @After
    fun stop() = backend.stop()

    /** The editor, once it has the current challenge's team chips it addresses the post to. */
    private fun openEditor(): EditPostActivity {
        // setup() runs create, start and resume, so NewPostFragment is attached and loading before
        // the wait below begins.
        val screen = Robolectric.buildActivity(EditPostActivity::class.java, EditPostActivity.createIntent(app)).setup().get()
        // The team chips arrive asynchronously; waiting for at least one keeps a post from being
        // sent before it has a team to be addressed to.
        idleUntil { screen.findViewById<ChipGroup>(R.id.fragment_newpost_teamsLayout).childCount > 0 }
        return screen
    }

    /**
     * Reads the total from a page of up to 50 posts: the server holds 2 before a test posts, so
     * one post makes 3 and a refused post leaves 2.
     */
    private fun postsOnServer() = PostsRepository(AuthTokenCache, RetrofitProvider.sstRetrofit).fetchPosts(0, 50).total

    /**
     * A page of size 1 at offset 0 returns the newest post only; the !! fails the test if the
     * answer carries no post list.
     */
    private fun newestPostOnServer() = PostsRepository(AuthTokenCache, RetrofitProvider.sstRetrofit).fetchPosts(0, 1).posts!!.first()

    /**
     * The cast throws if the content container holds any fragment other than NewPostFragment.
     */
    private fun EditPostActivity.fragment() = supportFragmentManager.findFragmentById(R.id.content) as NewPostFragment

    private fun EditPostActivity.post() {
        // The shadow fires the menu item directly, so no toolbar has to be laid out or opened.
        shadowOf(this).clickMenuItem(R.id.actionPost)
        // The editor finishes itself once the send succeeds, so isFinishing marks the end of the
        // upload, and the result it leaves must be RESULT_OK.
        idleUntil { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    }

    /**
     * Waits for 3 rows, which are the 2 posts present before the test plus the one it wrote.
     */
    private fun timeline(): CommunityActivity = Robolectric.buildActivity(CommunityActivity::class.java, CommunityActivity.createIntent(app))
        .setup().get().also { idleUntil { (it.posts().adapter?.itemCount ?: 0) >= 3 } }

    private fun CommunityActivity.posts() = findViewById<RecyclerView>(R.id.community_fragment_recyclerView)

    @Test
    fun aWrittenPostReachesTheServerAndShowsFirstInTheTimeline() {
        val editor = openEditor()
        editor.findViewById<EditText>(R.id.fragment_newpost_edit).setText("Took the train to the fair.")
        editor.post()
        // Row 0 of the timeline is the newest post, so the text just written must come first.
        assertEquals("Took the train to the fair.", timeline().posts().texts(R.id.item_postlist_postText).first())
        assertEquals(3, postsOnServer())
    }

    @Test
    fun aMemberWithoutAChallengePostsToHerOrganisation() {
        // This user has no challenge, so no team chips ever appear; openEditor() would wait on
        // them in vain, which is why the activity is built directly.
        backend.logIn("lea@example.net")
        val editor = Robolectric.buildActivity(EditPostActivity::class.java, EditPostActivity.createIntent(app)).setup().get()
        editor.findViewById<EditText>(R.id.fragment_newpost_edit).setText("Walked to the market.")
        editor.post()
        assertEquals("Walked to the market.", newestPostOnServer().post)
    }

    @Test
    fun anEmptyPostIsNotSent() {
        val editor = openEditor()
        shadowOf(editor).clickMenuItem(R.id.actionPost)
        // The condition never holds, so this returns only once idleUntil stops waiting, which
        // leaves time for any send to reach the server.
        idleUntil { false }
        // An empty text must neither finish the editor nor add a post, so the server count stays
        // at 2 and the field stays empty.
        assertFalse(editor.isFinishing)
        assertEquals(2, postsOnServer())
        assertTrue(editor.findViewById<EditText>(R.id.fragment_newpost_edit).text.isEmpty())
    }

    @Test
    fun aPhotoFromTheLibraryIsPostedAndOpensFullScreenFromTheTimeline() {
        val editor = openEditor()
        editor.findViewById<View>(R.id.fragment_newpost_cameraButton).performClick()
        // The photo options dialog is added under this tag, and its buttons exist only once its
        // view has been created.
        idleUntil { editor.supportFragmentManager.findFragmentByTag("PhotoOptionsDialogFragment")?.view != null }
        editor.supportFragmentManager.findFragmentByTag("PhotoOptionsDialogFragment")!!.requireView()
            .findViewById<View>(R.id.dialog_cameraOrGallery_pickFromLibrary).performClick()
        // The device's picker hands back a photo from the library.
        val picker = shadowOf(editor).nextStartedActivityForResult.intent
        // The library choice must ask the system for content with ACTION_GET_CONTENT rather than
        // open the camera.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // Writes a real 64 by 48 JPEG so that the editor has an actual image file to read.
        val photo = File(app.cacheDir, "bike.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        // Hands the file URI back as the picker's reply, as the system would after a choice.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // pictureFile is set only after the reply has been handled; posting earlier would send the
        // text without the photo.
        idleUntil { editor.fragment().pictureFile != null }
        editor.post()
        val image = newestPostOnServer().image!!
        assertTrue(image.endsWith(".jpg"))

        val timeline = timeline()
        // A long press on the preview of row 0, the post just made, opens the full-screen dialog.
        timeline.posts().getChildAt(0).findViewById<View>(R.id.item_postlistcontents_postImagePreview).performLongClick()
        val fullScreen = timeline.supportFragmentManager
        idleUntil { fullScreen.findFragmentByTag("FullscreenImageDialogFragment")?.view != null }
        val dialog = fullScreen.findFragmentByTag("FullscreenImageDialogFragment")!!
        // The dialog gets the path the server returned as its image_path argument.
        assertEquals(image, dialog.requireArguments().getString("image_path"))
        // The picture the server keeps, loaded from the link it handed out.
        val picture = dialog.requireView().findViewById<ImageView>(R.id.fullscreenpreview_image)
        // The picture is downloaded and decoded asynchronously, so the drawable becomes a
        // BitmapDrawable only once it has loaded.
        idleUntil { picture.drawable is BitmapDrawable }
        assertTrue(picture.drawable is BitmapDrawable)
    }

    @Test
    fun aGifFoundInTheSearchIsPostedWithThePost() {
        val editor = openEditor()
        editor.findViewById<EditText>(R.id.fragment_newpost_edit).setText("Friday mood")
        editor.findViewById<View>(R.id.fragment_newpost_gifButton).performClick()
        idleUntil { editor.supportFragmentManager.findFragmentByTag("GifSearchDialog")?.view != null }
        val search = editor.supportFragmentManager.findFragmentByTag("GifSearchDialog")!!.requireView()
        // onEditorAction with IME_ACTION_SEARCH starts the search, as the keyboard's search key
        // would.
        search.findViewById<EditText>(R.id.dialog_searchgif_edit).apply { setText("bike") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.dialog_searchgif_results)
        // Giphy's catalogue has two bike GIFs; one can be chosen once its picture has loaded.
        idleUntil { results.childCount == 2 && results.getChildAt(1).findViewById<View>(R.id.item_giphyresult_progressBar).visibility == View.GONE }
        // Picks the second result, whose picture the wait above has shown to be loaded.
        results.getChildAt(1).findViewById<View>(R.id.item_giphyresult_imageView).performClick()
        // gifFile is set once the chosen GIF is ready; posting before that would leave the image
        // out.
        idleUntil { editor.fragment().gifFile != null }
        editor.post()
        assertEquals("Friday mood", newestPostOnServer().post)
        // The server keeps the GIF under a .gif name, unlike the photo's .jpg.
        assertTrue(newestPostOnServer().image!!.endsWith(".gif"))
    }

    @Test
    fun aLinkInAPostShowsThePreviewOfItsPageInTheTimeline() {
        val editor = openEditor()
        // The URL inside the text is what makes the timeline fetch a preview of the page.
        editor.findViewById<EditText>(R.id.fragment_newpost_edit).setText("Join in: https://news.example.org/cycling-week")
        editor.post()
        val timeline = timeline()
        val title = timeline.posts().getChildAt(0).findViewById<TextView>(R.id.item_postlist_linkPreviewTitle)
        val picture = timeline.posts().getChildAt(0).findViewById<ImageView>(R.id.item_postlist_linkPreviewImage)
        // The title and picture are filled after the row is bound, so the wait covers both before
        // either is asserted.
        idleUntil { title.text.toString() == "Cycling week starts on Monday" && picture.drawable is BitmapDrawable }
        assertEquals("Cycling week starts on Monday", title.text.toString())
        assertTrue(picture.drawable is BitmapDrawable)
    }
}
