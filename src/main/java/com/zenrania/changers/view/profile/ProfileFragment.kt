/*
 * Shows and edits a user profile: first and last name and about text in input fields, avatar and
 * background images from camera or gallery, and privacy toggles that go to
 * ProfileSettingsPresenter. Loading starts in onActivityCreated through ReadProfile, and the
 * presenter then calls back into the ProfileSettingsView methods here, which show or hide parts of
 * the layout or fill it through bindProfile. For an image, a click listener sets editingBackground
 * and opens the options dialog. onTakePhoto or onPickFromLibrary then starts an activity, and
 * onActivityResult passes the image to loadAndRotateImage, which writes a scaled JPEG and opens
 * the cropper; the crop result lands in avatarUri or backgroundUri. The shared editingBackground
 * flag must be set before that chain starts, and hasChanges compares the edited fields with the
 * loaded profile.
 */
package com.zenrania.changers.view.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import coil.load
import coil.size.Scale
import com.sydalio.android.Sydalio
import com.zenrania.changers.BuildConfig
import com.zenrania.changers.allianz.R
import com.zenrania.changers.base2.TrackingBaseActivity
import com.zenrania.changers.binding.ProfileFragmentBinding
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Competitor
import com.zenrania.changers.domain.model.statistics.PrivacySettings
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.retrofit.AuthorisedWebApi
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.community.AboutUserFragment
import com.zenrania.changers.view.kudos.OrganisationDetailsActivity
import com.zenrania.changers.view.login.ResetPasswordActivity
import com.zenrania.changers.view.morescreen.ProfileSettingsPresenter
import com.zenrania.changers.view.shared.PhotoOptionsDialogFragment
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.messages.Message
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as the target of the photo options dialog through PhotoOptionsListener, and as the
 * presenter's view through ProfileSettingsView.
 */
class ProfileFragment : Hilt_ProfileFragment(),PhotoOptionsDialogFragment.PhotoOptionsListener,ProfileSettingsPresenter.ProfileSettingsView {

    
    /**
     * Assigned in onCreateView; every view method below reads it, so none of them may run before
     * the view is inflated.
     */
    lateinit var binding:ProfileFragmentBinding
    private lateinit var presenter:ProfileSettingsPresenter
    /**
     * Profile as last bound; it is the baseline that hasChanges compares against and the source
     * for the preview and the dialog's remove option.
     */
    @JvmField var profile: Profile?=null
    /**
     * Mirrors the about field through its text watcher; empty text is stored as null.
     */
    @JvmField var aboutText: String?=null
    @JvmField var firstName:String=""
    @JvmField var lastName:String=""
    /**
     * Tells which image flow is running: true for the background and false for the avatar. The two
     * click listeners set it before the dialog opens, and the request codes, the scaling and the
     * crop result all read it later.
     */
    internal var editingBackground:Boolean=false
    /**
     * Local crop result for the avatar; while non-null it overrides the profile's image in
     * bindProfile and makes hasChanges report true.
     */
    @JvmField var avatarUri: Uri?=null
    @JvmField var backgroundUri: Uri?=null
    val webApi= AuthorisedWebApi(AuthTokenCache)
/**
 * Receives the ReadProfile results started in onActivityCreated and holds this fragment to report
 * them back.
 */
internal val readCallback=ProfileReadCallback(this)
    internal val statisticsCallback=ProfileUserStatisticsCallback()

    /**
     * Resolves to background.jpg inside the app-private "images" directory. If creating the
     * directory throws, a non_fatal analytics event is sent and the same File is still returned.
     */
    internal val imagesDirectory:File
        
get() {
            val cw= ContextWrapper(activity)
            val directory= cw.getDir("images", Context.MODE_PRIVATE)
            if ( !directory.exists()) {
                try {
                    directory.mkdir()
                } catch (e:Throwable) {
                    analytics.sendCustomEvent("non_fatal", Bundle().apply {
                        putString("details",  "directory images cannot be created")
                        putString("stacktrace", Log.getStackTraceString(e))
                    })
                }

            }
        return File(directory,"background.jpg")
        }

