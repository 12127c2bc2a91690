/*
 * Lets the user submit a new email address and, once the server accepts it, swaps the form for a
 * confirmation fragment. onCreate sets the layout, fills in translated texts, wires the buttons
 * and starts an asynchronous profile read. That read fills the shared profile field. The send
 * handler needs the field because the request is keyed by the loaded user's id. Server errors
 * appear as an inline message under the email input.
 */
package com.zenrania.changers.view.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.user.IUserApi
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableEditText
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextInputLayout
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.login.AuthFragments
import com.zenrania.commonclient.format.ValueFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class EditEmailActivity : Hilt_EditEmailActivity() {
    companion object IntentFactory {
        fun createIntent(context: Context) = Intent(context, EditEmailActivity::class.java)
    }

    /**
     * Null until the ReadProfile callback runs; while it stays null, updateEmail returns without
     * sending anything.
     */
    private var profile: Profile? = null

    /**
     * A getter, so promptSuffix is read on each access and yields ".prompt".
     */
    override val defaultSelector: String
        get() = promptSuffix

    private val promptSuffix = ".prompt"

    /**
     * The layout must be set first, because applyTexts and setupClickListeners both look up its
     * views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.editemail_activity)
        applyTexts()
        setupClickListeners()
        loadProfile()
    }

    /**
     * The superclass receives the Sydalio-wrapped context instead of newBase itself.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrap(newBase))
    }

    private fun setupClickListeners() {
        findViewById<StyleableImageButton>(R.id.activity_editEmail_close).setOnClickListener { finish() }
        findViewById<StyleableButton>(R.id.activity_editEmail_cancel).setOnClickListener { finish() }
        // The field is read at click time, so the request carries whatever text is present when
        // send is pressed.
        findViewById<StyleableButton>(R.id.activity_editEmail_sendButton).setOnClickListener {
            val email = findViewById<StyleableEditText>(R.id.activity_editEmail_email)
            updateEmail(email.text.toString())
        }
    }

    /**
     * Only the message and the cancel label go through parseHtml, so only those translations are
     * rendered as markup; the others are set as plain strings.
     */
    private fun applyTexts() {
        Sydalio.setText(
            findViewById<StyleableTextView>(R.id.activity_editEmail_title),
            translation.getString(R.string.edit_email_title)
        )
        Sydalio.setText(
            findViewById<StyleableTextView>(R.id.activity_editEmail_message),
            ValueFormatter.instance.parseHtml(translation.getString(R.string.rest_email_message))
        )
        Sydalio.setHint(
            findViewById<StyleableEditText>(R.id.activity_editEmail_email),
            translation.getString(R.string.email_sample)
        )
        Sydalio.setText(
            findViewById<StyleableButton>(R.id.activity_editEmail_sendButton),
            translation.getString(R.string.onboard_reset_password_send)
        )
        Sydalio.setText(
            findViewById<StyleableButton>(R.id.activity_editEmail_cancel),
            ValueFormatter.instance.parseHtml(translation.getString(R.string.action_cancel))
        )
        Sydalio.setText(
            findViewById<StyleableTextView>(R.id.activity_editEmail_label),
            translation.getString(R.string.new_email)
        )
    }

    /**
     * perform starts the read, and the callback stores the result in the profile field whenever it
     * arrives.
     */
    private fun loadProfile() {
        ReadProfile(
            FunctionReadCallback { profile = it },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            profileCache,
            SequenceStoreImpl.instance,
            SharedTimeStore.instance
        ).perform()
    }

    // Replaces the form with the change-email confirmation fragment
    private fun showChangeEmailFragment() {
        (findViewById<View>(R.id.activity_editEmail_container) as? LinearLayoutCompat)?.removeAllViews()
        // commitAllowingStateLoss does not throw if the activity state has already been saved,
        // which matters because this runs from the network success callback.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.activity_editEmail_container,
                AuthFragments.newInstance(AuthFragments.FragmentType.CHANGE_EMAIL)
            )
            .commitAllowingStateLoss()
    }

    private fun updateEmail(newEmail: String) {
        // Blank input such as "" or "   " shows the empty-field error and sends no request.
        if (newEmail.isBlank()) {
            findViewById<StyleableTextInputLayout>(R.id.activity_editEmail_emailLayout)
                .setError(translation.getString(R.string.profile_empty_field))
            return
        }

        val requestData = IUserApi.UpdateProfileRequestData(
            email = newEmail
        )
        // The request data is built before this check. When the profile has not loaded yet, the
        // click does nothing and gives no feedback.
        val data = profile ?: return
        teamsApi.updateProfile(
            callback = object : BaseCallback<Profile.User>() {
                // For every error and every attempt, the input shows the invalid-email message and
                // true is returned.
                override fun shouldSkipDialog(error: ErrorInfo, attempt: Int): Boolean {
                    findViewById<StyleableTextInputLayout>(R.id.activity_editEmail_emailLayout)
                        .setError(translation.getString(R.string.register_email_invalid))
                    return true
                }

                // The form is replaced only after the server returns the updated user.
                override fun onSuccess(result: Profile.User) {
                    showChangeEmailFragment()
                }
            },
            data.user.id,
            requestData
        )
    }
}
