/*
 * Lets the user edit a profile shown by a hosted ProfileFragment, save the edits, and upload new
 * avatar and background images. Saving starts in saveProfile: it checks that both names are filled
 * in, shows the loading view and runs EditProfile. When that succeeds, the avatar is uploaded
 * first, then the background if there is one, and finally the profile and statistics are read
 * again. The fragment holds the edited fields and any pending image URIs, and each step reads them
 * back when it runs. Every path that ends a save either hides the loading view or finishes the
 * activity, depending on finishAfterSave.
 */
package com.zenrania.changers.view.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.commonclient.format.AppLogger
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.UserStatistics
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.EditProfile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadAnotherUserStatistics
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.shared.callback.EmptyReadCallback
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.view.shared.ViewUtils
import kotlinx.android.synthetic.main.profile_activity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class ProfileActivity : Hilt_ProfileActivity() {

    /**
     * Only logs each outcome. The statistics it receives are not bound to any view in this class.
     */
    class UserStatisticsCallback

        : ReadEntity.ReadCallback<UserStatistics> {

        override fun onError(throwable: Throwable) {
            AppLogger.logMessage(ProfileActivity::class.simpleName, "Cannot read about. $throwable")
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: UserStatistics) {
            AppLogger.logMessage(ProfileActivity::class.simpleName, "Cannot read about. $throwable")
        }

        override fun onSuccess(entity: UserStatistics) {
            AppLogger.logMessage(ProfileActivity::class.simpleName, "About read. $entity")
        }

    }

    /**
     * Shared by every refreshProfile call, so all statistics reads go through the same logging
     * callback.
     */
    private val statisticsCallback = UserStatisticsCallback()

    /**
     * Binds the fresh profile, or the cached one if the refresh failed, to the fragment when one
     * is attached. A failure with no cached copy is only logged, so the fragment keeps whatever it
     * already shows.
     */
    private val profileCallback = object : ReadEntity.ReadCallback<Profile> {

        override fun onError(throwable: Throwable) {
            AppLogger.logMessage(ProfileActivity::class.simpleName, "Cannot refresh profile. ${Log.getStackTraceString(throwable)}")
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
            getProfileFragment(this@ProfileActivity)?.bindProfile(cachedVersion)
            AppLogger.logMessage(ProfileActivity::class.simpleName, "Cannot refresh profile. ${Log.getStackTraceString(throwable)}")
        }

        override fun onSuccess(entity: Profile) {
            getProfileFragment(this@ProfileActivity)?.bindProfile(entity)
            AppLogger.logMessage(ProfileActivity::class.simpleName, "Profile read. $entity")
        }

    }



    /**
     * Static forwarders that take the activity and call its private members. The nested and
     * anonymous callbacks reach the activity through them.
     */
    companion object {

        fun getRepository(activity: ProfileActivity): Storage<Profile> {
            return activity.profileCache
        }

        fun hideProgress(activity: ProfileActivity) {
            activity.hideLoading()
        }

        fun hideLoadingAndFinishStatic(activity: ProfileActivity) {
            activity.hideLoadingAndFinish()
        }

        fun getProfileFragment(activity: ProfileActivity): ProfileFragment? {
            return activity.findProfileFragment()
        }

        fun refreshProfileStatic(activity: ProfileActivity, profile: Profile) {
            activity.refreshProfile(profile)
        }

        fun saveProfileFrom(activity: ProfileActivity, finishAfterSave: Boolean) {
            activity.saveProfile(finishAfterSave)
        }


        fun uploadProfilePictureAndFinish(activity: ProfileActivity, uri: Uri, profile: Profile, finishAfterSave: Boolean) {
            activity.uploadProfilePicture(uri, profile, finishAfterSave)
        }

        fun uploadBothImagesAndFinish(activity: ProfileActivity, newProfilePicture: Uri, newBackgroundImage: Uri?, profile: Profile, finishAfterSave: Boolean) {
            activity.uploadProfileImages(newProfilePicture, newBackgroundImage, profile, finishAfterSave)
        }

        fun createIntent(context: Context): Intent {
            return Intent(context, ProfileActivity::class.java)
        }

    }

    /**
     * Returns early once the activity is finishing, so the view is not touched after finish() has
     * been called.
     */
    private fun hideLoading() {
        if (isFinishing) {
            return
        }
        viewProfileActivity_loading.visibility = View.GONE
    }

    /**
     * With no unsaved changes this just finishes. Otherwise a dialog offers Save, which saves with
     * finishAfterSave true so the screen closes only after a successful save, or Discard, which
     * finishes without saving.
     */
    private fun showDiscardDialog() {
        if (!hasUnsavedChanges()) {
            finish()
        } else {
            Sydalio.setNegativeButton(
                Sydalio.setPositiveButton(
                    Sydalio.setMessage(
                        Sydalio.setTitle(
                            AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme_AlertDialogStyle)),
                            translation.formatSingle(R.string.save_profile_changes_title)
                        ),
                        translation.formatSingle(R.string.save_profile_changes_message)
                    ),
                    translation.formatSingle(R.string.action_save)
                ) { dialog, _ ->
                    dialog.dismiss()
                    saveProfileFrom(this@ProfileActivity, true)
                },
                translation.formatSingle(R.string.action_discard)
            ) { dialog, _ ->
                dialog.dismiss()
                finish()
            }.show()
        }
    }

    /**
     * Returns false when no ProfileFragment is attached, so back navigation then finishes at once.
     */
    private fun hasUnsavedChanges(): Boolean {
        return findProfileFragment()?.hasChanges() ?: false
    }

    private fun hideLoadingAndFinish() {
        if (isFinishing) {
            return
        }
        viewProfileActivity_loading.visibility = View.GONE
        finish()
    }

    /**
     * The safe cast gives null if the container is empty or holds some other fragment type.
     */
    private fun findProfileFragment(): ProfileFragment? {
        return supportFragmentManager.findFragmentById(R.id.viewProfileActivity_fragment)
                as? ProfileFragment
    }

    /**
     * Forces a fresh read of the profile into profileCache, then reads statistics for
     * profile.user.id. Both use an IO scope for the work and lifecycleScope for delivering
     * results.
     */
    private fun refreshProfile(profile: Profile) {
        ReadProfile(
            profileCallback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            profileCache,
            SharedTimeStore,
            SequenceStoreImpl,
            forceRefresh = true
        ).perform()
        ReadAnotherUserStatistics(
            profile.user.id,
            statisticsCallback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            dataRepository,
            SharedTimeStore,
            SequenceStoreImpl
        ).perform()
    }

    /**
     * Does nothing if no ProfileFragment is found. Inside apply, firstName, lastName and aboutText
     * come from the fragment. The log line prints a text template of the call with those values
     * filled in.
     */
    private fun saveProfile(finishAfterSave: Boolean) {
        findProfileFragment()?.apply {
            AppLogger.logMessage("ViewProfileActivity", """        EditProfile(
            callback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            profileRepository,
            $firstName,
            $lastName,
            $aboutText
        ).perform()
""")
            // The names are checked in order, first name then last. A blank value (empty or only
            // whitespace) stops the save before the loading view appears, so there is nothing to
            // hide on this path.
            if (firstName.isBlank()) {
                ErrorReporter.showErrorDialog(
                    ErrorInfo(
                        message = translation.formatSingle(R.string.cannot_save_profile),
                        details = translation.formatSingle(R.string.first_name_cannot_be_empty)
                    )
                )
                return
            }
            if (lastName.isBlank()) {
                ErrorReporter.showErrorDialog(
                    ErrorInfo(
                        message = translation.formatSingle(R.string.cannot_save_profile),
                        details = translation.formatSingle(R.string.last_name_cannot_be_empty)
                    )
                )
                return
            }
            // From this point every outcome of the callback must hide the loading view or finish,
            // or the overlay stays on screen.
            this@ProfileActivity.viewProfileActivity_loading.visibility = View.VISIBLE
            val callback = object : EditProfile.Callback {

                // Retry calls saveProfile again with the same flag, so the fragment's current
                // fields are read again rather than reusing the values from the failed attempt.
                override fun onError(throwable: Throwable) {
                    if (isFinishing) {
                        return
                    }
                    hideLoading()
                    ErrorReporter.showError(
                        ErrorInfo(
                            message = translation.formatSingle(R.string.cannot_save_profile),
                            details = Log.getStackTraceString(throwable),
                            action = translation.formatSingle(R.string.action_retry),
                            retry = { saveProfile(finishAfterSave) }
                        )
                    )
                }

                // The pending URIs are read after the save succeeds. An avatar starts the chained
                // upload, which passes the background along. A background alone goes straight to
                // the background upload. For example, a null avatarUri with a set backgroundUri
                // takes the second branch. With neither set, the refresh and finish-or-hide happen
                // here.
                override fun onSuccess(profile: Profile) {
                    val profileFragment = findProfileFragment()
                    val avatarUri = profileFragment?.avatarUri
                    val backgroundUri = profileFragment?.backgroundUri
                    if (avatarUri != null) {
                        uploadBothImagesAndFinish(this@ProfileActivity, avatarUri, backgroundUri, profile, finishAfterSave)
                    } else if (backgroundUri != null) {
                        uploadProfilePictureAndFinish(this@ProfileActivity, backgroundUri, profile, finishAfterSave)
                    }
                    else {
                        refreshProfileStatic(this@ProfileActivity, profile)

                        if (finishAfterSave) {
                            hideLoadingAndFinishStatic(this@ProfileActivity)
                        } else {
                            hideProgress(this@ProfileActivity)
                        }
                    }
                }

            }
            // Both storage objects are passed: profileCache as the profile store and
            // dataRepository for the profile data.
            EditProfile(
                callback,
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                profileCache,
                dataRepository,
                firstName,
                lastName,
                about = aboutText
            ).perform()
        }
    }

    /**
     * The default action-bar title is turned off and the text is set on the layout's own title
     * view instead. The home button uses a tinted drawable, and its clicks are handled in
     * onOptionsItemSelected.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)
        Sydalio.setText(toolbarTitle, translation.formatSingle(R.string.profile))
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ViewUtils.getTintedDrawable(this))
        supportActionBar?.setHomeButtonEnabled(true)
        this.applyToolbarStyle(toolbar, toolbarTitle)
    }

    private fun uploadProfilePicture(uri: Uri, profile: Profile, finishAfterSave: Boolean) {

        val file = File(uri.path)
        val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
        val part = MultipartBody.Part.createFormData("image", file.name, requestFile)

        teamsApi.uploadBackgroundImage(profile.id, part, object : BaseCallback<Profile.User>() {

            // Both error hooks only hide the loading view. They return false so BaseCallback's
            // default error handling and dialog still run.
            override fun shouldSkipDefaultError(): Boolean {
                hideLoading()
                return false
            }

            override fun shouldSkipDialog(errorInfo: ErrorInfo?, statusCode: Int): Boolean {
                hideLoading()
                return false
            }

            // All follow-up work runs only when the local file still exists. That work clears the
            // fragment's pending background, deletes the file, refreshes, and then finishes or
            // hides the loading view.
            override fun onSuccess(result: Profile.User) {

                val file = File(uri.path)

                if (file.exists()) {


                    getProfileFragment(this@ProfileActivity)?.clearBackgroundUri()

                    // The result of the delete is only logged. Either way the flow goes on to the
                    // refresh.
                    val deleted = file.delete()

                    if (deleted) {
                        AppLogger.logDebug("deleted")


                    } else {
                        AppLogger.logDebug("not deleted")
                    }

                    refreshProfileStatic(this@ProfileActivity, profile)

                    if (finishAfterSave) {
                        hideLoadingAndFinishStatic(this@ProfileActivity)
                    } else {
                        hideProgress(this@ProfileActivity)
                    }
                }


            }

        }
        )


    }


    /**
     * Runs after the avatar upload and the profile re-read from ProfileUserCallback. If the avatar
     * file still exists, it clears the fragment's avatar URI and deletes the file. It then either
     * starts the background upload with the same profile and flag, or refreshes and finishes or
     * hides the loading view.
     */
    inner class ProfilePictureUploadCallback(private val newProfilePicture: Uri,
                                             private val newBackgroundImage: Uri?,
                                             private val profile: Profile,
                                             private val finishAfterSave: Boolean): ProfileUserCallback() {
        override fun onProfileUpdated() {
            val file = File(newProfilePicture.path)
            if (file.exists()) {

                getProfileFragment(this@ProfileActivity)?.clearAvatarUri()

                val deleted = file.delete()

                if (deleted) {
                    AppLogger.logInfo("deleted")


                } else {
                    AppLogger.logInfo("not deleted")
                }

                if (newBackgroundImage != null) {
                    uploadProfilePictureAndFinish(this@ProfileActivity, newBackgroundImage, profile, finishAfterSave)
                } else {
                    refreshProfileStatic(this@ProfileActivity, profile)

                    if (finishAfterSave) {
                        hideLoadingAndFinishStatic(this@ProfileActivity)
                    } else {
                        hideProgress(this@ProfileActivity)
                    }
                }
            }

        }

    }

    /**
     * Base class for upload callbacks that receive a Profile.User. On success it first forces a
     * profile re-read into the activity's repository, then calls the subclass's onProfileUpdated
     * hook.
     */
    abstract inner class ProfileUserCallback : BaseCallback<Profile.User>() {

        /**
         * Its results are discarded. The forced read is kept only for its effect of storing the
         * fresh profile in the repository.
         */
        private val readCallback = EmptyReadCallback<Profile>()

        abstract fun onProfileUpdated()

        /**
         * Both overrides log, hide the loading view and return false, so the base callback's
         * default error handling and dialog still run.
         */
        override fun shouldSkipDefaultError(): Boolean {
            AppLogger.logMessage(ProfileActivity::class.java.simpleName, "Connection error")
            hideLoading()
            return false
        }

        override fun shouldSkipDialog(errorInfo: ErrorInfo?, statusCode: Int): Boolean {
            AppLogger.logMessage(ProfileActivity::class.java.simpleName, "HTTP Code: $statusCode")
            AppLogger.logMessage(ProfileActivity::class.java.simpleName, "API ERROR: ${errorInfo?.apiError}")
            AppLogger.logMessage(ProfileActivity::class.java.simpleName, "Full error: $errorInfo")
            hideLoading()
            return false
        }

        /**
         * perform() only starts the read, so onProfileUpdated may run before the repository holds
         * the refreshed profile.
         */
        override fun onSuccess(result: Profile.User) {
            ReadProfile(
                readCallback,
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                getRepository(this@ProfileActivity),
                SharedTimeStore,
                SequenceStoreImpl,
                forceRefresh = true
            ).perform()
            onProfileUpdated()
        }
    }

    private fun uploadProfileImages(newProfilePicture: Uri, newBackgroundImage: Uri?, profile: Profile, finishAfterSave: Boolean) {
        val file = File(newProfilePicture.path)
        val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
        val part = MultipartBody.Part.createFormData("image", file.name, requestFile)
        teamsApi.uploadProfilePicture(
            profile.id,
            part,
            ProfilePictureUploadCallback(
                newProfilePicture,
                newBackgroundImage,
                profile,
                finishAfterSave
            ))
    }

    /**
     * Only request code 203 is forwarded to the fragment. If no fragment is attached, the method
     * returns before calling super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (requestCode) {
            203 -> {
                val profileFragment = findProfileFragment() ?: return
                profileFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back presses go through the unsaved-changes check instead of finishing straight away.
     */
    public override fun onBackPressed() {
        showDiscardDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        setupToolbar()

    }

    /**
     * The checkmark menu is inflated and then localized. Returning true makes the menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = Sydalio.getMenuInflater(Sydalio.getMenuInflater(this, menuInflater))
        inflater.inflate(R.menu.menu_checkmark_white, menu)
        Sydalio.localizeMenu(inflater, R.menu.menu_checkmark_white, menu)
        Sydalio.localizeMenu(R.menu.menu_checkmark_white, menu)
        return true
    }


    /**
     * Home goes through the discard check. Done saves with finishAfterSave false, so after a
     * successful save the screen stays open and only the loading view is hidden.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            showDiscardDialog()
            return true
        }
        if (item.itemId == R.id.action_done) {
            saveProfile(finishAfterSave = false)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The base context is wrapped with Sydalio before the activity attaches to it, so every
     * resource lookup in this activity goes through the wrapper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }
}