    /**
     * Wires every interactive view once per created view; onViewCreated calls it after setTexts.
     */
    private fun setupClickListeners() {
        ViewUtils.presentSafely(this) {
val openChangeEmailListener=View.OnClickListener {
startChangeEmailActivity()
}
            val photoOptionsListener=View.OnClickListener {
// Cleared before the dialog opens, so the later camera, gallery and crop results take the avatar
// path; 124 is the target request code handed to the dialog.
editingBackground = false
val fm=fragmentManager ?: return@OnClickListener
val ft=fm.beginTransaction() ?: return@OnClickListener

// The remove option is offered only when the avatar string is non-empty, while the background
// listener checks only for non-null.
PhotoOptionsDialogFragment().also { d ->
d.setShowRemovePhoto(!TextUtils.isEmpty(profile?.user?.image))
d.setTargetFragment(this@ProfileFragment, 124)
d.show(ft, PhotoOptionsDialogFragment::class.java.simpleName)
}
            }
            binding.profileFragmentUserPicture.setOnClickListener(photoOptionsListener)
            binding.profileFragmentEditUserPicture.setOnClickListener(photoOptionsListener)
            binding.profileFragmentChangeEmail.setOnClickListener(openChangeEmailListener)
            binding.profileFragmentLogout.setOnClickListener {
showLogoutOrDeleteDialog(R.string.auto_settings_logout_dialog, true)
            }
            binding.profileFragmentDeleteAccount.setOnClickListener {
showLogoutOrDeleteDialog(R.string.auto_settings_account_delete_dialog, false)
            }
            // Each watcher copies the field on every edit, so the name fields and their getters
            // always match what is typed.
            binding.profileFragmentLastName.addTextChangedListener(object:SimpleTextWatcher(){
override fun afterTextChanged(ed:Editable?) {
lastName=(ed?.toString()) ?: ""
ChangersLogger.logMessage("EditProfile", "lastname: $lastName")
}
            })
            binding.profileFragmentFirstName.addTextChangedListener(object:SimpleTextWatcher(){
override fun afterTextChanged(ed:Editable?) {
firstName=(ed?.toString()) ?: ""
ChangersLogger.logMessage("EditProfile", "firstname: $firstName")
}
            })
            binding.profileFragmentAboutMeText.addTextChangedListener(object:SimpleTextWatcher(){
override fun afterTextChanged(ed:Editable?) {
// Blank text becomes null, so a cleared field matches a profile whose about is null in hasChanges.
aboutText=(ed?.toString()).let { if (TextUtils.isEmpty(it)) null else it }
ChangersLogger.logMessage("EditProfile", "about: $aboutText")
}
            })
            binding.profileFragmentChangePassword.setOnClickListener {
openResetPassword()
            }
            // Same dialog as for the avatar, but it sets the flag to true and uses target request
            // code 123.
            val backgroundListener=View.OnClickListener {
editingBackground=true
val fm=fragmentManager ?: return@OnClickListener
val ft=fm.beginTransaction() ?: return@OnClickListener

PhotoOptionsDialogFragment().also { d ->
d.setShowRemovePhoto(profile?.user?.backgroundImage != null)
d.setTargetFragment(this@ProfileFragment, 123)
d.show(ft, PhotoOptionsDialogFragment::class.java.simpleName)
}
            }
            when {
// With a fixed background flavor the edit button is hidden and no listener is attached, so the
// background cannot be opened for editing.
BrandFlavor.hasFixedProfileBackground() -> binding.profileFragmentEditBackgroundImage.visibility=View.GONE
else -> {
binding.profileFragmentBackgroundImage.setOnClickListener(backgroundListener)
binding.profileFragmentEditBackgroundImage.setOnClickListener(backgroundListener)
}
            }
            // A click on the checkbox has already flipped it, so its new state is passed on as is.
            binding.profileFragmentVisibilityCheckBox.setOnClickListener {
presenter.toggleVisibility(binding.profileFragmentVisibilityCheckBox.isChecked)
            }
            // A click on the label leaves the checkbox unchanged, so the opposite of its current
            // state is passed to ask for the toggle.
            binding.profileFragmentVisibilityText.setOnClickListener {
presenter.toggleVisibility(!binding.profileFragmentVisibilityCheckBox.isChecked)
            }
            binding.profileFragmentProfileCheckBox.setOnClickListener {
presenter.toggleProfileVisibility(binding.profileFragmentProfileCheckBox.isChecked)
            }
            binding.profileFragmentProfileText.setOnClickListener {
presenter.toggleProfileVisibility(!binding.profileFragmentProfileCheckBox.isChecked)
            }
            binding.profileFragmentPreviewLink.setOnClickListener {
val fm=childFragmentManager
// Nothing is shown until a profile has been bound.
val profile=profile ?: return@setOnClickListener
// The preview uses the local edits (avatarUri, backgroundUri, aboutText) rather than the stored
// images; a null visibility defaults to true and a null public-profile flag defaults to false.
val aboutUser=AboutUserFragment.newPreviewInstance(
Competitor(
id=profile.user.id,
firstname=profile.user.firstname,
image=avatarUri.toString(),
visible=profile.user.isVisible ?: true,
settings=PrivacySettings(profile.user.publicProfileVisible ?: false, profile.user.isVisible ?: true)
),
AboutUserFragment.Companion.Preview(backgroundUri, aboutText ?: "")
)

aboutUser.show(fm, AboutUserFragment::class.java.simpleName)
            }

            binding.profileFragmentOrganizationDetails.setOnClickListener {
                val intent= Intent(requireContext(), OrganisationDetailsActivity::class.java)
                intent.putExtra(OrganisationDetailsActivity.onboardingExtraKey,false)
                startActivity(intent)
            }

            // A touch anywhere on the layout hides the keyboard and clears focus from the three
            // text fields; returning true consumes the event.
            binding.profileFragmentLayout?.setOnTouchListener { _, _ ->
val inputManager=activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
inputManager?.hideSoftInputFromWindow(binding.profileFragmentLayout.windowToken, 0)
binding.profileFragmentFirstName.clearFocus()
binding.profileFragmentLastName.clearFocus()
binding.profileFragmentAboutMeText.clearFocus()
true
            }
        }
    }

