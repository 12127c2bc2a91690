/*
 * Builds and sends a kudos to one recipient, made up of a coin amount, a message, a theme, an
 * organisation entity and area or a private choice, and a wallet. onCreate reads the recipient
 * from the arguments. onStart loads the profile and the themes at the same time; the profile load
 * then loads the organisation entities, and a pending-load counter hides the progress overlay once
 * both the theme and entity loads are done. Edits to the inputs refresh the send item's alpha and
 * the remaining-coins label. Sending goes through validateAndShare, which renders the preview to a
 * JPEG file, and then submitKudos, which reports the result to the host. The host activity must
 * implement SendKudosListener, and it can push back earlier choices through restoreSelection and
 * restoreTheme, which onStart and bindOrganisationEntities apply again.
 */
package com.zenrania.changers.view.kudos

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import com.sydalio.android.Sydalio
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.data.web.kudos.SendKudosWebApi
import com.zenrania.changers.domain.model.kudos.KudosParticipant
import com.zenrania.changers.domain.model.kudos.KudosTheme
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.kudos.ReadKudosThemes
import com.zenrania.changers.domain.usecase.kudos.ReadOrganisationEntities
import com.zenrania.changers.domain.usecase.kudos.SendKudos
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.customviews.StyleableButton
import com.zenrania.changers.view.customviews.StyleableEditText
import com.zenrania.changers.view.customviews.StyleableLinearLayout
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.SelectOptionFragment
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.zenrania.commonclient.view.shared.SimpleTextWatcher
import com.zenrania.changers.allianz.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import coil.load

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import kotlin.jvm.JvmStatic

class SendKudosFragment : SendKudosFragmentBase() {
    private var profile: Profile? = null
    /**
     * Hold the area and privacy passed to restoreSelection until bindOrganisationEntities can
     * apply them once the entities load. They are never cleared, so every onStart applies them
     * again.
     */
    private var savedArea: OrganisationEntity.OrganisationArea? = null
    private var savedPrivacy: Int? = null

    /**
     * Set once in onCreate, either from the participant's email ("n/a" when it has none) or from
     * the required receiver_email argument.
     */
    private lateinit var receiverEmail: String

    // Views
    private var sendMenuItem: MenuItem? = null

    /**
     * 0 means private. An entity choice from the picker sets -1. submitKudos sends the private
     * flag only when this is 0 and no entity is set, so a screen where nothing was chosen is sent
     * as private.
     */
    private var privacyType: Int = 0

    /**
     * Set by setTheme or restoreTheme. onStart keeps an existing theme in preference to the first
     * loaded one, and submitKudos needs its key to be non-null.
     */
    private var theme: KudosTheme? = null

    /**
     * Stays null when the fragment was built with newInstanceForEmail; the display name then falls
     * back to the email.
     */
    private var recipient: KudosParticipant? = null
    private var organisationEntity: OrganisationEntity? = null
    private var organisationArea: OrganisationEntity.OrganisationArea? = null

    /**
     * Holds the host activity, cast in onAttach; a host that doesn't implement the interface fails
     * there with a ClassCastException.
     */
    private lateinit var sendkudosListener: SendKudosListener

    private fun getEmail(): String {
        return receiverEmail
    }

    /**
     * Each factory stores exactly one of two argument keys. onCreate checks "receiver" first and
     * otherwise requires "receiver_email".
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(kudosParticipant: KudosParticipant): SendKudosFragment {
            val fragment = SendKudosFragment()
            val args: Bundle = Bundle()
            args.putSerializable("receiver", kudosParticipant)
            fragment.arguments = args

            return fragment
        }

        @JvmStatic
        fun newInstanceForEmail(email: String): SendKudosFragment {
            val fragment = SendKudosFragment()
            val args: Bundle = Bundle()
            args.putString("receiver_email", email)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Callbacks to the host: navigation, the send result, organisation and area choices (so the
     * host can restore them later), and the theme-picker request.
     */
    interface SendKudosListener {
        fun onBackPressed2()
        fun onKudosSent()
        fun onOrganisationEntitySelected(privacyType: Int?, entity: OrganisationEntity?)
        fun onOrganisationAreaSelected(area: OrganisationEntity.OrganisationArea?)
        fun onThemePickerRequested(theme: String, recipient: KudosParticipant?, email: String)
    }

