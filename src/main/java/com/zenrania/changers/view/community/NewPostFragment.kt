/*
 * Lets the user write a new community post or edit an existing one, with a caption, an optional
 * photo or GIF, and a choice of teams from the current challenge. onViewCreated picks the starting
 * content from one of three sources: a shared ACTION_SEND intent, the draft kept in prefs, or a
 * Post passed in the arguments by newInstance. A picked photo is decoded, turned upright from its
 * EXIF data, scaled and written to a cache JPEG held in pictureFile, while a GIF from the search
 * dialog is downloaded into gifFile. submitPost blocks double taps with isSubmitting, sends the
 * text first, then uploads the image as a separate multipart request against the returned post id,
 * and finishes the host activity only after the last request succeeds. readArguments runs in
 * onCreate so that editingPost and isShareIntent are set before onViewCreated reads them.
 */
package com.zenrania.changers.view.community

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import coil.ComponentRegistry
import coil.ImageLoader
import coil.clear
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import coil.request.ImageResult
import com.zenrania.changers.R
import com.zenrania.changers.allianz.R as AppR
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.community.ICommunityApi
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.shared.ServerConfig
import com.zenrania.changers.domain.model.community.Post
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.statistics.Challenge
import com.zenrania.changers.domain.model.statistics.TeamStatistics
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.statistics.ReadChallenges
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.g.CommunityWebApi
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableEditText
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.changers.view.shared.PhotoOptionsDialogFragment
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import com.giphy.sdk.core.models.Media
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements both dialog listener interfaces, so the photo options dialog and the GIF search
 * dialog, which are given this as their target fragment, can report the user's choice back here.
 */