    private fun cropAvatar(imageFile:File) {
val activity=activity ?: return
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, imageFile.absolutePath)
// Opens the cropper on the file with a fixed 640:360 rectangle and output between 640x360 and
// 1000x1000, resized to fit 1000x1000; the result comes back to this fragment's onActivityResult.
CropImage.activity(Uri.fromFile(imageFile)).setMaxCropResultSize(1000, 1000).setMinCropResultSize(640, 360).setRequestedSize(1000, 1000, CropImageView.RequestSizeOptions.RESIZE_FIT).setCropShape(CropImageView.CropShape.RECTANGLE).setAspectRatio(640, 360).start(activity, this)
    }

    private fun cropBackground(b:File) {
ViewUtils.presentSafely(this) {
val activity=activity ?: return@presentSafely
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, b.absolutePath)

// Opens the cropper with a 1:1 oval, output between 240x240 and 580x580, resized to fit 580x580,
// and reports back to this fragment like cropAvatar.
CropImage.activity(Uri.fromFile(b)).setMaxCropResultSize(580, 580).setMinCropResultSize(240, 240).setRequestedSize(580, 580, CropImageView.RequestSizeOptions.RESIZE_FIT).setCropShape(CropImageView.CropShape.OVAL).setAspectRatio(1, 1).start(activity, this)
}
    }

    /**
     * retries defaults to 5 and retryCount to 0; both are passed unchanged into the request
     * callback.
     */
    fun saveProfile(profile:Profile, context:Context, retries:Int=5, retryCount:Int=0) {
ViewUtils.presentSafely(this) {
webApi.deleteUser(profile.id, createApiCallback(context, retryCount, retries, true))
}
    }

    private fun openResetPassword() {
ViewUtils.presentSafely(this) {
val activity=activity ?: return@presentSafely
val email=profile?.user?.email
val resetIntent=ResetPasswordActivity.newIntent(activity, true, email)
activity.overridePendingTransition(R.anim.slide_in_right, 0)
startActivity(resetIntent)
}
    }

    /**
     * Resource id 0 is not a valid drawable, so it is ignored and nothing is loaded.
     */
    private fun setBackgroundImageResource(@DrawableRes resId:Int) {
ViewUtils.presentSafely(this) {
when (resId) {
0 -> return@presentSafely
else -> binding.profileFragmentBackgroundImage.load(resId)
    }
}
    }

    private fun loadBackgroundImage(uri:Uri?) {
ViewUtils.presentSafely(this) {
// Scale.FILL makes Coil fill the view bounds, cropping where the aspect ratio differs.
binding.profileFragmentBackgroundImage.load(uri) {
scale(Scale.FILL)
}
}
    }

    private fun loadAvatar(uri:Uri?) {
ViewUtils.presentSafely(this) { binding.profileFragmentUserPicture.setImageUrl(uri?.toString()) }
    }

    /**
     * One callback class serves both requests here; deleteAccount is true from saveProfile and
     * false from updateAvatarOrBackground.
     */
    private fun createApiCallback(context:Context, retryCount:Int, retries:Int, deleteAccount:Boolean):BaseCallback<Any> =ProfileRequestCallback(this@ProfileFragment, context, deleteAccount, retryCount, retries)

    /**
     * Title, message and button come from translations; the retry action runs
     * updateAvatarOrBackground again only while the fragment still has a context.
     */
    internal fun createErrorState() =ErrorInfo(
translation.formatSingle(R.string.home_dialog_error_conecting),
translation.formatSingle(R.string.cant_log_out),
translation.formatSingle(R.string.action_retry),
retry = {
context?.apply { updateAvatarOrBackground(this) }
    })

    internal fun updateAvatarOrBackground(context:Context, retries:Int=5, retryCount:Int=0) {
ViewUtils.presentSafely(this) {
webApi.logUserOut(createApiCallback(context, retryCount, retries, false))
}
    }

    /**
     * Runs decoding, EXIF rotation, scaling and the file write on Dispatchers.IO in GlobalScope,
     * so the work is not tied to this fragment's lifecycle; only the final crop step waits for the
     * fragment to be resumed.
     */
    private fun loadAndRotateImage(uri:Uri, view:View) {
ViewUtils.presentSafely(this) {
ChangersLogger.logMessage(javaClass.simpleName, "Got image: $uri")
// decoding, rotating and scaling run off the main thread
GlobalScope.launch(Dispatchers.IO) {
// The first stream is consumed by decodeStream; EXIF is then read from a second stream on API 24
// and later, or from uri.path as a file path before that.
val imgLoc=view.context.contentResolver?.openInputStream(uri)
val imgLocOld=BitmapFactory.decodeStream(imgLoc)
var rotatedBitmap=imgLocOld
try {
val ei:ExifInterface? = when {
Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> view.context.contentResolver?.openInputStream(uri)?.use { ExifInterface (it) }
else -> ExifInterface(uri.path!!)
}
ChangersLogger.logMessage(this@ProfileFragment.javaClass.simpleName, "Got exif: $ei")
// A missing orientation tag yields ORIENTATION_UNDEFINED, which falls to the else branch and keeps
// the decoded bitmap.
val orientation=ei?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
ChangersLogger.logMessage(this@ProfileFragment.javaClass.simpleName, "Got orientation: $orientation")
// Only the three plain rotation values are corrected; flipped or transposed orientations keep the
// decoded image as it is.
rotatedBitmap=when (orientation) {
ExifInterface.ORIENTATION_ROTATE_90 -> {
ChangersLogger.logMessage(this@ProfileFragment.javaClass.simpleName, "Will rotate 90 degrees: $orientation")
rotate(imgLocOld, 90.0f)
}
ExifInterface.ORIENTATION_ROTATE_180 -> {
ChangersLogger.logMessage(this@ProfileFragment.javaClass.simpleName, "Will rotate 180 degrees: $orientation")
rotate(imgLocOld, 180.0f)
}
ExifInterface.ORIENTATION_ROTATE_270 -> {
ChangersLogger.logMessage(this@ProfileFragment.javaClass.simpleName, "Will rotate 270 degrees: $orientation")
rotate(imgLocOld, 270.0f)
}
else -> imgLocOld
}
} catch (e:Exception) {
// without readable orientation the original bitmap is used
}
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "SOURCE : ${rotatedBitmap.width} x ${rotatedBitmap.height}")
imgLoc?.close()
val newBitmap=when {
// The background target is 1000x640. If ViewUtils rejects the ratio, the bitmap is recycled, the
// size error is posted on the main thread, and the coroutine ends before any file is written.
editingBackground -> try {
 ViewUtils.scaleBitmap(rotatedBitmap, 1000, 640)
} catch (e1:ViewUtils.InvalidBitmapRatioException) {
ChangersLogger.logException(ProfileFragment::class.java.simpleName, e1)
rotatedBitmap.recycle()
GlobalScope.launch(Dispatchers.Main) {
showImageSizeError(rotatedBitmap.width, rotatedBitmap.height)
}
return@launch
}
// Portrait avatars get 580x580. For landscape, both arguments are 580 / height * width; for
// example, 2000x1000 gives 580 / 1000 * 2000 = 1160 for each.
rotatedBitmap.width < rotatedBitmap.height -> ViewUtils.scaleBitmap(rotatedBitmap, 580, 580)
else -> ViewUtils.scaleBitmap(rotatedBitmap, (580f / rotatedBitmap.height * rotatedBitmap.width).toInt(), (580f / rotatedBitmap.height * rotatedBitmap.width).toInt())
}
// The background goes to images/background.jpg and the avatar to profile.jpg in the cache. The old
// file is deleted first, and a failed delete is only logged.
val file=if (editingBackground) {
imagesDirectory
} else File(view.context.cacheDir, "profile.jpg")
try {
 file.delete()
} catch (ex:Exception) {
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "CANNOT DELETE FILE: ${file.absolutePath}")
}

// deleteOnExit registers the file for removal when the JVM shuts down normally.
file.createNewFile()
file.deleteOnExit()
val fo=FileOutputStream(file)
// Written as JPEG at quality 85; the stream is flushed and closed before the cropper reads the
// file.
newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fo)
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "TARGET: ${newBitmap.width} x ${newBitmap.height}")
fo.flush()
fo.close()
// launchWhenResumed suspends until the fragment is resumed, so the cropper is started from a
// resumed fragment even when the write finishes while it is paused.
when {
!editingBackground -> lifecycleScope.launchWhenResumed { cropBackground(file) }
else -> lifecycleScope.launchWhenResumed { cropAvatar(file) }
}
}
}
    }

    /**
     * Returns a new bitmap and leaves the source untouched. For 90 or 270 degrees the dimensions
     * swap, so 4000x3000 becomes 3000x4000; the filter flag smooths the resampling.
     */
    private fun rotate(source:Bitmap, angle:Float):Bitmap {
val matrix=Matrix()
matrix.postRotate(angle)
return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Applies one visibility value to the profile checkbox, its progress indicator, the section
     * header and the label together.
     */
    private fun setProfileVisibility(visibility:Int) {
ViewUtils.presentSafely(this) {
binding.profileFragmentProfileCheckBox.setVisibility(visibility)
binding.profileFragmentProfileProgress.setVisibility(visibility)
binding.profileFragmentProfileSection.setVisibility(visibility)
binding.profileFragmentProfileText.setVisibility(visibility)
}
    }

    private fun showLogoutOrDeleteDialog(contentRes:Int, isLogout:Boolean) {
ViewUtils.presentSafely(this,ProfileMessageDialog(this,contentRes,isLogout))
    }

    /**
     * The message lists the accepted sizes and appends the actual size, for example "1200x900";
     * nothing is shown if the host activity is not a TrackingBaseActivity.
     */
    private fun showImageSizeError(width:Int, height:Int) {
ViewUtils.presentSafely(this) {
val baseActivity=activity as? TrackingBaseActivity
baseActivity?.showMessage(Message(baseActivity.translation.formatSingle(R.string.invalid_background_image), baseActivity.translation.formatWithUnit(R.string.valid_sizes_are_s_s, "640x360 ", "1000x1000", "${width}x$height")))
}
    }

    /**
     * Must match the FileProvider declared for the app; FileProvider.getUriForFile throws
     * IllegalArgumentException when no provider matches or the file's path is not configured for
     * it.
     */
    private val fileProviderAuthority: String
        
get() = "com.zenrania.changers.allianz.provider"

    /**
     * Both edit buttons take the theme's primary color as background tint.
     */
    private fun applyTintColors(view:View) {
binding.profileFragmentEditUserPicture?.backgroundTintList=ColorStateList.valueOf(ViewUtils.getPrimaryColor(view.context))
binding.profileFragmentEditBackgroundImage?.backgroundTintList=ColorStateList.valueOf(ViewUtils.getPrimaryColor(view.context))
    }

    /**
     * Opens EditEmailActivity only when the build flag is on and an activity is attached;
     * otherwise the click does nothing.
     */
    private fun startChangeEmailActivity() {
ViewUtils.presentSafely(this) {
when {
BuildConfig.FEATURE_CHANGE_EMAIL_ENABLED -> {
val backgroundActivity=activity
if (backgroundActivity != null) {
backgroundActivity.startActivity(EditEmailActivity.createIntent(backgroundActivity))
}
}
}
}
    }

    /**
     * All labels come from translation; the preview link and privacy section texts go through
     * ValueFormatter.parseHtml, and the visibility text embeds the translated invisible name.
     */
    private fun setTexts() {
ViewUtils.presentSafely(this) {
Sydalio.setText(binding.profileFragmentChangePassword, translation.formatSingle(R.string.drawer_change_password))
Sydalio.setText(binding.profileFragmentChangeEmail, translation.formatSingle(R.string.change_your_email))
Sydalio.setText(binding.profileFragmentLogout, translation.formatSingle(R.string.drawer_logout))
Sydalio.setText(binding.profileFragmentDeleteAccount, translation.formatSingle(R.string.drawer_delete_account))
Sydalio.setText(binding.profileFragmentAboutMeHeader, translation.formatSingle(R.string.about_me))
Sydalio.setText(binding.profileFragmentPreviewLink, ValueFormatter.parseHtml(translation.formatSingle(R.string.preview_my_public_profile)))
Sydalio.setText(binding.profileFragmentPrivacySection, ValueFormatter.parseHtml(translation.formatSingle(R.string.profile_privacy)))
Sydalio.setText(binding.profileFragmentVisibilitySection, translation.formatSingle(R.string.leaderboard_visibility_section))
Sydalio.setText(binding.profileFragmentVisibilityText, translation.formatWithUnit(R.string.leaderboard_visibility_text, translation.formatSingle(R.string.leaderboard_invisible_name)))
Sydalio.setText(binding.profileFragmentProfileText, translation.formatSingle(R.string.profile_visibility_text))
Sydalio.setText(binding.profileFragmentProfileSection, translation.formatSingle(R.string.profile_visibility_section))
Sydalio.setText(binding.profileFragmentMoreSection, translation.formatSingle(R.string.profile_more))
}
    }

    
override fun showProfileHidden() {
ViewUtils.presentSafely(this) {
setProfileVisibility(View.GONE)
        }
    }

    
override fun hideProfileUnits() {
ViewUtils.presentSafely(this) {
binding.profileFragmentPreviewLink.visibility=View.VISIBLE
        }
    }

    
/**
 * Shows the four privacy views; hideProfileOptions hides the same four.
 */
override fun showPrivacyWarning() {
ViewUtils.presentSafely(this) {
binding.profileFragmentPrivacyDividerTop.visibility=View.VISIBLE
binding.profileFragmentPrivacyBackground.visibility=View.VISIBLE
binding.profileFragmentPrivacySection.visibility=View.VISIBLE
binding.profileFragmentPrivacyDividerBottom.visibility=View.VISIBLE
        }
    }

    
override fun showVisibilityOff() {
ViewUtils.presentSafely(this, VisibilityOffAction(this))
    }

     
override fun showProfileWarning()
     {
         binding.profileFragmentOrganizationDetails.visibility = View.GONE
     }

    
override fun showProfileUnits() {
ViewUtils.presentSafely(this) {
binding.profileFragmentProfileSection.visibility=View.GONE
binding.profileFragmentProfileText.visibility=View.GONE
binding.profileFragmentProfileCheckBox.visibility=View.GONE
        }
    }

    
override fun showVisibilityOn() {
ViewUtils.presentSafely(this) {
binding.profileFragmentPreviewLink.visibility=View.GONE
        }
    }

    
/**
 * Shows the profile progress and makes its checkbox INVISIBLE, so the layout keeps its space;
 * hideLoading reverses both.
 */
override fun showVisibilityLoading() {
ViewUtils.presentSafely(this) {
binding.profileFragmentProfileProgress.visibility=View.VISIBLE
binding.profileFragmentProfileCheckBox.visibility=View.INVISIBLE
        }
    }

    /**
     * Once cleared, bindProfile falls back to the profile's stored background and hasChanges stops
     * counting it.
     */
    fun clearBackgroundUri() {
ViewUtils.presentSafely(this) {

backgroundUri=null
        }
    }

    
override fun showVisibilityDisabled() {
ViewUtils.presentSafely(this) {
binding.profileFragmentVisibilityProgress.visibility=View.INVISIBLE
binding.profileFragmentVisibilityCheckBox.visibility=View.VISIBLE
        }
    }

    fun clearAvatarUri() {
ViewUtils.presentSafely(this) {

avatarUri=null
        }
    }

    
override fun setProfileVisible(visible:Boolean) {
ViewUtils.presentSafely(this) {
binding.profileFragmentProfileCheckBox.setChecked(visible)
        }
    }

    fun getAboutText():String? {
return aboutText
    }

    fun getBackgroundUri():Uri? {
return backgroundUri
    }

    fun getAvatarUri():Uri? {
return avatarUri
    }

    fun getFirstName():String {
return firstName
    }

    fun getLastName():String {
return lastName
    }

    fun getProfile():Profile? {
return profile
    }

    /**
     * Logs each edited value next to its stored value, then reports whether anything differs.
     */
    fun hasChanges():Boolean {
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "first: '$firstName'/'${profile?.user?.firstname}'")
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "last: '$lastName'/'${profile?.user?.lastname}")
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "about: '$aboutText'/'${profile?.user?.about}'")
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "avatar: '$avatarUri'")
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "bg: '$backgroundUri'")
// Comparison is exact and null-aware: an empty name here against a null name on the profile counts
// as a change, and so does any non-null local image URI.
return firstName!=profile?.user?.firstname || lastName!=profile?.user?.lastname || aboutText!=profile?.user?.about || avatarUri!=null || backgroundUri!=null

    }

    
