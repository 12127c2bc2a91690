/*
 * Drives the profile editing screen under Robolectric against a server that ClassBackend starts
 * once for the whole class. Native graphics mode is used so that decoded bitmaps have real pixels
 * to check. Each test logs in with MoreScreenActivityTest's cached-profile helper and forgets the
 * user afterwards. The test edits the name and about text, picks a gallery photo and passes it
 * through the crop activity, then saves with the done item. It checks the server record, then
 * reopens the screen and checks the fields and the loaded picture.
 */
package com.zenrania.changers.view.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.zenrania.changers.allianz.R
import com.zenrania.changers.view.settings.MoreScreenActivityTest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import com.zenrania.changers.view.community.CommunityBackend.Companion.idleUntil
import com.zenrania.changers.view.community.ClassBackend

/** Editing the profile (ProfileActivity, opened from the More tab) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The server is started and stopped once per class, so all tests share one server state.
     */
    companion object {
        @JvmStatic @BeforeClass fun start() = ClassBackend.start()
        @JvmStatic @AfterClass fun stop() = ClassBackend.stop()
    }

    @Before
    fun logIn() = MoreScreenActivityTest.logInWithCachedProfile(app)

    @After
    fun forgetUser() = MoreScreenActivityTest.forgetUser()

    /**
     * Waits until the fragment holds a loaded profile, because the tests read and overwrite the
     * fields that this load fills in.
     */
    private fun open(): ActivityController<ProfileActivity> =
        Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.createIntent(app)).setup()
            .also { screen -> idleUntil { fragment(screen.get()).profile != null } }

    private fun fragment(screen: ProfileActivity) =
        screen.supportFragmentManager.findFragmentById(R.id.viewProfileActivity_fragment) as ProfileFragment

    /**
     * Matches both "Ann" and "Anna", so it finds the same user before and after the rename. It
     * throws if no such user exists.
     */
    private fun user() = ClassBackend.server.state().users.values.first { it["firstname"].asString.startsWith("Ann") }

    /** A photo in the gallery, as the host's picker hands it over. */
    private fun galleryPhoto(): Uri {
        val file = File(app.cacheDir, "gallery.jpg")
        // A solid green 800x600 JPEG at quality 90. Because the colour is uniform, the
        // centre-pixel check still holds after JPEG loss, cropping and scaling.
        file.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun nameAboutAndPictureAreSavedAndShownOnReopening() {
        val controller = open()
        val screen = controller.get()
        val profile = fragment(screen)
        profile.binding.profileFragmentFirstName.setText("Anna")
        profile.binding.profileFragmentAboutMeText.setText("I cycle to work.")

        // The picture: from the gallery, then through the crop.
        profile.binding.profileFragmentUserPicture.performClick()
        // Idling lets the click's dialog fragment attach, so it can be found by tag below.
        shadowOf(Looper.getMainLooper()).idle()
        screen.supportFragmentManager.findFragmentByTag("PhotoOptionsDialogFragment")!!.requireView()
            .findViewById<View>(R.id.dialog_cameraOrGallery_pickFromLibrary).performClick()
        // Reading nextStartedActivityForResult consumes the gallery request; its intent is used
        // below to deliver the reply.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Answers the picker request with the file URI, as a gallery app would.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(galleryPhoto()))
        // The screen starts the crop activity only after handling the picked photo, so the test
        // waits for that request.
        idleUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val crop = shadowOf(screen).nextStartedActivityForResult
        // The crop activity really runs with the screen's intent. Whatever result code and intent
        // it has set after setup are handed back to the screen.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // A non-null avatarUri means a picture is waiting to be uploaded.
        assertNotNull(profile.avatarUri)

        shadowOf(screen).clickMenuItem(R.id.action_done)
        // The save is finished only when the server record has an image and the loading view is
        // hidden again.
        idleUntil { user().has("image") && screen.findViewById<View>(R.id.viewProfileActivity_loading).visibility == View.GONE }
        assertEquals("Anna", user()["firstname"].asString)
        assertEquals("I cycle to work.", user()["about"].asString)
        // A successful save clears the pending picture.
        assertNull(profile.avatarUri)
        // The first instance is fully destroyed, so the reopened screen has to load everything
        // again.
        controller.pause().stop().destroy()

        val again = fragment(open().get())
        assertEquals("Anna", again.binding.profileFragmentFirstName.text.toString())
        assertEquals("I cycle to work.", again.binding.profileFragmentAboutMeText.text.toString())
        // The reopened fragment's profile carries the same image link the server stored.
        assertEquals(user()["image"].asString, again.profile!!.user.image)
        // The uploaded picture, loaded from the link the server handed out.
        val picture = again.binding.profileFragmentUserPicture.findViewById<ImageView>(R.id.avatar_background)
        idleUntil { picture.drawable is BitmapDrawable }
        // With a 800x600 source, the centre pixel falls inside the picture whatever crop or
        // scaling is applied.
        val pixel = (picture.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50) // the gallery's green photo
    }
}
