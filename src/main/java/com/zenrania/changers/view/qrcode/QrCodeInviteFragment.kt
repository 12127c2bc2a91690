/*
 * Shows the user's referral QR code and lets them share the invite link as text or save the QR
 * image to Downloads, and, where referrals are enabled, shows progress toward the next reward.
 * onStart runs ReadProfile, whose callback profileLoader loads the QR image, wires the click
 * listeners, records qrImageUri and, if referrals are enabled, starts ReadUserReferral to fill the
 * progress bar. The download icon first checks the storage permission, and
 * onRequestPermissionsResult resumes the flow once it is granted. loadAndShareImage then fetches
 * the QR as a software bitmap, writes it to cache/images/invite.png, and either copies it into
 * Downloads or shares it through a FileProvider Uri.
 */
package com.zenrania.changers.view.qrcode

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import coil.imageLoader
import coil.request.ImageRequest
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.binding.QrCodeInviteBinding
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.profile.UserReferral
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.domain.usecase.settings.ReadUserReferral
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QrCodeInviteFragment : Hilt_QrCodeDisplayFragment() {

    //region fields

    private val logTag: String = "QrCodeInviteFragment"

    /**
     * Inflated in onCreateView; profileLoader and the image callbacks dereference it, so they may
     * only run after the view has been created.
     */
    private lateinit var binding: QrCodeInviteBinding

    /**
     * Set by profileLoader from the profile's referral QR address; stays null when there is no
     * referral link or qrCode, and the download and permission-result paths then do nothing.
     */
    private var qrImageUri: Uri? = null

    private val imageFileName = "invite.png"

    /**
     * Recomputed on every access through requireContext(), so reading it while the fragment is
     * detached throws.
     */
    private val imagesCacheDir: File
        get() {
            val cacheDir: File = requireContext().cacheDir
            return File(cacheDir, "images")
        }

    /**
     * The single cache file cache/images/invite.png; each save overwrites it, and
     * saveImageToDownloads copies from it, so it must be written before that copy.
     */
    private val imageFile: File
        get() {
            return File(imagesCacheDir, imageFileName)
        }

    /**
     * Runs with the loaded profile each time ReadProfile delivers; because onStart triggers the
     * read, the listeners below are set again on every start.
     */
    private val profileLoader = FunctionReadCallback<Profile> {
        val userReferral: Profile.ReferralLink? = it.user.referralLink
        if (userReferral != null) {
            val imageView = binding.qrcodeinviteQrcode
            val imageLoader = imageView.context.imageLoader
            imageLoader.enqueue(
                ImageRequest.Builder(imageView.context)
                    .data(userReferral.qrCode)
                    .target(imageView)
                    .build()
            )
            // One local handler is shared by the share link and the share icon; a null link is
            // sent as an empty string.
            fun onClick(v: View) {
                shareInviteLink(userReferral.link ?: "")
            }
            binding.qrcodeinviteShareLink.setOnClickListener(::onClick)
            binding.qrcodeinviteShareIcon.setOnClickListener(::onClick)
        }

        // The !! operators throw when the referral link or its qrCode is null, and the catch turns
        // that case, like a parse failure, into a null Uri.
        qrImageUri = try {
            Uri.parse(it.user.referralLink!!.qrCode!!)
        } catch (e: Throwable) {
            null
        }

        // Set even when the profile has no referral link; without a Uri the click does nothing
        // once permission is present.
        binding.qrcodeinviteDownloadIcon.setOnClickListener {
            if (isStoragePermissionMissing()) {
                requestStoragePermission(PERMISSION_REQUEST_CODE_DOWNLOAD_IMAGE)
            } else {
                qrImageUri?.let { uri ->
                    loadAndShareImage(uri, true)
                }
            }
        }

        // When referrals are disabled, the progress views are set to INVISIBLE rather than GONE,
        // so they still take up layout space.
        if (BrandFlavor.isReferralEnabled(it)) {
            val settings = it.organisation.referralSettings
            // Missing referral settings default both values to 0, which gives an empty progress
            // bar with max 0.
            val referrals = settings?.referrals ?: 0
            val rewardQuantity = settings?.rewardQuantity ?: 0

            binding.qrcodeinviteProgressbar.max = referrals

            Sydalio.setText(
                binding.qrcodeinviteProgressLabelLine2,
                translation.formatWithUnit(
                    R.string.qrcode_invitefriends_label_line2_coins,
                    NumberFormatter.formatWholeInt(rewardQuantity),
                    translation.formatRange(R.plurals.coin_name, rewardQuantity)
                )
            )

            // The inner it shadows the profile and is the UserReferral result.
            val callback = FunctionReadCallback<UserReferral> {
                // Only the first nextReward entry is used; with none, the value falls back to the
                // full threshold, so progress becomes 0.
                val referralsUntilNextReward = it.nextReward?.firstOrNull()?.referralsUntilNextReward ?: referrals

                val progress = referrals - referralsUntilNextReward
                Sydalio.setText(
                    binding.qrcodeinviteProgressLabelLine1,
                    translation.formatWithUnit(
                        R.string.qrcode_invitefriends_label_line1,
                        NumberFormatter.formatWholeInt(referralsUntilNextReward)
                    )
                )
                binding.qrcodeinviteProgressbar.progress = progress
            }

            // preLoad is true here, unlike the profile read, and each result is delivered to
            // callback.
            ReadUserReferral(
                preLoad = true,
                callback = callback,
                mainThread = CoroutineScope(Dispatchers.Main),
                executor = this@QrCodeInviteFragment.lifecycleScope,
                repository = userReferralState,
                lastUpdateTable = SharedTimeStore,
                lastFailureTable = SequenceStoreImpl
            ).perform()
        } else {
            binding.qrcodeinviteProgressbar.visibility = View.INVISIBLE
            binding.qrcodeinviteProgressLabelLine1.visibility = View.INVISIBLE
            binding.qrcodeinviteProgressLabelLine2.visibility = View.INVISIBLE
        }
    }

    //endregion

    //region functions

    private fun requestStoragePermission(code: Int) {
        // Requests only while attached to an activity; the outcome arrives in
        // onRequestPermissionsResult carrying the same code.
        getLifecycleActivity()?.let {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                code
            )
        }
    }

    /**
     * Returns a content Uri for the written file, or null when detached or when writing fails,
     * after reporting the error.
     */
    private fun saveBitmapForSharing(bitmap: Bitmap): Uri? {
        val context = context ?: return null

        val cacheDirectory = imagesCacheDir
        return try {
            // Creates the images directory on first use; without it the FileOutputStream below
            // would fail.
            cacheDirectory.mkdirs()

            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            FileOutputStream(imageFile).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
                stream.flush()
            }

            // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths, and the catch handles that case as well.
            FileProvider.getUriForFile(context, "com.zenrania.changers.allianz.provider", imageFile)
        } catch (e: Throwable) {
            ErrorReporter.showError(ErrorInfo(
                message = translation.getString(R.string.unable_to_share_voucher_qrcode),
                details = translation.getString(R.string.cannot_write_share_image)))
            null
        }
    }

    private fun shareInviteLink(inviteLink: String) {
        val text = translation.formatWithUnit(R.string.invite_friends_share_text, inviteLink)
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            this.type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // The chooser is given a null title, so the system default is shown.
        startActivity(Intent.createChooser(sendIntent, null))
    }

    private fun shareImage(uri: Uri) {
        val sendIntent: Intent = Intent(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // Grants the receiving app read access to the content Uri; without it the target could not
        // open the image.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sendIntent.type = "image/png"
        startActivity(sendIntent)
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; use closes both streams even when an
     * exception is thrown.
     */
    fun copyFile(src: File, dst: File) {
        FileInputStream(src).use { `in` ->
            FileOutputStream(dst).use { out ->
                // Transfer bytes from in to out
                val buf = ByteArray(1024)
                var len: Int
                while (`in`.read(buf).also { len = it } > 0) {
                    out.write(buf, 0, len)
                }
            }
        }
    }

    /**
     * Does nothing when detached; copies the cached image into the public Downloads directory,
     * overwriting any file with the same name.
     */
    private fun saveImageToDownloads() {
        context?.run {
            val downloadPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // buildDownloadFileName("invite.png") yields "qrcode-invite.png".
            val downloadFileName = buildDownloadFileName(imageFileName)
            val file = File(downloadPath, downloadFileName)


            // Copy errors are only logged; the user-facing outcome is decided by the existence
            // check below.
            try {
                copyFile(imageFile, file)
                ChangersLogger.logMessage(logTag, "COPY DONE: ${file.absolutePath}")
            } catch (t: Throwable) {
                ChangersLogger.logError(logTag, "COPY FAILED", t)
            }

            // Success is judged by whether the target exists, so a file left there by an earlier
            // save also leads to the snackbar.
            if (file.exists()) {
                val snack = Snackbar.make(requireActivity().findViewById(android.R.id.content), translation.getString(R.string.invite_qrcode_saved_to_downloads_dir), Snackbar.LENGTH_LONG)
                snack.setAction(translation.getString(R.string.action_open_file), object: View.OnClickListener {
                    override fun onClick(view: View) {
                        // The Uri is built before the try, and only setting the data and starting
                        // the viewer are inside it.
                        val uri = FileProvider.getUriForFile(view.context, "com.zenrania.changers.allianz.provider", file)
                        val intent = Intent(Intent.ACTION_VIEW)
                        try {
                            intent.setDataAndType(uri, "image/png")
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            this@QrCodeInviteFragment.startActivity(intent)
                        } catch (e: Throwable) {
                            ErrorReporter.showError(ErrorInfo("No app can handle image/png"))
                        }
                    }
                })

                snack.show()


                ChangersLogger.logMessage(logTag, "SUCCESS")
            } else {
                ErrorReporter.showError(ErrorInfo("File cannot be saved: ${file.absolutePath}"))

                ChangersLogger.logMessage(logTag, "FAILURE")
            }
        }
    }

    /**
     * The spinner is shown first; the error listener hides it on a failed load, and the target
     * hides it on success.
     */
    private fun loadAndShareImage(srcUri: Uri, saveToDownloads: Boolean) {
        binding.qrcodeinviteQrcodeShareProgress.isVisible = true

        val context = context ?: return
        val request = ImageRequest.Builder(context)
            .data(srcUri)
            .allowHardware(false)   // Disable hardware bitmaps to allow accessing pixels of Bitmap.
            .listener(onError = { _, _ -> binding.qrcodeinviteQrcodeShareProgress.isVisible = false })
            .target { drawable ->
                // 'drawable' is guaranteed to be a BitmapDrawable because allowHardware=false
                val bitmap = (drawable as BitmapDrawable).bitmap
                val uri = saveBitmapForSharing(bitmap)
                binding.qrcodeinviteQrcodeShareProgress.isVisible = false
                if (uri != null) {
                    if (saveToDownloads) {
                        saveImageToDownloads()
                    }
                    else
                        shareImage(uri)

                }
            }
            .build()

        // ImageLoader.execute suspends, so it runs in a coroutine; context is checked again in
        // case the fragment detached meanwhile.
        CoroutineScope(Dispatchers.Main).launch {
            val context = context ?: return@launch
            val imageLoader = context.imageLoader
            imageLoader.execute(request)
        }
    }

    private fun isStoragePermissionMissing(): Boolean {
        // A detached fragment also counts as missing permission.
        return context == null || requireContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
    }

    private fun buildDownloadFileName(uriString: String): String {
        // Keeps the extension from the last dot, for example ".png"; a name with no dot makes
        // lastIndexOf return -1, and substring then throws.
        return "qrcode-invite" + uriString.substring(uriString.lastIndexOf("."))
    }

    //endregion

    //region lifecycle

    companion object {
        /**
         * Request codes are passed to requestPermissions and matched in onRequestPermissionsResult
         * to choose between sharing and saving.
         */
        const val PERMISSION_REQUEST_CODE_SHARE_IMAGE = 1123
        const val PERMISSION_REQUEST_CODE_DOWNLOAD_IMAGE = 1127
    }

    /**
     * Fills the static texts from translation; the copy and the share label are parsed as HTML,
     * and the icons get content descriptions for accessibility.
     */
    private fun applyLocalizedTexts() {
        Sydalio.setText(binding.qrcodeinviteTitle, translation.getString(R.string.qrcode_invitefriends_title))
        Sydalio.setText(binding.qrcodeinviteCopy, ValueFormatter.parseHtml(translation.getString(R.string.qrcode_invitefriends_copy)))
        Sydalio.setText(binding.qrcodeinviteShareLink, ValueFormatter.parseHtml(translation.getString(R.string.qrcode_invitefriends_sendinvitation)))
        binding.qrcodeinviteDownloadIcon.contentDescription = ValueFormatter.parseHtml(translation.getString(R.string.qrcode_invitefriends_savetophotos))
        binding.qrcodeinviteShareIcon.contentDescription = ValueFormatter.parseHtml(translation.getString(R.string.qrcode_invitefriends_sendinvitation))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework attaches the returned root
        // itself.
        binding = QrCodeInviteBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any denied WRITE_EXTERNAL_STORAGE entry reports an error and returns before any image
        // work starts.
        for ((index, permission) in permissions.withIndex()) {
            if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                ErrorReporter.showError(ErrorInfo(translation.getString(R.string.required_permissions_not_granted)))
                return
            }
        }

        // The download code saves the image to Downloads, and the share code sends it through a
        // share intent.
        when (requestCode) {
            PERMISSION_REQUEST_CODE_DOWNLOAD_IMAGE -> {
                qrImageUri?.let { uri ->
                    loadAndShareImage(uri, true)
                }
            }

            PERMISSION_REQUEST_CODE_SHARE_IMAGE -> {
                qrImageUri?.let { uri ->
                    loadAndShareImage(uri, false)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Reads the profile on every start without preloading, delivering results to profileLoader
        // on the main scope.
        ReadProfile(
            callback = profileLoader,
            mainScope = CoroutineScope(Dispatchers.Main),
            backgroundScope = this@QrCodeInviteFragment.lifecycleScope,
            repository = profileState,
            lastUpdateTable = SharedTimeStore,
            lastFailureTable = SequenceStoreImpl,
            preLoad = false
        ).perform()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Only static texts are set here; profile-based content arrives later through the read
        // started in onStart.
        applyLocalizedTexts()
    }

    //endregion

}