override fun showVisibilityEnabled() {
ViewUtils.presentSafely(this) {
binding.profileFragmentProfileSection.visibility=View.VISIBLE
binding.profileFragmentProfileText.visibility=View.VISIBLE
binding.profileFragmentProfileCheckBox.visibility=View.VISIBLE
        }
    }

    
override fun showProfileOptions() {
ViewUtils.presentSafely(this) {
binding.profileFragmentAboutMeHeader.visibility=View.VISIBLE
binding.profileFragmentAboutMeLayout.visibility=View.VISIBLE
binding.profileFragmentAboutMeText.visibility=View.VISIBLE
        }
    }

    
override fun hideVisibilityOptions() {
ViewUtils.presentSafely(this) {
binding.profileFragmentAboutMeHeader.visibility=View.GONE
binding.profileFragmentAboutMeLayout.visibility=View.GONE
binding.profileFragmentAboutMeText.visibility=View.GONE
        }
    }

    
fun hideProfileOptions() {
ViewUtils.presentSafely(this) {
binding.profileFragmentPrivacyDividerTop.visibility=View.GONE
binding.profileFragmentPrivacyBackground.visibility=View.GONE
binding.profileFragmentPrivacySection.visibility=View.GONE
binding.profileFragmentPrivacyDividerBottom.visibility=View.GONE
        }
    }

    