class NewPostFragment : InjectableChallengeActivity(),
    PhotoOptionsDialogFragment.PhotoOptionsListener, GifSearchDialog.GifSelectionListener {

    /**
     * submitPost flips this to true with getAndSet, so a second tap while requests are in flight
     * returns at once. The error hooks of the create, edit and upload callbacks and finishPosting
     * set it back to false; a path that never resets it leaves submitting blocked.
     */
    private val isSubmitting = AtomicBoolean(false)

    /**
     * Holds every chip built by buildTeamChips, including the all-teams chip, whose tag is null.
     * Both fields stay null until the current challenge loads, and handleTeamChipClick does
     * nothing while either is null.
     */
    private var teamChips: List<Chip>? = null
    private var allTeamsChip: Chip? = null

    /**
     * Set by readArguments when the host intent's action is ACTION_SEND; in that case editingPost
     * is never read from the arguments.
     */
    private var isShareIntent = false

    /**
     * Only one of these two is meant to hold the image to send. onGifPicked clears pictureFile,
     * and buildImagePart uses pictureFile whenever both are set.
     */
    var pictureFile: File? = null
    var gifFile: File? = null

    private var rawCaption: String? = null
    /**
     * The getter returns "" until any text has been stored. The setter writes the text into the
     * edit field, and the text watcher from setupListeners then stores the same string back
     * through updateCaption.
     */
    var caption: String
        get() = this.rawCaption ?: ""
        set(value) {
            rawCaption = value

            // The field's tag reads "pasting" only while its text is replaced and linkified, and
            // is null again afterwards.
            this.view?.findViewById<StyleableEditText>(R.id.fragment_newpost_edit)?.tag = "pasting"
            this.view?.findViewById<StyleableEditText>(R.id.fragment_newpost_edit)?.setText(rawCaption)
            // Linkify.ALL turns web addresses, emails and phone numbers in the new text into link
            // spans. Unlike the safe calls around it, requireView throws if the view does not
            // exist, so caption must only be set while the view is alive.
            Linkify.addLinks(this.requireView().findViewById<StyleableEditText>(R.id.fragment_newpost_edit), Linkify.ALL)
            this.view?.findViewById<StyleableEditText>(R.id.fragment_newpost_edit)?.tag = null
        }

    /**
     * A non-null editingPost means edit mode. pictureRemoved is set only by the remove button, and
     * updateExistingPost reads it to decide whether the post's image must be deleted.
     */
    private var editingPost: Post? = null
    val hasEditingPost: Boolean get() = editingPost != null
    private var pictureRemoved = false

    /**
     * The current challenge, set by challengesHolder. showPost rebuilds the chips only when this
     * is already loaded, and challengesHolder builds them with editingPost's team ids when it
     * arrives later, so the chips get built whichever finishes first.
     */
    private var selectedChallenge: Challenge? = null

    private val communityApi = CommunityWebApi(AuthTokenCache.instance)

    /**
     * Assigned in initGifLoader, which onViewCreated calls before showPost. If the context was
     * null at that time, the property stays unset and any later use throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gifLoader: ImageLoader

    /**
     * Passed to FileProvider.getUriForFile in both camera paths. It must match the authority of a
     * FileProvider declared in the app manifest, or getUriForFile throws IllegalArgumentException.
     */
    private val fileProviderAuthority: String
        get() = "com.zenrania.changers.allianz.provider"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs here, not in onViewCreated, so the mode flags are known before the view branches on
        // them.
        readArguments()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the framework attaches the returned view itself.
        return inflater.inflate(AppR.layout.fragment_editpost, container, false)
    }

    /**
     * The calls run in a fixed order. The two reads start asynchronously. The text watcher is
     * registered before caption is set, and gifLoader exists before showPost enqueues a request. A
     * share intent wins over both the saved draft and the edited post.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadProfile()
        loadChallenges()
        setupListeners()
        initGifLoader()

        // Copied into a local val so the null check below can smart cast the mutable property.
        val existingPost = editingPost


        if (isShareIntent) {
            val intent = lifecycleActivity?.intent
            if (intent != null) {
                handleSharedIntent(intent)
            }
        } else if (existingPost == null) {
            restoreSavedPicture()
        } else {
            showPost(existingPost)
        }
    }

    /**
     * Only the caption and the server image are shown. pictureFile and gifFile stay null, so
     * saving sends no new image unless the user picks one, and the existing image is deleted only
     * if the remove button set pictureRemoved.
     */
    private fun showPost(postToEdit: Post) {
        caption = postToEdit.post

        val url = postToEdit.image
        val imageView = requireView().findViewById<AppCompatImageView>(R.id.fragment_newpost_picture)
        // The URL goes through gifLoader, so a GIF attached to the post animates as well.
        gifLoader.enqueue(ImageRequest.Builder(imageView.context).data(url).target(imageView).build())

        requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_removePicture).visibility = View.VISIBLE

        selectedChallenge?.let { challenge -> buildTeamChips(challenge, postToEdit.teamIds.toList()) }
    }

    /**
     * The MIME prefix picks the branch. For example, "image/png" loads the EXTRA_STREAM uri as a
     * picture, and "text/plain" puts EXTRA_TEXT into the caption. A null type or any other type is
     * ignored without a message.
     */
    private fun handleSharedIntent(intent: Intent) {
        val receivedType = intent.type
        ChangersLogger.logMessage(NewPostFragment::class.simpleName, "received type: $receivedType")

        if (receivedType != null && receivedType.startsWith("image/")) {
            val imageUri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)

            if (imageUri != null) {
                ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Got file from external app: $imageUri")
                loadPicture(imageUri)
            } else {
                ErrorReporter.instance.showError(ErrorInfo(message = translation.formatSingle(AppR.string.cannot_load_picture)))
            }
        } else if (receivedType != null && receivedType.startsWith("text/")) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (text != null) {
                caption = text
            } else {
                ErrorReporter.instance.showError(ErrorInfo(message = translation.formatSingle(AppR.string.cannot_load_text)))
            }

        }
    }

    private fun restoreSavedPicture() {
        caption = prefs.postDraftText

        val imagePath = prefs.postDraftImage
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                val imageUri = Uri.fromFile(File(imagePath))
                loadPicture(imageUri)
            } catch (ignore: Exception) {
                pictureFile = null
            }

        }
    }

    /**
     * Keeps "all teams" exclusive with specific teams and ensures at least one chip stays checked.
     * When the listener runs, a checkable Chip has already toggled, so chip.isChecked is the new
     * state. For example, with Red and All shown and All checked, tapping Red checks Red and
     * unchecks All. Tapping Red again leaves nothing checked, so All is checked again.
     */
    private fun handleTeamChipClick(chip: Chip) {
        ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Clicked: $chip, tag: ${chip.tag}")
        val allTeams = this.allTeamsChip
        val teamChips = this.teamChips
        if (allTeams != null && teamChips != null) {
            if (chip == allTeams) {
                teamChips.forEach {
                    if (it != allTeams) {
                        it.isChecked = false
                    }
                }

                // Re-checks All even when the tap just toggled it off, so tapping an already
                // selected All changes nothing.
                allTeams.isChecked = true
            } else {
                if (chip.isChecked) {
                    allTeams.isChecked = false
                }
            }


            // teamChips includes the All chip itself, so this catches the case where the only
            // checked team was just unchecked.
            if (teamChips.none { it.isChecked }) {
                allTeams.isChecked = true
            }
        }
    }

    private fun loadChallenges() {
        // The result arrives in challengesHolder. That property is declared below, but property
        // initializers finish during construction, so it is already set when onViewCreated calls
        // this.
        ReadChallenges(
            challengesHolder,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            RepositoryProvider.instance.provideGroupStatsRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            fromPage = 1,
            limit = 1
        ).perform()

    }

    /**
     * Takes the first challenge whose current flag is true; a null flag counts as not current. If
     * there is none, no chips are built, teamChips stays null and a new post is sent with an empty
     * team list.
     */
    private val challengesHolder = FunctionReadCallback { result: List<Challenge> ->
        val finalChallenge = result.firstOrNull { it.current == true }
        if (finalChallenge != null) {
            selectedChallenge = finalChallenge
            buildTeamChips(finalChallenge, editingPost?.teamIds?.toList() ?: emptyList())
        }
    }

    /**
     * The loaded profile goes to bindProfile, which fills the avatar, the name and the labels.
     */
    private fun loadProfile() {
        ReadProfile(
            FunctionReadCallback { result: Profile -> bindProfile(result) },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            profileState,
            SharedTimeStore,
            SequenceStoreImpl
        ).perform()

    }

    /**
     * Called from async callbacks, so it returns quietly once the screen is detached or has no
     * context. It adds one chip for each team type in which the user has a team, then an "All"
     * chip, and replaces teamChips with the new list.
     */
    private fun buildTeamChips(challengeStats: Challenge, selectedTeamIds: List<Long>) {
        if (!isAdded) {
            return
        }
        val context = context ?: return
        val layoutInflater = LayoutInflater.from(context)
        val chipLayoutParams =
            ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // dpToPx turns 2 dp into pixels for the screen density. The same params object is reused
        // for every chip.
        chipLayoutParams.marginEnd = ViewUtils.dpToPx(context, 2)


        val chips = mutableListOf<Chip>()

        // Each chip's tag is its TeamStatistics, or null for the All chip, which submitNewPost
        // relies on to collect team ids. All is checked only when no team ids were preselected,
        // and a team chip is checked when its id is among them.
        fun addTeamChip(label: String, team: TeamStatistics?) {
            val chipGroup = requireView().findViewById<ChipGroup>(R.id.fragment_newpost_teamsLayout)
            val chip = layoutInflater.inflate(AppR.layout.view_chip, chipGroup, false) as Chip

            ChangersLogger.logMessage(NewPostFragment::class.simpleName, chip.javaClass.toString())
            chip.setText(label)

            chip.tag = team
            chipGroup.addView(chip, chipLayoutParams)
            chips.add(chip)

            if (team == null) {
                allTeamsChip = chip

                if (selectedTeamIds.isEmpty()) {
                    chip.isChecked = true
                }
            } else if (selectedTeamIds.contains(team.id)) {
                chip.isChecked = true
            }

            // Team selection can only be changed for new posts without preselected teams
            if (selectedTeamIds.isEmpty() && editingPost == null) {
                chip.setOnClickListener { handleTeamChipClick(chip) }
            } else {
                chip.isEnabled = false
            }
        }

        // Both showPost and challengesHolder can call this, so the group is cleared first to avoid
        // duplicate chips.
        requireView().findViewById<ChipGroup>(R.id.fragment_newpost_teamsLayout).removeAllViews()

        val typesWithTeams = challengeStats.leaderboards?.teamTypes ?: emptyList()

        // Within each team type, the chip is the first team whose users.me is non-null. A type
        // with no such team, or whose team has no name, adds nothing. For example, with two types
        // where the user is in "Red" in the first one only, the chips are "Red" and then All.
        typesWithTeams.forEach { typeWithTeams ->
            val myTeam = typeWithTeams.teams?.firstOrNull { it.users?.me != null }
            val myTeamName = myTeam?.name

            if (myTeam != null && myTeamName != null) {
                addTeamChip(myTeamName, myTeam)
            }
        }

        addTeamChip(translation.formatSingle(AppR.string.all), null)

        this.teamChips = chips

    }

    /**
     * Runs when the async profile read delivers, so it does nothing once the screen is detached.
     * Null first or last names become empty strings in the s_s name format.
     */
    private fun bindProfile(profile: Profile) {
        if (!isAdded) {
            return
        }
        requireView().findViewById<AvatarView>(R.id.fragment_newpost_userpicture).apply {
            setFallbackText(profile.user.firstname)
            setImageUrl(profile.user.image)
        }

        requireView().findViewById<StyleableTextView>(R.id.fragment_newpost_username)
            .setText(translation.formatWithUnit(AppR.string.s_s, profile.user.firstname.orEmpty(), profile.user.lastname.orEmpty()))

        requireView().findViewById<StyleableTextView>(R.id.fragment_newpost_groupslabel).setText(
            translation.formatSingle(AppR.string.choose_where_to_post)
        )

        requireView().findViewById<StyleableEditText>(R.id.fragment_newpost_edit).setHint(
            translation.formatSingle(AppR.string.new_post_edittext_hint)
        )
    }

    /**
     * Without the CAMERA permission, this asks for it with request code 0 and returns without
     * starting the camera.
     */
    override fun onTakePhoto() {
        val context = this.context ?: return

        val hasPermission = ContextCompat.checkSelfPermission(context, permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            requestPermissions(arrayOf(permission.CAMERA), 0)
            return
        }

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Proceeds only if some installed app handles ACTION_IMAGE_CAPTURE; otherwise nothing
        // happens.
        if (context.packageManager != null && cameraIntent
            .resolveActivity(context.packageManager) != null
        ) {
            // Create the File where the photo should go
            var photoFile: File

            try {
                val cacheDir = context.cacheDir
                // onActivityResult rebuilds the uri from the same cache file name, so the two
                // names must stay identical. createNewFile only returns false when the file
                // already exists, so an earlier capture file is reused.
                photoFile = File(cacheDir, "capture.jpg")
                photoFile.createNewFile()
                photoFile.deleteOnExit()
            } catch (ex: Exception) {
                ErrorReporter.instance.showError(ErrorInfo(
                    message = translation.formatSingle(AppR.string.cannot_open_camera),
                    details = Log.getStackTraceString(ex)
                ))
                return
            }

            // The camera app writes the full image to this content uri, so the result intent
            // carries no bitmap.
            val photoURI = FileProvider.getUriForFile(context, fileProviderAuthority, photoFile)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
        }
    }

    /**
     * Lets the user choose an openable image from any content provider. The chosen uri comes back
     * as data.data in onActivityResult under GALLERY_REQUEST_CODE.
     */
    override fun onPickFromLibrary() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    /**
     * Returns before calling super if there is no context. Any result other than RESULT_OK, such
     * as a cancel, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val context = this.context ?: return
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CAMERA_REQUEST_CODE -> {
                    // The camera returns no uri, so the uri is rebuilt for the fixed capture.jpg
                    // that onTakePhoto handed out.
                    val imageUri = FileProvider.getUriForFile(context, fileProviderAuthority, File(context.cacheDir, "capture.jpg"))
                    ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Got file from camera: $imageUri")
                    loadPicture(imageUri)
                }
                GALLERY_REQUEST_CODE -> {
                    if (resultCode == Activity.RESULT_OK) {
                        val imageUri = data?.data
                        if (imageUri != null) {
                            ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Got file from gallery: $imageUri")
                            loadPicture(imageUri)
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the downsized rendition of the picked GIF to a fixed cache file on an IO
     * coroutine, then shows it with gifLoader. UI updates go through launchWhenResumed, so they
     * run on the main thread only while the screen is resumed.
     */
    override fun onGifPicked(url: Media) {
        if (!isAdded) {
            return
        }

        ViewUtils.viewWhenAvailable(this) { context ->
            requireView().findViewById<ProgressBar>(R.id.fragment_newpost_progressBar).apply {
                visibility = View.VISIBLE
            }

            val gifUrl = url.images.downsized.gifUrl
            // Each pick overwrites the same cache file.
            val file = File(context.cacheDir, "new_post_image.gif")

            clearPictureViews()

            // Cleared so that buildImagePart, which uses pictureFile whenever it is set, sends the
            // GIF instead of an earlier photo.
            pictureFile = null

            GlobalScope.launch(Dispatchers.IO) {
                try {
                    URL(ServerConfig.url(gifUrl)).openStream().use { pictureInput ->
                        FileOutputStream(file).use { pictureOutput ->
                            pictureInput.copyTo(pictureOutput)
                        }
                    }

                    // Set only after the whole stream has been copied, so a submit during the
                    // download sends no image.
                    gifFile = file
                } catch (t: Throwable) {
                    // Any download failure clears both files and shows the error with the stack
                    // trace in the message.
                    gifFile = null
                    pictureFile = null

                    lifecycleScope.launchWhenResumed {
                        clearPictureViews()
                        requireView().findViewById<ProgressBar>(R.id.fragment_newpost_progressBar).visibility = View.GONE

                        requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_removePicture).apply {
                            visibility = View.VISIBLE
                        }

                        val errorMessage = translation.formatWithUnit(AppR.string.cannot_load_gif, Log.getStackTraceString(t))
                        ErrorReporter.instance.showError(ErrorInfo(message = errorMessage))
                    }
                    return@launch
                }

                lifecycleScope.launchWhenResumed {
                    requireView().findViewById<ImageView>(R.id.fragment_newpost_picture).apply {
                        // The decoder chosen in initGifLoader makes the GIF file animate. Both
                        // listener outcomes hide the progress bar and show the remove button
                        // again.
                        val request = ImageRequest.Builder(this.context)
                            .data(file)
                            .target(this)
                            .listener(object : ImageRequest.Listener {
                                override fun onStart(request: ImageRequest) {}

                                override fun onCancel(request: ImageRequest) {}

                                override fun onError(request: ImageRequest, throwable: Throwable) {
                                    val errorMessage = translation.formatWithUnit(AppR.string.cannot_load_gif, Log.getStackTraceString(throwable))
                                    ErrorReporter.instance.showError(ErrorInfo(message = errorMessage))
                                    requireView().findViewById<ProgressBar>(R.id.fragment_newpost_progressBar).visibility = View.GONE

                                    requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_removePicture).apply {
                                        visibility = View.VISIBLE
                                    }
                                }

                                override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                                    metadata.dataSource.name
                                    requireView().findViewById<ProgressBar>(R.id.fragment_newpost_progressBar).visibility = View.GONE

                                    requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_removePicture).apply {
                                        visibility = View.VISIBLE
                                    }
                                }

                            }).build()
                        gifLoader.enqueue(request)
                    }
                }
            }
        }
    }

    /**
     * The entry point for sending. getAndSet checks and sets the flag in one atomic step, so only
     * the first of several quick calls continues. The progress overlay stays visible until a
     * callback hides it.
     */
    fun submitPost() {
        if (isSubmitting.getAndSet(true)) {
            return
        }

        requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.VISIBLE

        if (hasEditingPost) {
            updateExistingPost()
        } else {
            submitNewPost()
        }
    }

    /**
     * Creates the post with the caption and the checked team ids first. After that, any image is
     * attached by uploadPostImage using the new post's id.
     */
    private fun submitNewPost() {
        val pictureBody = buildImagePart()

        // A post with only an image still needs non-empty text, so a blank braille character is sent
        val somePost = if (pictureBody != null && TextUtils.isEmpty(caption)) {
            "⠀"
        } else {
            caption
        }

        // Reached only when there is neither text nor an image. The overlay is hidden and the flag
        // is cleared here because no request will do it.
        if (TextUtils.isEmpty(somePost)) {
            requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
            isSubmitting.set(false)
            ErrorReporter.instance.showError(
                ErrorInfo(
                    message = translation.formatSingle(AppR.string.emptypost_error_title),
                    details = translation.formatSingle(AppR.string.emptypost_error_details)
                )
            )
        } else {
            val teamChips = this.teamChips.orEmpty()
            // The All chip's tag is null, so mapNotNull drops it. For example, with Red (id 7)
            // checked the list is [7], and with only All checked it is [].
            val selectedTeamIds = teamChips.filter { it.isChecked }.mapNotNull { (it.tag as? TeamStatistics)?.id }.toMutableList()

            communityApi.createPost(
                ICommunityApi.NewPostData(somePost, selectedTeamIds),
                object : BaseCallback<Post>() {
                    // Both error hooks clear isSubmitting and hide the overlay, so the user can
                    // try again.
                    override fun shouldSkipDefaultError(): Boolean {
                        isSubmitting.set(false)
                        requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                        return false
                    }

                    override fun shouldSkipDialog(error: ErrorInfo?, code: Int): Boolean {
                        isSubmitting.set(false)
                        requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                        return false
                    }

                    // The caption and the draft text are cleared as soon as the post exists.
                    // isSubmitting stays true during the image upload, until uploadPostImage or
                    // finishPosting resets it.
                    override fun onSuccess(result: Post) {
                        caption = ""
                        prefs.postDraftText = ""

                        if (pictureBody != null) {
                            ChangersLogger.logMessage(NewPostFragment::class.simpleName, "GOT IMAGE. $pictureBody")
                            uploadPostImage(result, pictureBody)
                        } else {
                            finishPosting()
                        }
                    }
                }
            )
        }
    }

    /**
     * Only the text is sent in EditPostData; the team selection of an existing post is never
     * changed. Unlike a new post, there is no check for empty text here.
     */
    private fun updateExistingPost() {
        val pictureBody = buildImagePart()

        // Uses the same blank-text substitution as submitNewPost when only an image is present.
        val somePost = if (pictureBody != null && TextUtils.isEmpty(caption)) {
            "⠀"
        } else {
            caption
        }

        val post = editingPost
        if (post != null) {
            communityApi.editPost(
                ICommunityApi.EditPostData(somePost),
                post.id,
                object : BaseCallback<Post>() {
                    override fun shouldSkipDefaultError(): Boolean {
                        isSubmitting.set(false)
                        requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                        return false
                    }

                    override fun shouldSkipDialog(error: ErrorInfo?, code: Int): Boolean {
                        isSubmitting.set(false)
                        requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                        return false
                    }

                    override fun onSuccess(result: Post) {
                        // A newly picked image takes priority over pictureRemoved. A removal
                        // without a replacement deletes the server image, and otherwise the edit
                        // is complete.
                        if (pictureBody != null) {
                            uploadPostImage(result, pictureBody)
                        } else if (pictureRemoved) {
                            deletePost()
                        } else {
                            finishPosting()
                        }

                        requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                    }
                }
            )
        }
    }

    /**
     * Attaches the multipart image to the post with the given id. On success the draft image path
     * is cleared and the cached photo file is deleted. gifFile is only forgotten, not deleted. If
     * this cleanup throws, the error is logged and finishPosting still runs.
     */
    private fun uploadPostImage(it: Post, pictureBody: MultipartBody.Part) {
        communityApi.attachImage(
            it.id,
            pictureBody,
            object : BaseCallback<Post>() {
                override fun shouldSkipDefaultError(): Boolean {
                    isSubmitting.set(false)
                    requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                    return false
                }

                override fun shouldSkipDialog(error: ErrorInfo?, code: Int): Boolean {
                    isSubmitting.set(false)
                    requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                    return false
                }

                override fun onSuccess(result: Post) {
                    try {
                        prefs.postDraftImage = ""

                        pictureFile?.delete()

                        pictureFile = null

                        gifFile = null
                    } catch (e: Exception) {
                        ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Cannot delete picture. $pictureBody")
                    }

                    finishPosting()

                }
            }
        )
    }

    /**
     * Resets the flag and returns RESULT_OK to whoever started the host activity. The overlay is
     * hidden after finish is called; the views still exist until the activity is destroyed.
     */
    private fun finishPosting() {
        isSubmitting.set(false)

        this.lifecycleActivity?.setResult(Activity.RESULT_OK)
        this.lifecycleActivity?.finish()
        requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
    }

    /**
     * Removes the image of the post being edited through communityApi.deleteImage and finishes on
     * success. It is reached only from updateExistingPost after that method found editingPost
     * non-null.
     */
    private fun deletePost() {
        val post = editingPost!!
        communityApi.deleteImage(
            post.id,
            object : BaseCallback<Post>() {
                // These error hooks only hide the overlay.
                override fun shouldSkipDefaultError(): Boolean {
                    requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                    return false
                }

                override fun shouldSkipDialog(error: ErrorInfo?, code: Int): Boolean {
                    requireView().findViewById<FrameLayout>(R.id.fragment_newpost_progress).visibility = View.GONE
                    return false
                }

                override fun onSuccess(result: Post) {
                    finishPosting()
                }
            },
        )
    }

    private fun buildImagePart(): MultipartBody.Part? {
        var pictureBody: MultipartBody.Part? = null
        val body = if (pictureFile != null) {
            RequestBody.create(MediaType.parse("image/*"), pictureFile!!)
        } else if (gifFile != null) {
            RequestBody.create(MediaType.parse("image/*"), gifFile!!)
        } else {
            ChangersLogger.logMessage(NewPostFragment::class.simpleName, "IMAGE BODY: null")
            null
        }

        if (body != null) {
            val imageFile = pictureFile ?: gifFile!!
            pictureBody = MultipartBody.Part.createFormData("image", imageFile.name, body)
        }
        return pictureBody
    }

    /**
     * Called by the text watcher. It writes the backing field only, because going through the
     * caption setter would call setText again from inside the watcher.
     */
    private fun updateCaption(value: String) {
        rawCaption = value
    }

    /**
     * ACTION_SEND marks a share, and then the arguments are skipped. Otherwise editingPost comes
     * from the COMPLETE_POST argument, and the safe cast leaves it null when the argument is
     * missing or is not a Post.
     */
    private fun readArguments() {
        val activity = lifecycleActivity ?: return

        val intent = activity.intent
        if (intent != null) {
            isShareIntent = intent.action == Intent.ACTION_SEND

            if (!isShareIntent) {
                this.editingPost = arguments?.getSerializable(COMPLETE_POST) as? Post
            }
        }
    }

    private fun setupListeners() {
        // Removing clears both image sources and sets pictureRemoved, so an edit will also delete
        // the server image unless a new one is picked.
        requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_removePicture).setOnClickListener {
            pictureFile = null
            pictureRemoved = true
            gifFile = null

            clearPictureViews()
        }
        requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_cameraButton).setOnClickListener {
            showPicturePicker()
        }
        requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_gifButton)
            .setOnClickListener { showGifSearchDialog() }

        // Keeps rawCaption equal to the field after every edit, so submit reads the typed text
        // through caption.
        requireView().findViewById<StyleableEditText>(R.id.fragment_newpost_edit).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                updateCaption(editable.toString())
            }
        })
    }

    /**
     * Coil's clear cancels any pending request for the view and removes its image. INVISIBLE keeps
     * the button's space in the layout.
     */
    private fun clearPictureViews() {
        val imageView = requireView().findViewById<AppCompatImageView>(R.id.fragment_newpost_picture)
        imageView.clear()

        requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_removePicture).apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * Decodes the image on an IO coroutine and turns it upright from its EXIF orientation. It then
     * scales it with ViewUtils.scaleBitmap and writes it as JPEG quality 85 to new_post_image.jpg
     * in the cache. pictureFile is set only in the resumed UI block at the end, so until then a
     * submit sends no photo.
     */
    private fun loadPicture(imageUri: Uri) {
        val context = this.context ?: return

        ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Got image: $imageUri")

        GlobalScope.launch(Dispatchers.IO) {

            val input = try {
                context.contentResolver?.openInputStream(imageUri)
            } catch (e: Exception) {
                null
            }
            // If opening the stream failed, input is null, and decodeStream returns null as it
            // does for undecodable data, so both cases show the cannot_load_picture error.
            var original = BitmapFactory.decodeStream(input) ?: run {
                input?.close()
                lifecycleScope.launchWhenResumed {
                    ErrorReporter.instance.showError(ErrorInfo(message = translation.formatSingle(AppR.string.cannot_load_picture)))
                }
                return@launch
            }

            try {
                // From API 24 the EXIF data is read from a second stream, because the first one
                // has been used up by decoding. On older versions the uri's path is used. If that
                // path does not name a readable file, the constructor throws and the catch below
                // leaves the bitmap unrotated.
                val source: ExifInterface? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val exInterface = context.contentResolver?.openInputStream(imageUri)

                    if (exInterface != null) exInterface.use { ExifInterface(it) } else null
                } else {
                    ExifInterface(imageUri.path!!)
                }

                ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Got exif: $source")

                val orientation = source?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

                ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Got orientation: $orientation")

                // Only the three plain rotations are applied. Mirrored, undefined or missing
                // orientations leave the bitmap as decoded.
                original = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Will rotate 90 degrees: $orientation")
                        rotateBitmap(original, 90f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Will rotate 180 degrees: $orientation")
                        rotateBitmap(original, 180f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        ChangersLogger.logMessage(NewPostFragment::class.simpleName, "Will rotate 270 degrees: $orientation")
                        rotateBitmap(original, 270f)
                    }
                    else -> original
                }
            } catch (ignore: Exception) {
            }

            ChangersLogger.logMessage(NewPostFragment::class.simpleName, "SOURCE : ${original.width} x ${original.height}")

            input?.close()

            val scaledBitmap = ViewUtils.scaleBitmap(original, 1000, 100)

            try {
                val cacheDir = context.cacheDir
                // The old output is deleted first, so each load replaces the previous cached
                // photo.
                File(cacheDir, "new_post_image.jpg").delete()
            } catch (e: Exception) {
                ChangersLogger.logMessage(NewPostFragment::class.simpleName, "CANNOT DELETE FILE: ${context.cacheDir}/new_post_image.jpg")
            }

            val cacheDir = context.cacheDir
            val file = File(cacheDir, "new_post_image.jpg")
            file.createNewFile()
            file.deleteOnExit()
            val out: OutputStream = FileOutputStream(file)
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)

            ChangersLogger.logMessage(NewPostFragment::class.simpleName, "TARGET: ${scaledBitmap.width} x ${scaledBitmap.height}")
            out.flush()
            out.close()

            lifecycleScope.launchWhenResumed {
                val imageView = requireView().findViewById<ImageView>(R.id.fragment_newpost_picture)
                // The in-memory scaled bitmap is displayed, and the file written above is what
                // gets uploaded.
                gifLoader.enqueue(ImageRequest.Builder(imageView.context).data(scaledBitmap).target(imageView).build())

                requireView().findViewById<StyleableImageButton>(R.id.fragment_newpost_removePicture)
                    .visibility = View.VISIBLE

                pictureFile = file
            }
        }
    }

    /**
     * Rotates into a new bitmap with filtering on. For 90 and 270 degrees the width and height
     * swap, so a 4000 x 3000 source becomes 3000 x 4000.
     */
    private fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * On API 28 and above, GIFs are decoded through the platform ImageDecoder, and on older
     * versions through Coil's GifDecoder. This loader is used for every image on this screen, not
     * only GIFs.
     */
    private fun initGifLoader() {
        val context = this.context ?: return

        val buildSrt = Build.VERSION.SDK_INT
        val componentRegistry = ComponentRegistry.Builder()
        if (buildSrt >= Build.VERSION_CODES.P) {
            componentRegistry.add(ImageDecoderDecoder())
        } else {
            componentRegistry.add(GifDecoder())
        }
        gifLoader = ImageLoader.Builder(context)
            .componentRegistry(componentRegistry.build())
            .build()
    }

    private fun showPicturePicker() {
        // Moves focus to the root layout, taking it off the text field before the dialog opens.
        requireView().findViewById<ConstraintLayout>(R.id.fragment_newpost_layout).also {
            it.requestFocus()
            it.requestFocusFromTouch()
        }
        val dialog = PhotoOptionsDialogFragment()
        fragmentManager?.let {
            dialog.show(it, PhotoOptionsDialogFragment::class.java.simpleName)
        }

        // The dialog is registered with this as its target, under PROFILE_IMAGE_REQUEST_CODE,
        // right after it is shown. If fragmentManager is null the dialog is not shown, but the
        // target is still set.
        @Suppress("DEPRECATION") dialog.setTargetFragment(this, PROFILE_IMAGE_REQUEST_CODE)
    }

    private fun showGifSearchDialog() {
        // Same focus handling and target setup as showPicturePicker, here with
        // GIF_SEARCH_REQUEST_CODE.
        requireView().findViewById<ConstraintLayout>(R.id.fragment_newpost_layout).also {
            it.requestFocus()
            it.requestFocusFromTouch()
        }
        val dialog = GifSearchDialog()
        fragmentManager?.let {
            dialog.show(it, GifSearchDialog::class.java.simpleName)
        }

        @Suppress("DEPRECATION") dialog.setTargetFragment(this, GIF_SEARCH_REQUEST_CODE)
    }

    companion object {

        /**
         * COMPLETE_POST is the argument key shared by newInstance and readArguments. The request
         * codes are distinct, which lets onActivityResult tell a camera result from a gallery
         * result.
         */
        private const val COMPLETE_POST = "COMPLETE_POST"
        private const val PROFILE_IMAGE_REQUEST_CODE = 1213
        private const val CAMERA_REQUEST_CODE = 1214
        private const val GALLERY_REQUEST_CODE = 1215
        private const val GIF_SEARCH_REQUEST_CODE = 1216

        /**
         * A null post leaves the bundle empty, so the screen opens in new-post mode.
         */
        fun newInstance(post: Post?): NewPostFragment {
            val fragment = NewPostFragment()

            val b = Bundle()
            if (post != null) {
                b.putSerializable(COMPLETE_POST, post)
            }

            fragment.arguments = b
            return fragment
        }

    }

}