    /**
     * Set to 2 in onStart and decremented once by the theme callback and once by the
     * organisation-entities callback. The profile callback itself doesn't count.
     */
    private var pendingLoads = 0
    /**
     * Parent of both scopes used by the profile read, so a single cancel stops its main-thread and
     * IO work. It is cancelled by the next onStart and by onDestroyView.
     */
    private var profileJob: Job? = null
    /**
     * Assigned by selectWallet after the profile loads, or by the wallet picker. isFormValid
     * guards against it being unset, but showCoinsRemaining and submitKudos read it directly.
     */
    private lateinit var wallet: Profile.Wallet

    override fun onAttach(context: Context) {
        super.onAttach(context)

        sendkudosListener = context as SendKudosListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments

        // A participant argument takes priority; if its email is null, "n/a" is stored instead.
        if (args != null && args.containsKey("receiver")) {
            val argReceiver = requireNotNull(args.getSerializable("receiver")) as KudosParticipant
            recipient = argReceiver

            this.receiverEmail = argReceiver.email ?: "n/a"
        } else {
            val argEmail = args?.getString("receiver_email")
            // Throws IllegalArgumentException when neither argument key is present, so the
            // fragment must be created through a factory method.
            this.receiverEmail = requireNotNull(argEmail)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears any items already in the menu so that only this fragment's send item shows; that
        // item is kept for the visibility and alpha changes made elsewhere.
        menu.clear()
        val appLangInflater = Sydalio.getMenuInflater(inflater)
        appLangInflater.inflate(R.menu.kudos_sendkudos_menu, menu)
        Sydalio.localizeMenu(appLangInflater, R.menu.kudos_sendkudos_menu, menu)
        sendMenuItem = menu.findItem(R.id.kudos_send)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.kudos_sendkudos_fragment, container, false)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)
        setupToolbar(view)

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.kudos_send -> {
                // Runs even when the item is dimmed, because the alpha is only visual;
                // validateAndShare repeats the checks itself.
                validateAndShare()
                true
            }

            android.R.id.home -> {
                sendkudosListener.onBackPressed2()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Refreshes the reference in case the menu was rebuilt after onCreateOptionsMenu.
        menu.findItem(R.id.kudos_send)?.let { sendMenuItem = it }
    }

    override fun onStart() {
        super.onStart()

        // Two completions are awaited: the themes, and the organisation entities that load after
        // the profile.
        pendingLoads = 2

        requireView().findViewById<FrameLayout>(R.id.sendkudos_progress).visibility = View.VISIBLE

        // Cancels a profile read left over from an earlier start so its callback can't overwrite
        // the new state.
        profileJob?.cancel()
        val job = Job()
        profileJob = job
        // The callback runs in this order: store the profile, pick the wallet, show the balance
        // for the current input, bind the wallet picker, then request the organisation entities.
        ReadProfile(
                FunctionReadCallback {
                    profile = it
                    selectWallet(it)

                    showCoinsRemaining(getCoinsInput())

                    bindWalletLink(it)
                    // This load must wait for the profile, because it takes the profile's
                    // organisation id. Its scopes are not tied to profileJob.
                    ReadOrganisationEntities(FunctionReadCallback { organisationEntities ->
                        bindOrganisationEntities(organisationEntities)
                        hideProgressIfDone()
                    }, CoroutineScope(Dispatchers.Main), lifecycleScope, SharedTimeStore, SequenceStoreImpl, organisationEntities, it.organisation.id).perform()
                },
                CoroutineScope(Dispatchers.Main + job),
                CoroutineScope(Dispatchers.IO + job),
                RepositoryProvider.instance.provideUserRepository(),
                SharedTimeStore,
                SequenceStoreImpl,
            false).perform()
        // Runs at the same time as the profile read. Its callback is the other decrement of
        // pendingLoads.
        ReadKudosThemes(
                FunctionReadCallback {
                    // A theme restored earlier wins over the loaded list. If the list is empty and
                    // no theme was restored, the theme stays null.
                    if (it.size > 0 && theme == null) {
                        setTheme(it.first())
                    } else if (theme != null) {
                        setTheme(requireNotNull(theme))
                    }

                    hideProgressIfDone()
                },
                CoroutineScope(Dispatchers.Main),
                lifecycleScope,
            SharedTimeStore,
            SequenceStoreImpl,
                kudosThemeState).perform()

        // Does nothing if onCreateOptionsMenu hasn't run yet, because sendMenuItem is still null.
        updateSendButton()
    }