override fun showError(e:Throwable) {
ViewUtils.presentSafely(this) {
ErrorReporter.showError(
ErrorInfo(translation.formatSingle(R.string.cannot_read_profile), e.message ?: "")
)
        }
    }

    
/**
 * Asks for any openable image; request code 128 marks the background and 126 the avatar, and
 * onActivityResult reads the returned URI.
 */
override fun onPickFromLibrary() {
ViewUtils.presentSafely(this) {
val pickIntent=Intent(Intent.ACTION_GET_CONTENT)
pickIntent.addCategory(Intent.CATEGORY_OPENABLE)
pickIntent.type="image/*"
val requestCode=if (editingBackground) 128 else 126
startActivityForResult(pickIntent, requestCode)
        }
    }

    
override fun showProfileDetails() {
ViewUtils.presentSafely(this) {
setProfileVisibility(View.VISIBLE)
        }
    }

    
/**
 * Stores the profile, then seeds the name and about fields and the text watcher values from it, so
 * hasChanges starts from the stored values.
 */
override fun bindProfile(profile:Profile) {
ViewUtils.presentSafely(this) {
setProfile(profile)
lastName=profile.user.lastname ?: ""
firstName=profile.user.firstname ?: ""
binding.profileFragmentUserPicture.setFallbackText(profile.user.firstname)
aboutText=profile.user.about
Sydalio.setText(binding.profileFragmentFirstName, firstName)
Sydalio.setText(binding.profileFragmentLastName, lastName)
Sydalio.setText(binding.profileFragmentAboutMeText, aboutText ?: "")
binding.profileFragmentAboutMeLayout.setHintEnabled(false)
Sydalio.setText(binding.profileFragmentEmail, profile.user.email)
// A locally cropped background wins over the stored one; the stored string is parsed only when no
// local URI exists.
var bg=backgroundUri
if (bg==null && profile.user.backgroundImage!=null) {
bg=Uri.parse(profile.user.backgroundImage)
}
when {
// A fixed background flavor always shows its drawable; the default drawable is used only when no
// URI is available; otherwise the URI is loaded, and with none of these nothing is loaded.
BrandFlavor.hasFixedProfileBackground() -> setBackgroundImageResource(R.drawable.vienna_profile_landscape)
bg==null && BrandFlavor.hasDefaultProfileBackground() -> setBackgroundImageResource(R.drawable.bielefeld_profile_landscape)
bg!=null -> loadBackgroundImage(bg)
}

// As with the background, a local avatar takes precedence over the profile's stored image URL,
// which may be null.
val avatar=avatarUri
val avatarUri=if (avatar!=null) {
avatar
} else profile.user.image?.let { Uri.parse(it) }

loadAvatar(avatarUri)
        }
    }

    fun setProfile(profile:Profile?) {
this.profile=profile
    }

     
