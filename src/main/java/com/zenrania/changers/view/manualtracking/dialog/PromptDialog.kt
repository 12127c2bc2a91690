/*
 * Shows a reward prompt dialog with a title, HTML text, image and optional coin reward, built from
 * a Bundle that newInstance fills and readArguments reads back in onCreate. onCreateView picks the
 * layout from the prompt type. onViewCreated then binds the text, the image and the buttons, and
 * onStart plays the coin animation and loads the profile balance when the reward is positive.
 * Callers can set the action and link buttons, a transaction type, a slug and a dismiss listener.
 * If the view already exists, the button setters also update the live view, and every button
 * dismisses the dialog after running its listener.
 */
package com.zenrania.changers.view.manualtracking.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.bezier.BezierTranslateAnimation
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.repository.profile.ProfileRepository
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.tracking.TransactionType
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.activity.ActivitiesActivity
import com.zenrania.changers.view.main.TopLevelActivity
import com.zenrania.changers.view.shared.CategoryResources
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Must be created through newInstance, because readArguments expects the Bundle keys written
 * there; without arguments the lateinit data stays unset and onCreateView throws.
 */
class PromptDialog : HiltTrackingFragment() {

    companion object {

        val TAG = PromptDialog::class.simpleName

        /**
         * Copies every Data field except the translator into the Bundle; readArguments rebuilds
         * Data with the fragment's own translation, so only plain strings and ints travel with the
         * arguments.
         */
        fun newInstance(data: Data): PromptDialog {
            val args = Bundle()
            args.putString("ARG_TITLE", data.title)
            args.putString("ARG_TEXT", data.text)
            args.putInt("ARG_IMAGE", data.image)
            args.putInt("ARG_BG_COLOR", data.bgColor)
            args.putDouble("ARG_RECOIN", data.recoins)
            // Stores the enum's int value rather than its ordinal, so PromptType.fromValue can map
            // it back by value.
            args.putInt("ARG_PROMPT_TYPE", data.promptType.value)
            val frg = PromptDialog()
            frg.arguments = args
            return frg
        }

        enum class PromptType(val value: Int) {
            DEFAULT(1),
            TOP_HALF_SCREEN_IMAGE(2);

            companion object {
                fun fromValue(value: Int): PromptType {
                    // Throws a NullPointerException for any value other than 1 or 2, including the
                    // 0 that getInt returns when the key is missing.
                    return PromptType.values().firstOrNull { it.value == value }!!
                }
            }
        }

        enum class ActivityKind(private val value: Int) {
            MOBILE_ACTIVITY(100),

            DONATION_USER(200),
            DONATION_HALF(201),
            DONATION_COMPLETE(202),

            TREE_FIRST(300),
            TREE_HALF(301),
            TREE_COMPLETE(302),
            TREE_CHANGED(303),

            TRANSACTIONAL(400);

            companion object
        }
    }

    data class Data(
        val translation: Translator,
        val title: String,
        val text: String,
        val recoins: Double,
        @DrawableRes val image: Int,
        @ColorRes val bgColor: Int,
        val promptType: PromptType = PromptType.DEFAULT
    ) {
        /**
         * Resolves the title resource through the translator at construction, so Data always holds
         * final strings, and the body text is used as given.
         */
        constructor(
            translation: Translator,
            @StringRes titleRes: Int,
            text: String,
            recoins: Double,
            @DrawableRes imageRes: Int,
            @ColorRes bgColorRes: Int,
            promptType: PromptType = PromptType.DEFAULT
        ) : this(
            translation,
            translation.formatSingle(titleRes),
            text,
            recoins,
            imageRes,
            bgColorRes,
            promptType
        )

        /**
         * Same as the constructor above, but both the title and the body text come from string
         * resources.
         */
        constructor(
            translation: Translator,
            @StringRes titleRes: Int,
            @StringRes textRes: Int,
            recoins: Double,
            @DrawableRes imageRes: Int,
            @ColorRes bgColorRes: Int,
            promptType: PromptType = PromptType.DEFAULT
        ) : this(
            translation,
            translation.formatSingle(titleRes),
            translation.formatSingle(textRes),
            recoins,
            imageRes,
            bgColorRes,
            promptType
        )
    }