    /**
     * Restored choices are applied in this order: entity, then area, then privacy. The entity step
     * picks a single area or clears it, a saved area then overrides that, and a saved privacy
     * finally clears the entity and area again.
     */
    private fun bindOrganisationEntities(organisationEntities: ArrayList<OrganisationEntity>) {
        val view = requireView()
        view.findViewById<StyleableTextView>(R.id.sendkudos_organisationEntity).setOnClickListener(OrganisationEntityClickListener(organisationEntities))

        organisationEntity?.let { selectOrganisationEntity(it) }
        savedArea?.let { selectOrganisationArea(it) }
        savedPrivacy?.let { selectPrivate(it) }
    }

    /**
     * The wallet picker is bound to the loaded profile, so it lists that profile's wallets.
     */
    private fun bindWalletLink(p: Profile) {
        val view = requireView()
        view.findViewById<StyleableButton>(R.id.sendkudos_walletLink).setOnClickListener(WalletClickListener(p))
    }

    private fun clearOrganisationArea() {
        organisationArea = null
    }

    private fun clearOrganisationEntity() {
        organisationEntity = null
    }

    /**
     * Fallback wallet with id 0, the user's recoins (0.0 when null) as balance, and type
     * "recoins". Id 0 can never match the preferred-wallet check in selectWallet, which needs an
     * id above 0.
     */
    private fun createDefaultWallet(p: Profile): Profile.Wallet {
        return Profile.Wallet(0, p.user.recoins ?: 0.0, "recoins")
    }

    /**
     * Returns "first last", with a missing part replaced by an empty string, so a participant with
     * neither name gives " " rather than the email. Only a missing recipient falls back to the
     * email.
     */
    private fun getRecipientDisplayName(): String {
        recipient?.let {
            val firstName: String = (it.firstname ?: "")
            val lastName: String = (it.lastname ?: "")
            return "$firstName $lastName"
        } ?: run {
            return getEmail()
        }
    }

    private fun hideOrganisationArea() {
        val view = requireView()
        view.findViewById<StyleableTextView>(R.id.sendkudos_organisationArea).visibility = View.GONE
    }

    /**
     * Valid only when the message is not blank, the coins field parses as an Int, the amount is at
     * least 0, and the amount is no more than the balance. For example, with a balance of 12.9,
     * "13" fails, "12" passes, "0" passes and "-3" fails. An empty field fails because the parse
     * throws.
     */
    private fun isFormValid(): Boolean {
        // Checks against the selected wallet's balance, truncated (12.9 becomes 12).
        val recoins: Int = (if (::wallet.isInitialized) wallet.recoins else 0.0).toInt()
        val coins: Int = getCoinsInput()

        val sentKudosMessage: String = requireView().findViewById<StyleableEditText>(R.id.sendkudos_messageInput).text?.toString() ?: ""
        val hasMessage: Boolean = sentKudosMessage.isNotBlank()
        var hasCoins: Boolean = true
        try {
            val coinText: String = requireView().findViewById<StyleableEditText>(R.id.sendkudos_coinsInput).text.toString()
            Integer.parseInt(coinText)
        } catch (t: Throwable) {
            hasCoins = false
        }

        return hasMessage && hasCoins && recoins >= coins && coins >= 0
    }