/**
 * ReadProfile works on an IO coroutine scope, also gets the lifecycle scope, and reports to
 * readCallback.
 */
override fun onActivityCreated(savedInstanceState:Bundle?) {
super.onActivityCreated(savedInstanceState)
val dispatcher=Dispatchers.IO
val currentLifecycle=lifecycleScope
ReadProfile(readCallback, CoroutineScope(dispatcher),currentLifecycle,profileState,SharedTimeStore,SequenceStoreImpl).perform()
    }

     
/**
 * Request codes 125 and 127 are camera results, 126 and 128 are gallery results, and 203 carries
 * the crop result; any other code, or a result other than RESULT_OK, loads nothing.
 */
override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
ViewUtils.presentSafely(this) {
val activity=context ?: return@presentSafely
if (resultCode==Activity.RESULT_OK) {
when (requestCode) {
// The camera result is not read from the Intent; the URI is rebuilt from the same capture.jpg that
// onTakePhoto handed to the camera, so both file names must stay the same.
125 -> {
val uri=FileProvider.getUriForFile(activity, fileProviderAuthority, File(activity.cacheDir, "capture.jpg"))
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "Got file from camera: $uri")
loadAndRotateImage(uri, binding.profileFragmentUserPicture)
}
// Without a URI in the result, the whole block exits and nothing is loaded.
126 -> run {
val pickedImage=data?.data ?: return@presentSafely
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "Got file from gallery: $pickedImage")
loadAndRotateImage(pickedImage, binding.profileFragmentUserPicture)
}
127 -> run {
val uri=FileProvider.getUriForFile(activity, fileProviderAuthority, File(activity.cacheDir, "capture.jpg"))
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "Got file from camera: $uri")
loadAndRotateImage(uri, binding.profileFragmentBackgroundImage)
}
128 -> run {
val pickedImage=data?.data ?: return@presentSafely
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "Got file from gallery: $pickedImage")
loadAndRotateImage(pickedImage, binding.profileFragmentBackgroundImage)
}
// CropImage.getActivityResult unpacks the cropped file; editingBackground decides whether it
// becomes the background or the avatar.
203 -> run {
val result=CropImage.getActivityResult(data)
when {
editingBackground -> {
backgroundUri=result.uri
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "Got background: ${result.uri}")
loadBackgroundImage(result.uri)
}
else -> {
avatarUri=result.uri
ChangersLogger.logMessage(ProfileFragment::class.java.simpleName, "Got preview: ${result.uri}")
loadAvatar(result.uri)
}
}
}
}
}
super.onActivityResult(requestCode, resultCode, data)
        }
    }

     