    private lateinit var data: Data
    private var transactionType: TransactionType? = null
    private var slug: String? = null

    private var linkClickListener: View.OnClickListener? = null
    private var actionClickListener: View.OnClickListener? = null

    private val repository: ProfileRepository = RepositoryProvider.instance.provideUserRepository()

    /**
     * R.string.empty acts as the "not set" marker: bindText falls back to default texts while this
     * value is still in place.
     */
    private var linkTextRes = R.string.empty

    private var actionTextRes = R.string.empty

    /**
     * Set on entry to onStart and cleared only by the profile callback, so a restart while a read
     * is pending does not start a second read or replay the coin animation. When recoins is 0 or
     * less the flag is never cleared, and every later onStart returns at once.
     */
    private val profileRequested = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which reads data.promptType to choose the layout.
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return when (data.promptType) {
            PromptType.DEFAULT -> inflater.inflate(R.layout.dialog_baseactivity_prompt, container)
            PromptType.TOP_HALF_SCREEN_IMAGE -> inflater.inflate(R.layout.dialog_activity_prompt_top_half_image, container)
        }
    }

    override fun onStart() {
        super.onStart()
        // getAndSet makes the check and the claim one atomic step, so onStart returns here when an
        // earlier call has already set the flag.
        if (profileRequested.getAndSet(true)) return

        if (data.recoins > 0) {
            playCoinAnimation()

            // Looked up before the asynchronous read, so the callback writes to this view instance
            // even if the fragment's view changes in the meantime.
            val text = view?.findViewById<AppCompatTextView>(R.id.activity_prompt_total_balance)

            ReadProfile(
                FunctionReadCallback(
                { profile: Profile ->
                    if (isAdded) {
                        // A missing recoins value on the profile shows as the formatted 0.0 rather
                        // than leaving the old text.
                        text?.let { Sydalio.setText(it, NumberFormatter.formatDouble(profile.user.recoins ?: 0.0)) }
                    }
                    profileRequested.set(false)
                }),
                CoroutineScope(Dispatchers.IO),
                CoroutineScope(Dispatchers.Main),
                repository,
                SharedTimeStore,
                SequenceStoreImpl,
                true,
                true
            ).perform()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Text is bound before setupButtons, so the link and action buttons already have their
        // labels when their visibility and listeners are set.
        bindText()
        bindImage()
        setupButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupButtons() {
        view?.apply {
            val link = findViewById<View>(R.id.activity_prompt_text_link)

            // With no custom link listener, the link is shown only when the host is a
            // TopLevelActivity, because openActivities casts to it; for other hosts the link keeps
            // the visibility from the layout.
            if (linkClickListener == null) {
                if (activity is TopLevelActivity) {
                    link.visibility = View.VISIBLE
                    link.setOnClickListener { openActivities(); dismiss() }
                }
            } else {
                link.visibility = View.VISIBLE
                link.setOnClickListener {
                    linkClickListener?.onClick(it)
                    dismiss()
                }
            }

            // The action button always dismisses the dialog, after the custom listener when one
            // was set through setActionButton.
            findViewById<View>(R.id.activity_prompt_bt_action).let {
                if (actionClickListener != null) {
                    it.setOnClickListener { v -> actionClickListener?.onClick(v); dismiss() }
                } else {
                    it.setOnClickListener { dismiss() }
                }
            }
            findViewById<View>(R.id.activity_prompt_bt_close).setOnClickListener { dismiss() }
        }
    }

    private fun openActivities(): Unit = with(activity as TopLevelActivity) {
        val type = transactionType
        // No transaction type: opens the activities list for every TransactionType and every
        // enabled category slug, with all four flags true. With a type: only that type, no slugs,
        // and all flags false.
        if (type == null) {
            this@PromptDialog.startActivity(
                ActivitiesActivity.createIntent(this@with,
                    TransactionType.values().toList(),
                    CategoryResources.instance.enabledSlugs().toList(),
                    true, true, true, true)
            )
        } else {
            this@PromptDialog.startActivity(
                ActivitiesActivity.createIntent(this@with, listOf(type), listOf(), false, false, false, false)
            )
        }
    }

    private fun playCoinAnimation() {
        // Returns quietly when any of the three views is missing, for example in a layout variant
        // without them.
        val coin = view?.findViewById<View>(R.id.activity_prompt_coin) ?: return
        val coinEndLayout = view?.findViewById<View>(R.id.activity_prompt_coin_anim_end_layout) ?: return
        val coinEndBg = view?.findViewById<View>(R.id.activity_prompt_coin_anim_end_bg) ?: return
        coinEndLayout.visibility = View.VISIBLE
        // post defers the work until after layout, so the width and height values read below are
        // measured rather than zero.
        coin.post {
            coin.x = -coin.width / 2f
            // Offset from the coin's centre to a point 80% across and halfway down the end layout.
            // Example: end layout x=200 and width=100 gives 280; a 40 px coin moved to x=-20 has
            // its centre at 0, so x=280.
            val x = coinEndLayout.x + coinEndLayout.width * 0.8f - (coin.x + coin.width * 0.5f)
            val y = coinEndLayout.y + coinEndLayout.height * 0.5f - (coin.y + coin.height * 0.5f)
            // A repeatCount of 6 lets the translate repeat up to six times, and each repeat
            // advances the coin-stack image below.
            val bezierTranslate = BezierTranslateAnimation(0f, x, 0f, y).apply { repeatCount = 6 }
            val scale = ScaleAnimation(2f, 1f, 2f, 1f).apply { repeatCount = 6 }
            val animationSet = AnimationSet(false).apply {
                addAnimation(bezierTranslate)
                addAnimation(scale)
                // The duration is set on the set, which applies the 1250 ms value to both the
                // translate and the scale.
                duration = 1250
            }

            // Counts repeats of the translate animation, and its value selects the coin-stack
            // frame shown at the end layout.
            val integer = AtomicInteger(0)

            // The listener is on the translate alone, so the scale animation does not also trigger
            // the repeat or end callbacks.
            bezierTranslate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(anim: Animation) {
                    coin.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(anim: Animation) {
                    // The final stack image coins_7 replaces whatever frame the repeats reached,
                    // and the moving coin is hidden.
                    view?.findViewById<ImageView>(R.id.activity_prompt_coin_anim_end)?.setImageResource(R.drawable.coins_7)
                    coin.visibility = View.GONE
                }

                override fun onAnimationRepeat(anim: Animation) {
                    val value = integer.incrementAndGet()
                    val view = view?.findViewById<ImageView>(R.id.activity_prompt_coin_anim_end)
                    // Repeats 1 to 6 show coins_1 to coins_6, and any further value leaves the
                    // image unchanged.
                    when(value) {
                        1 -> view?.setImageResource(R.drawable.coins_1)
                        2 -> view?.setImageResource(R.drawable.coins_2)
                        3 -> view?.setImageResource(R.drawable.coins_3)
                        4 -> view?.setImageResource(R.drawable.coins_4)
                        5 -> view?.setImageResource(R.drawable.coins_5)
                        6 -> view?.setImageResource(R.drawable.coins_6)
                        else -> {

                        }
                    }
                }
            })
            coin.startAnimation(animationSet)
        }

        coinEndBg.post {
        }

    }

    private fun bindImage() {
        view?.apply {
            findViewById<AppCompatImageView>(R.id.activity_prompt_image)
                    .setImageResource(data.image)
        }
    }

    private fun bindText() {
        view?.apply {
            Sydalio.setText(findViewById<AppCompatTextView>(R.id.activity_prompt_title), data.title)
            Sydalio.setText(findViewById<AppCompatTextView>(R.id.activity_prompt_text),
                ValueFormatter.instance.parseHtml(data.text))
            // Truncates the reward for the plural choice: 2.7 gives 2 for the plural form, while
            // the shown number is still the full 2.7. A reward of 0.5 truncates to 0 and hides the
            // balance line.
            val recoinCount = data.recoins.toInt()
            if (recoinCount > 0) {
                Sydalio.setText(
                    findViewById<AppCompatTextView>(R.id.activity_prompt_balance),
                    ValueFormatter.instance.parseHtml(
                        translation.formatRange(
                            R.plurals.s_coin_name,
                            recoinCount,
                            NumberFormatter.formatDouble(data.recoins)
                        )
                    )
                )
            } else {
                findViewById<AppCompatTextView>(R.id.activity_prompt_balance).visibility = View.GONE
            }

            // Uses the text from setActionButton when one was given, and otherwise the default
            // thanks label.
            if (actionTextRes != R.string.empty) {
                Sydalio.setText(findViewById<Button>(R.id.activity_prompt_bt_action), translation.formatSingle(actionTextRes))
            } else {
                Sydalio.setText(findViewById<Button>(R.id.activity_prompt_bt_action),
                    translation.formatSingle(R.string.misc_result_thanks))
            }

            // A custom link text wins. Otherwise the "show all my activities" text is used only
            // when neither a transaction type nor a slug was set.
            if (linkTextRes != R.string.empty) {
                Sydalio.setText(findViewById<Button>(R.id.activity_prompt_text_link), ValueFormatter.instance.parseHtml(
                    translation.formatSingle(linkTextRes)))
            } else if (transactionType ==  null && slug == null) {
                Sydalio.setText(findViewById<Button>(R.id.activity_prompt_text_link),
                    ValueFormatter.instance.parseHtml(translation.formatSingle(R.string.prompt_show_all_my_activities)))
            }
        }
    }

    private var activityAddedListener: (() -> Unit)? = null

    /** Runs once the reward prompt for an added activity is dismissed. */
    fun setActivityAddedListener(listener: () -> Unit) {
        activityAddedListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether it comes from a button, the close icon or the system.
        activityAddedListener?.invoke()
    }

    fun setSlug(slug: String) {
        // The slug is read only by bindText, where a non-null value suppresses the default link
        // text.
        this.slug = slug
    }

    fun setTransactionType(type: TransactionType) {
        // Read by openActivities to narrow the opened list, and by bindText to suppress the
        // default link text.
        transactionType = type
    }

    /**
     * Storing the listener and text lets setupButtons and bindText apply them if the view does not
     * exist yet. When the view exists, both are applied at once below.
     */
    fun setActionButton(@StringRes res: Int, listener: View.OnClickListener?) {
        actionClickListener = listener
        actionTextRes = res
        view?.apply {
            val button = findViewById<Button>(R.id.activity_prompt_bt_action).also { Sydalio.setText(it, translation.formatSingle(res)) }
            button.setOnClickListener { v ->
                listener?.onClick(v)
                dismiss()
            }
        }
    }

    /**
     * Defaults to the empty text; the link is made visible only when a listener is given, but its
     * click always dismisses the dialog.
     */
    fun setLinkButton(@StringRes res: Int = R.string.empty, listener: View.OnClickListener?) {
        linkClickListener = listener
        linkTextRes = res
        view?.apply {
            findViewById<Button>(R.id.activity_prompt_text_link)
                .also { Sydalio.setText(it, ValueFormatter.instance.parseHtml(translation.formatSingle(res))) }
                .apply {
                    if (listener != null) this.visibility = View.VISIBLE
                    this.setOnClickListener { v ->
                        listener?.onClick(v)
                        dismiss()
                    }
                }
        }
    }

    private fun readArguments() {
        arguments?.apply {
            // Missing strings default to empty and missing numbers to 0, but a missing or unknown
            // prompt type makes PromptType.fromValue throw.
            data = Data(
                translation,
                getString("ARG_TITLE", ""),
                getString("ARG_TEXT", ""),
                getDouble("ARG_RECOIN"),
                getInt("ARG_IMAGE"),
                getInt("ARG_BG_COLOR"),
                PromptType.fromValue(getInt("ARG_PROMPT_TYPE"))
            )
        }
    }

}