    /**
     * Called from onViewCreated, so each new view gets one recipient chip. The chip is inflated
     * against the team ChipGroup only for its layout params (attachToRoot is false) and is then
     * added to the kudos-to layout.
     */
    private fun applyLocalizedStrings() {
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_kudosToHint), translation.formatSingle(R.string.sendkudos_kudosto_label))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_coinsHint), translation.formatWithUnit(R.string.sendkudos_kudosTo_addCoinsHint, translation.formatSingle(R.string.coin_name_plural_no_quantity)))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_orgSettingsHint), translation.formatSingle(R.string.sendkudos_orgSettingsHint))
        Sydalio.setHint(requireView().findViewById<StyleableTextView>(R.id.sendkudos_organisationEntity), translation.formatSingle(R.string.sendkudos_orgEntityHint))
        Sydalio.setHint(requireView().findViewById<StyleableTextView>(R.id.sendkudos_organisationArea), translation.formatSingle(R.string.sendkudos_orgAreaHint))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_messageHint), translation.formatSingle(R.string.sendkudos_messageHint))
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_themeHint), translation.formatSingle(R.string.sendkudos_themeHint))
        Sydalio.setHint(requireView().findViewById<StyleableEditText>(R.id.sendkudos_coinsInput), translation.formatSingle(R.string.sendkudos_coinsExample))

        // An empty string is used when there is no recipient or no image.
        requireView().findViewById<SendKudosPreview>(R.id.sendkudos_preview).recipientPicture = recipient?.image ?: ""
        requireView().findViewById<SendKudosPreview>(R.id.sendkudos_preview).recipientName = getRecipientDisplayName()

        val chip: Chip = LayoutInflater.from(context).inflate(R.layout.view_chip, requireView().findViewById<ChipGroup>(R.id.fragment_newpost_teamsLayout), false) as Chip
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        Sydalio.setText(chip, getRecipientDisplayName())
        requireView().findViewById<StyleableLinearLayout>(R.id.sendkudos_kudosToLayout).addView(chip, layoutParams)

        ChangersLogger.logMessage(
            SendKudosFragment::class.simpleName, "NAME: ${getRecipientDisplayName()}, EMAIL: ${getEmail()}"
        )
    }

    /**
     * With two loads pending, the first call leaves 1 and keeps the overlay visible; the second
     * leaves 0 and hides it. Either way the send item is refreshed.
     */
    private fun hideProgressIfDone() {
        --pendingLoads

        if (pendingLoads < 1) {
            requireView().findViewById<FrameLayout>(R.id.sendkudos_progress).visibility = View.GONE
        }

        updateSendButton()
    }

    /**
     * Null clears the field to an empty string and stores no area. The host is notified either way
     * so it can restore the area later.
     */
    private fun selectOrganisationArea(area: OrganisationEntity.OrganisationArea?) {
        val name: String = area?.name ?: ""
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_organisationArea), name)
        organisationArea = area
        sendkudosListener.onOrganisationAreaSelected(area)
        updateSendButton()
    }

    /**
     * Copies the areas into a list, using an empty one when they are null. Exactly one area is
     * selected automatically; otherwise the area is cleared and the user must pick. privacyType is
     * not changed here; the entity picker sets it before calling.
     */
    private fun selectOrganisationEntity(entity: OrganisationEntity) {
        showOrganisationArea()

        organisationEntity = entity
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_organisationEntity), entity.name)

        val organisationAreas: ArrayList<OrganisationEntity.OrganisationArea> = ArrayList<OrganisationEntity.OrganisationArea>()
        organisationAreas.addAll(entity.areas ?: emptyList())

        if (organisationAreas.size == 1) {
            selectOrganisationArea(organisationAreas.first())
        } else {
            selectOrganisationArea(null)
        }

        requireView().findViewById<StyleableTextView>(R.id.sendkudos_organisationArea).setOnClickListener(OrganisationAreaClickListener(organisationAreas))
        sendkudosListener.onOrganisationEntitySelected(null, entity)
    }

    /**
     * Shows the private label in the entity field and drops any entity and area, so submitKudos
     * sends no ids.
     */
    private fun selectPrivate(privacyType: Int) {
        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_organisationEntity), translation.formatSingle(R.string.sendkudos_private))
        this.privacyType = privacyType

        clearOrganisationEntity()
        clearOrganisationArea()
        hideOrganisationArea()
        updateSendButton()

        sendkudosListener.onOrganisationEntitySelected(privacyType, null)
    }

    /**
     * On success the progress overlay stays visible and the send item stays hidden, and the host
     * takes over through onKudosSent. On failure both are restored.
     */
    private fun submitKudos() {
        try {
            requireView().findViewById<FrameLayout>(R.id.sendkudos_progress).visibility = View.VISIBLE
            // Hidden for the request so it can't be sent twice; the error paths show it again.
            sendMenuItem?.setVisible(false)

            SendKudos(
                    SendKudosWebApi(RetrofitProvider.sstRetrofit, AuthTokenCache),
                    object : ReadEntity.ReadCallback<Any> {
                        override fun onSuccess(parsedData: Any) {
                            sendkudosListener.onKudosSent()
                        }

                        // Intentionally empty: a cached result is not treated as either a success
                        // or an error for a send.
                        override fun onErrorWithCached(throwable: Throwable, cached: Any) {
                        }

                        override fun onError(throwable: Throwable) {
                            ErrorReporter.showErrorDialog(
                                    ErrorInfo(
                                            translation.formatSingle(R.string.sendkudos_cannotSend_title),
                                            translation.formatSingle(R.string.sendkudos_cannotSend_message)
                                    )
                            )
                            sendMenuItem?.setVisible(true)
                            updateSendButton()
                            requireView().findViewById<FrameLayout>(R.id.sendkudos_progress).visibility = View.GONE
                        }
                    },
                    CoroutineScope(Dispatchers.Main),
                    lifecycleScope,
                getEmail(),
                wallet.type,
                getImageFile(),
                recipient?.userId,
                requireNotNull(theme?.key),
                getCoinsInput(),
                requireView().findViewById<StyleableEditText>(R.id.sendkudos_messageInput).text.toString(),
                privacyType == 0 && organisationEntity == null,
                organisationEntity?.id,
                        if (organisationArea?.parentId != -1L) organisationArea?.id else null
            ).perform()
        } catch (t: Throwable) {
            ErrorReporter.handleThrowable(t)
            sendMenuItem?.setVisible(true)
            updateSendButton()
            requireView().findViewById<FrameLayout>(R.id.sendkudos_progress).visibility = View.GONE
        }
    }

    /**
     * Returns the same fixed path on every call, so the file that validateAndShare writes is the
     * one submitKudos sends. The directory is private to the app.
     */
    private fun getImageFile(): File {
        val cw: ContextWrapper = ContextWrapper(lifecycleActivity)
        val directory: File = cw.getDir("images", Context.MODE_PRIVATE)

        if (!directory.exists()) {
            try {
                directory.mkdir()
            } catch (t: Throwable) {
                analytics.sendCustomEvent(
                    "non_fatal", Bundle().apply {
                        putString("details", "directory images cannot be created")
                        putString("stacktrace", Log.getStackTraceString(t))
                    }
                )
            }
        }

        return File(directory, "post_image.jpg")
    }

    /**
     * Returns 0 when the input is empty, not a number, or out of the Int range; for example "abc"
     * and "2147483648" both give 0.
     */
    private fun getCoinsInput(): Int {
        try {
            val coinText: String = requireView().findViewById<StyleableEditText>(R.id.sendkudos_coinsInput).text.toString()

            return Integer.parseInt(coinText)
        } catch (t: Throwable) {
        }

        return 0
    }

    /**
     * Wires the coin, message and theme inputs. The coin watcher also switches the keyboard
     * action, so the send action is offered only while the form is valid.
     */
    private fun setupListeners() {
        requireView().findViewById<StyleableEditText>(R.id.sendkudos_coinsInput).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                val coins: Int = getCoinsInput()
                showCoinsRemaining(coins)
                updateSendButton()

                if (isFormValid()) {
                    requireView().findViewById<StyleableEditText>(R.id.sendkudos_coinsInput).imeOptions = EditorInfo.IME_ACTION_SEND
                } else {
                    requireView().findViewById<StyleableEditText>(R.id.sendkudos_coinsInput).imeOptions = EditorInfo.IME_NULL
                }
            }
        })

        requireView().findViewById<StyleableEditText>(R.id.sendkudos_coinsInput).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Returning true consumes the event. Send, done, or a plain Enter key-down triggers a
            // send, while Shift+Enter does not.
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Soft keyboard actions arrive without a key event
                val imeAction: Boolean = (p2 == null || !p2.isShiftPressed)
                        && ((p1 == EditorInfo.IME_ACTION_SEND || p1 == EditorInfo.IME_ACTION_DONE
                        || (p2 != null && p2.action == KeyEvent.ACTION_DOWN
                        && p2.keyCode == KeyEvent.KEYCODE_ENTER)))

                if (imeAction) {
                    validateAndShare()
                }

                return imeAction
            }

        })

        requireView().findViewById<StyleableEditText>(R.id.sendkudos_messageInput).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                updateSendButton()
            }
        })

        // The host receives an empty theme name together with the recipient and the email. The
        // chosen theme comes back through setTheme or restoreTheme.
        requireView().findViewById<StyleableTextView>(R.id.sendkudos_themeInput).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sendkudosListener.onThemePickerRequested("", recipient, getEmail())
            }
        })
    }

    /**
     * Runs in onCreateView and requires lifecycleActivity to be an AppCompatActivity. The up arrow
     * sends android.R.id.home, which onOptionsItemSelected passes to the host.
     */
    private fun setupToolbar(view: View) {
        val activity: AppCompatActivity = lifecycleActivity as AppCompatActivity
        val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
        toolbar.navigationIcon = ViewUtils.getTintedDrawable(activity)
        activity.setSupportActionBar(toolbar)
        val actionBar: ActionBar? = activity.supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val toolbarTitle: TextView = view.findViewById<TextView>(R.id.toolbar_title)
        Sydalio.setText(toolbarTitle, translation.formatSingle(R.string.sendkudos_title))
    }

    private fun showOrganisationArea() {
        requireView().findViewById<StyleableTextView>(R.id.sendkudos_organisationArea).visibility = View.VISIBLE
    }

    /**
     * Uses the preferred wallet id when it is above 0 and present in the list, otherwise the first
     * wallet, otherwise the default. For example, preferred 5 with wallets [3, 5] gives 5;
     * preferred 0 gives 3; a null list gives the default.
     */
    private fun selectWallet(p: Profile) {
        val pendingWalletId: Long = prefs.preferredWalletId

        wallet = if (pendingWalletId > 0 && p.user.wallets?.any { it.id == pendingWalletId } == true)
            p.user.wallets?.first { it.id == pendingWalletId } ?: createDefaultWallet(p)
        else
            p.user.wallets?.firstOrNull() ?: createDefaultWallet(p)

        showWalletLink()
    }

    /**
     * The balance is truncated before the amount is subtracted: a wallet of 10.7 with 4 coins
     * shows 6. A negative result uses the "emissions" colour. requireNotNull throws if the
     * stylesheet has no value for the colour.
     */
    private fun showCoinsRemaining(coins: Int) {
        val balance: Int = wallet.recoins.toInt() - coins

        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_coinsRemaining),
                translation.formatWithUnit(
                        R.string.sendkudos_coins_left,
                        NumberFormatter.formatWholeInt(balance)
                )
        )
        if (balance < 0) {
            requireView().findViewById<StyleableTextView>(R.id.sendkudos_coinsRemaining).setTextColor(Colour.parse(requireNotNull(Stylesheets.getStylesheet("color").getValue("emissions"))).asInt)
        } else {
            requireView().findViewById<StyleableTextView>(R.id.sendkudos_coinsRemaining).setTextColor(Colour.parse(requireNotNull(Stylesheets.getStylesheet(".recognition-form-amount-left").getValue("text-color"))).asInt)
        }
    }

    /**
     * Only the action view's alpha changes (1 when valid, 0.25 otherwise). The item stays
     * clickable, and nothing happens when it has no action view.
     */
    private fun updateSendButton() {
        sendMenuItem?.let {
            if (isFormValid()) {
                it.actionView?.setAlpha(1f)
            } else {
                it.actionView?.setAlpha(0.25f)
            }
        }
    }

    /**
     * A wallet of type "recognition" is labelled as the company wallet and any other type as
     * private. The label is wrapped in the underline format and parsed as HTML.
     */
    private fun showWalletLink() {
        Sydalio.setText(requireView().findViewById<StyleableButton>(R.id.sendkudos_walletLink), ValueFormatter.parseHtml(translation.formatWithUnit(R.string.underlined_s, if (wallet.type == "recognition") {
            translation.formatSingle(R.string.kudos_companyWallet)
        } else {
            translation.formatSingle(R.string.kudos_privateWallet)
        })))
    }

    /**
     * Checks in order: the amount against profile.user.recoins truncated (0 when there is no
     * profile), then the whole form. It then renders the preview, writes it as a JPEG and submits;
     * any failed step stops the flow with a toast or an error.
     */
    private fun validateAndShare() {
        if ((profile?.user?.recoins ?: 0.0).toInt() < getCoinsInput()) {
            Toast.makeText(requireContext(), translation.formatSingle(R.string.voucherdetails_not_enough_recoins), Toast.LENGTH_SHORT).show()
            return
        }

        if (!isFormValid()) {
            Toast.makeText(requireContext(), translation.formatSingle(R.string.all_fields_required), Toast.LENGTH_SHORT).show()
            return
        }

        val previewBitmap: Bitmap

        try {
            // getBitmapFromView returning null makes requireNotNull throw, which is reported the
            // same way as a rendering failure.
            previewBitmap = requireNotNull(requireView().findViewById<SendKudosPreview>(R.id.sendkudos_preview).getBitmapFromView())
        } catch (t: Throwable) {
            ErrorReporter.showError(ErrorInfo(translation.formatSingle(R.string.cannot_write_share_image), Log.getStackTraceString(t)))
            return
        }

        val imageFile: File = getImageFile()

        try {
            // Removes the previous image so that createNewFile starts from an empty file.
            imageFile.delete()
        } catch (e: Exception) {
            ChangersLogger.logMessage(SendKudosFragment::class.simpleName, "CANNOT DELETE FILE: ${imageFile.absolutePath}")
        }

        // The rendered original is recycled once the scaled copy exists, because only the copy is
        // written.
        val bitmap: Bitmap = ViewUtils.scaleBitmap(previewBitmap, 720, 720)
        previewBitmap.recycle()
        val imageFileStream: FileOutputStream

        imageFile.createNewFile()
        // The file is kept only for the life of the process.
        imageFile.deleteOnExit()
        imageFileStream = FileOutputStream(imageFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, imageFileStream)
        ChangersLogger.logMessage(SendKudosFragment::class.simpleName, "TARGET: ${bitmap.width} x ${bitmap.height}")

        // Integer division gives whole kilobytes; for example, 1500 bytes logs 1.
        val size: Int = (imageFile.length() / 1024).toString().toInt()
        ChangersLogger.logMessage(SendKudosFragment::class.simpleName, "FILE SIZE: $size")

        imageFileStream.flush()
        imageFileStream.close()
        ChangersLogger.logMessage(SendKudosFragment::class.simpleName, "FILE SAVED")
        bitmap.recycle()
        ChangersLogger.logMessage(SendKudosFragment::class.simpleName, "BITMAP RECYCLED")

        // When the fragment is detached, the image stays on disk but nothing is sent.
        if (context == null) {
            ChangersLogger.logMessage(SendKudosFragment::class.simpleName, "CONTEXT IS  NULL")
            return
        }

        ChangersLogger.logMessage(SendKudosFragment::class.simpleName, "CONTEXT IS NON-NULL")

        submitKudos()
    }

    /**
     * Both steps call requireView, so they can only run once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyLocalizedStrings()
        setupListeners()
    }

    /**
     * Stops the profile callback from calling requireView after the view is gone. The theme and
     * entity loads are not cancelled here.
     */
    override fun onDestroyView() {
        profileJob?.cancel()
        profileJob = null
        super.onDestroyView()
    }

    /**
     * Needs the view to exist, because requireView throws otherwise. The theme name also becomes
     * the preview message.
     */
    fun setTheme(theme: KudosTheme) {
        this.theme = theme

        Sydalio.setText(requireView().findViewById<StyleableTextView>(R.id.sendkudos_themeInput), theme.name)
        val imageView: AppCompatImageView = requireView().findViewById<AppCompatImageView>(R.id.sendkudos_themePreview)
        imageView.load(theme.backgroundImage)
        requireView().findViewById<SendKudosPreview>(R.id.sendkudos_preview).backgroundImage = theme.backgroundImage ?: ""
        requireView().findViewById<SendKudosPreview>(R.id.sendkudos_preview).message = theme.name ?: ""
    }

    /**
     * Only stores the values. The entity goes straight into organisationEntity, and all three are
     * applied by bindOrganisationEntities on the next entity load.
     */
    fun restoreSelection(area: OrganisationEntity.OrganisationArea?, entity: OrganisationEntity?, privacyType: Int?) {
        savedArea = area
        organisationEntity = entity
        savedPrivacy = privacyType
    }

    /**
     * Stores the theme without touching views; onStart then applies it through setTheme instead of
     * the first loaded theme.
     */
    fun restoreTheme(theme: KudosTheme) {
        this.theme = theme
    }

    /**
     * Areas without a name are left out, so a picker index refers to filteredOptions and not to
     * the full list.
     */
    private inner class OrganisationAreaClickListener(private val organisationAreas: ArrayList<OrganisationEntity.OrganisationArea>) : View.OnClickListener {
        override fun onClick(p0: View?) {
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            val optionsFragment: SelectOptionFragment?
            val filteredOptions: ArrayList<OrganisationEntity.OrganisationArea> = ArrayList<OrganisationEntity.OrganisationArea>()

            for (area in organisationAreas) {
                if (area.name != null) {
                    filteredOptions.add(area)
                }
            }

            optionsFragment = SelectOptionFragment.newInstance(ArrayList(filteredOptions.map { it.name ?: "" }))

            // The listener is attached only after the transaction commits and the fragment is
            // resumed, so a selection made before that is not delivered.
            transaction.runOnCommit {
                lifecycleScope.launchWhenResumed {
                    optionsFragment.setListener(object : SelectOptionFragment.OptionSelectedListener {
                        override fun onOptionSelected(index: Int, selected: String) {
                            selectOrganisationArea(filteredOptions[index])
                        }
                    })
                }
            }

            optionsFragment.show(transaction, "organisation_area_picker")
        }
    }

    /**
     * Only selectable entities with a name are listed, after a leading private row. For example,
     * entities A (selectable), B (not selectable) and C (selectable) give [Private, A, C], and
     * index 2 maps to filteredOptions[1], which is C.
     */
    private inner class OrganisationEntityClickListener(private val organisationEntities: ArrayList<OrganisationEntity>) : View.OnClickListener {
        override fun onClick(p0: View?) {
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            val optionsFragment: SelectOptionFragment?
            val filteredOptions: ArrayList<OrganisationEntity> = ArrayList<OrganisationEntity>()

            for (entity in organisationEntities) {
                if (entity.settings?.selectable == true && entity.name != null) {
                    filteredOptions.add(entity)
                }
            }

            val options = listOf(translation.formatSingle(R.string.sendkudos_private)) + filteredOptions.map { it.name ?: "" }
            optionsFragment = SelectOptionFragment.newInstance(ArrayList(options))

            transaction.runOnCommit {
                lifecycleScope.launchWhenResumed {
                    optionsFragment.setListener(object : SelectOptionFragment.OptionSelectedListener {
                        override fun onOptionSelected(index: Int, selected: String) {
                            if (index == 0) {
                                selectPrivate(0)
                            } else {
                                // Set before selecting so submitKudos sends the private flag as
                                // false.
                                privacyType = -1
                                selectOrganisationEntity(filteredOptions[index - 1])
                            }
                        }
                    })
                }
            }

            optionsFragment.show(transaction, "organisation_entity_picker")
        }
    }

    private inner class WalletClickListener(private val profile: Profile) : View.OnClickListener {
        override fun onClick(p0: View?) {
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            val optionsFragment: SelectOptionFragment?
            val options: ArrayList<String> = if (profile.user.wallets?.size ?: 0 > 1) {
                arrayListOf(translation.formatSingle(R.string.kudos_privateWallet), translation.formatSingle(R.string.kudos_companyWallet))
            } else {
                arrayListOf(translation.formatSingle(R.string.kudos_privateWallet))
            }

            optionsFragment = SelectOptionFragment.newInstance(options)

            transaction.runOnCommit {
                lifecycleScope.launchWhenResumed {
                    optionsFragment.setListener(object : SelectOptionFragment.OptionSelectedListener {
                        override fun onOptionSelected(index: Int, selected: String) {
                            // The default wallet is used when the list is null or has no wallet
                            // of the chosen type.
                            wallet = if (index == COMPANY_WALLET_INDEX) {
                                profile.user.wallets?.firstOrNull { it.type == "recognition" }
                            } else {
                                profile.user.wallets?.firstOrNull { it.type == "recoins" }
                            } ?: createDefaultWallet(profile)

                            showWalletLink()
                            showCoinsRemaining(getCoinsInput())
                        }
                    })
                }
            }

            optionsFragment.show(transaction, "wallet_picker")
        }
    }

    /**
     * Matches the company wallet's position as the second option in the wallet picker.
     */
    private val COMPANY_WALLET_INDEX: Int = 1
}