/**
 * The presenter is created before any view exists, so it is ready when onViewCreated calls
 * presenter.onStart.
 */
override fun onCreate(savedInstanceState:Bundle?) {
super.onCreate(savedInstanceState)
presenter=ProfileSettingsPresenter(this,translation)
    }

     
override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View {
binding=ProfileFragmentBinding.inflate(inflater, container, false)
return binding.root
    }

    
override fun onDestroyView() {
super.onDestroyView()

    }

    override fun onStart() {
        super.onStart()
        presenter.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

     
/**
 * Texts, listeners and tints are set before the presenter starts, so its view callbacks act on a
 * fully prepared layout.
 */
override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
super.onViewCreated(view, savedInstanceState)
setTexts()
setupClickListeners()
applyTintColors(view)
presenter.onStart()
    }

    
/**
 * Hides the three visibility views and shows the avatar with its edit button; showContent shows
 * all five.
 */
override fun showVisibilityOptions() {
ViewUtils.presentSafely(this) {
binding.profileFragmentVisibilitySection.visibility=View.GONE
binding.profileFragmentVisibilityText.visibility=View.GONE
binding.profileFragmentVisibilityCheckBox.visibility=View.GONE
binding.profileFragmentUserPicture.visibility=View.VISIBLE
binding.profileFragmentEditUserPicture.visibility=View.VISIBLE
        }
    }

    
override fun showContent() {
ViewUtils.presentSafely(this) {
binding.profileFragmentVisibilitySection.visibility=View.VISIBLE
binding.profileFragmentVisibilityText.visibility=View.VISIBLE
binding.profileFragmentVisibilityCheckBox.visibility=View.VISIBLE
binding.profileFragmentUserPicture.visibility=View.VISIBLE
binding.profileFragmentEditUserPicture.visibility=View.VISIBLE
        }
    }

    
override fun hideLoading() {
ViewUtils.presentSafely(this) {
binding.profileFragmentProfileProgress.visibility=View.INVISIBLE
binding.profileFragmentProfileCheckBox.visibility=View.VISIBLE
        }
    }

    
override fun setVisibilityState(visible:Boolean) {
ViewUtils.presentSafely(this) {
binding.profileFragmentVisibilityCheckBox.setChecked(visible)
        }
    }

    
override fun showLoading() {
ViewUtils.presentSafely(this) {
binding.profileFragmentVisibilityProgress.visibility=View.VISIBLE
binding.profileFragmentVisibilityCheckBox.visibility=View.INVISIBLE
        }
    }

     
/**
 * Checks the camera permission first; if it is missing, the permission is requested with code 0
 * and the camera is not opened in this call.
 */
override fun onTakePhoto() {
ViewUtils.presentSafely(this) {
val activity=activity ?: return@presentSafely
val permission=ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
if (permission!=PackageManager.PERMISSION_GRANTED) {
ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 0)
return@presentSafely
}
val captureIntent=Intent(MediaStore.ACTION_IMAGE_CAPTURE)
val manager=activity.packageManager
// If no app can handle ACTION_IMAGE_CAPTURE, or there is no package manager, the call does
// nothing.
if (manager != null && captureIntent.resolveActivity(manager) != null) {
val capture=try {
// The empty capture.jpg in the cache is created up front; if creating it throws, an error is shown
// and the camera is not started.
val photo=File(activity.cacheDir, "capture.jpg")
photo.createNewFile()
photo.deleteOnExit()
photo
} catch (ex:Exception) {
ErrorReporter.showError(
ErrorInfo(translation.formatSingle(R.string.cannot_open_camera), Log.getStackTraceString(ex))
)
return@presentSafely
}

// The camera app writes the full image to this FileProvider content URI, which is why the result
// handler rebuilds the same URI.
captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, fileProviderAuthority, capture))
// 127 marks a background capture and 125 an avatar capture, matching the cases in
// onActivityResult.
val requestCode=if (editingBackground) 127 else 125
startActivityForResult(captureIntent, requestCode)
}
        }
    }

    private companion object {
    }
}
