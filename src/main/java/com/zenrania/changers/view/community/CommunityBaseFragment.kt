/*
 * Base fragment for the community screens. It inflates one shared layout with a toolbar, a
 * swipe-to-refresh list, an empty view and an error view, and subclasses supply the list adapter
 * and the title string. User actions are passed on to the hosting context when it implements
 * Listener. The calls must come in order: onCreateView binds the toolbar views,
 * onCreateOptionsMenu fills the notification fields that updateNotificationsBadge needs, and
 * onViewCreated wires the list and starts the profile read. The loaded profile is stored and then
 * sets the avatar and the kudos button.
 */
package com.zenrania.changers.view.community

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.domain.model.kudos.OrganisationEntity
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.shared.BrandFlavor
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.main.TopLevelActivity
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.NumberFormatter
import com.google.android.material.appbar.AppBarLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Subclasses provide createAdapter and getTitleResId; everything else in the screen's lifecycle is
 * handled here.
 */
abstract class CommunityBaseFragment : InjectableCommunityFragment() {

    /**
     * Only onCloseClicked must be implemented; the other callbacks default to doing nothing.
     */
    interface Listener {
        fun onTimelineClicked() {}
        fun onNotificationsClicked() {}
        fun onKudosClicked() {}
        fun onMyPostsSelected() {}
        fun onCloseClicked()
    }

    protected val spanCount = 8

    protected lateinit var appBar: AppBarLayout
    protected lateinit var toolbar: Toolbar
    protected lateinit var closeButton: ImageButton

    /**
     * The menu fields are assigned only in onCreateOptionsMenu, so reading them before the menu
     * exists throws UninitializedPropertyAccessException.
     */
    protected lateinit var actionTimeline: MenuItem

    protected lateinit var actionNotificationsMenuItem: MenuItem
    protected lateinit var actionNotificationsIcon: ImageView
    protected lateinit var actionNotificationsBadge: TextView

    /**
     * Stays null when the host is not a Listener, and every call goes through ?. so events are
     * then dropped.
     */
    protected var listener: Listener? = null
        private set
    /**
     * Assigned only in profileCallback.onSuccess, and read from there by updateKudosButton.
     */
    private lateinit var profile: Profile

    protected lateinit var layoutManager: LinearLayoutManager

    abstract fun createAdapter(): RecyclerView.Adapter<*>

    @StringRes abstract fun getTitleResId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast gives null instead of throwing when the host does not implement Listener.
        listener = context as? Listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val menuInflater = Sydalio.getMenuInflater(inflater)
        menuInflater.inflate(R.menu.menu_community, menu)
        Sydalio.localizeMenu(menuInflater, R.menu.menu_community, menu)

        actionTimeline = menu.findItem(R.id.action_timeline)

        actionNotificationsMenuItem = menu.findItem(R.id.action_notifications)
        // The notifications item uses a custom action view, and a tap on such a view does not
        // reach onOptionsItemSelected, so a click listener is set on the view directly.
        actionNotificationsIcon = actionNotificationsMenuItem.actionView.findViewById(R.id.notif_imageView)
        actionNotificationsBadge = actionNotificationsMenuItem.actionView.findViewById(R.id.notif_count)
        actionNotificationsMenuItem.actionView.setOnClickListener { listener?.onNotificationsClicked() }
        // Fills the badge as soon as its views exist, so the count shows without a tap.
        updateNotificationsBadge()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.community_fragment, container, false)

        // Without this, onCreateOptionsMenu is never called and the menu fields stay
        // uninitialized.
        setHasOptionsMenu(true)
        bindViews(rootView)

        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_timeline -> {
                listener?.onTimelineClicked()
                return true
            }
            R.id.action_notifications -> {
                listener?.onNotificationsClicked()
                // Reads the count again after the listener has run, so the badge reflects any
                // change it made.
                updateNotificationsBadge()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // onResume can run before the options menu is built, and updateNotificationsBadge would
        // throw on the uninitialized badge.
        if (this::actionNotificationsBadge.isInitialized) {
            updateNotificationsBadge()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.community_fragment_swipeRerefreshLayout)
        swipeRefreshLayout.setOnRefreshListener { reloadData(true) }

        closeButton.setOnClickListener { listener?.onCloseClicked() }

        val emptyView = requireView().findViewById<TextView>(R.id.community_fragment_emptyView)
        // The empty view shows the subclass title, translated through translation.
        Sydalio.setText(emptyView, translation.translate(getTitleResId()))

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        // A new adapter is created on every view creation, so its state does not outlive the view.
        recyclerView.adapter = createAdapter()

        // Vertical and not reversed, so the first item is at the top.
        layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.community_fragment_recyclerView).layoutManager = layoutManager

        // Runs last because loadProfile looks up the avatar inside the view created above.
        loadProfile()
    }

    /**
     * Switches the screen to its error state: the list becomes INVISIBLE and keeps its space, the
     * empty view is removed, the error view is shown and the refresh spinner stops. It returns at
     * once when the fragment is not added.
     */
    protected fun showError() {
        if (!isAdded) return
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.community_fragment_recyclerView)
        recyclerView.visibility = View.INVISIBLE

        val emptyView = requireView().findViewById<TextView>(R.id.community_fragment_emptyView)
        emptyView.visibility = View.GONE

        val errorView = requireView().findViewById<TextView>(R.id.community_fragment_errorView)
        errorView.visibility = View.VISIBLE

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.community_fragment_swipeRerefreshLayout)
        swipeRefreshLayout.isRefreshing = false
    }

    private fun bindViews(rootView: View) {
        with(rootView) {
            appBar = findViewById(R.id.appBar)
            toolbar = findViewById(R.id.toolbar)
            closeButton = findViewById(R.id.closeButton)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected open fun setupToolbar() {
        // The hard cast throws ClassCastException if the host is not an AppCompatActivity.
        val activity = lifecycleActivity as AppCompatActivity
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Returns null when the fragment has no context or the resource cannot be loaded; otherwise
     * the drawable is passed through ViewUtils.asDrawable.
     */
    protected fun loadTintedDrawable(@DrawableRes id: Int): Drawable? {
        return context?.let { ContextCompat.getDrawable(it, id)?.let(ViewUtils::asDrawable) }
    }

    /**
     * On error the avatar is cleared, and a failure that still has a cached profile is treated as
     * a success with that copy. A successful result is applied through ViewUtils.runWhenResumed.
     */
    private val profileCallback = object : ReadEntity.ReadCallback<Profile> {
        override fun onError(throwable: Throwable) {
            resetAvatar()
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
            onSuccess(cachedVersion)
        }

        override fun onSuccess(entity: Profile) {
            ViewUtils.runWhenResumed(this@CommunityBaseFragment) {
                profile = entity

                // The first name is the fallback for the avatar when the image URL gives no
                // picture.
                view?.findViewById<AvatarView>(R.id.toolbar_profilePicture)?.setFallbackText(entity.user.firstname)
                view?.findViewById<AvatarView>(R.id.toolbar_profilePicture)?.setImageUrl(entity.user.image)

                // Show or hide the kudos button for the loaded profile
                updateKudosButton()
            }
        }
    }

    /**
     * Makes the avatar visible and clears it, then starts the profile read with an IO scope for
     * work and the lifecycle scope for results. The avatar click opens the user's own posts.
     */
    private fun loadProfile() {
        val avatarView = view?.findViewById<AvatarView>(R.id.toolbar_profilePicture)
        avatarView?.visibility = View.VISIBLE

        resetAvatar()

        ReadProfile(
                profileCallback,
                CoroutineScope(Dispatchers.IO),
                lifecycleScope,
                profileState,
                SharedTimeStore,
                SequenceStoreImpl
        ).perform()

        view?.findViewById<AvatarView>(R.id.toolbar_profilePicture)?.setOnClickListener { showMyPosts() }
    }

    private fun openKudos() {
        updateNotificationsBadge()
        listener?.onKudosClicked()
    }

    /**
     * The button is VISIBLE only when BrandFlavor.isKudosEnabled(profile) is true and the
     * organisation's kudosEnabled is exactly true. For example, a user with no organisation gives
     * null, null == true is false, and the button becomes GONE.
     */
    private fun updateKudosButton() {
        view?.findViewById<StyleableImageButton>(R.id.toolbar_kudos)?.apply {
            visibility = if (BrandFlavor.isKudosEnabled(profile)) {
                val userOrganisation: OrganisationEntity? = profile.user.organisationEntity
                val settings = userOrganisation?.settings?.kudosEnabled
                if (settings == true) {
                    // The click listener is attached only in the visible case, so a hidden button
                    // never gets a handler from this code.
                    view?.findViewById<StyleableImageButton>(R.id.toolbar_kudos)?.setOnClickListener {
                        if (this@CommunityBaseFragment::profile.isInitialized) {
                            // If kudos is not fully set up, the warning appears only when the host
                            // is a TopLevelActivity; otherwise the click does nothing.
                            if (BrandFlavor.isKudosAllSetup(profile)) {
                                openKudos()
                            } else {
                                (lifecycleActivity as? TopLevelActivity)?.showKudosSetupWarning()
                            }
                        }
                    }
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                View.GONE
            }
        }
    }

    /**
     * Marks "my posts" as the active tab: it sets the title, gives the avatar the active
     * background and switches the kudos, timeline and notification icons to their inactive forms.
     * It also unchecks the timeline and notification menu items, so the menu must already be
     * built.
     */
    private fun showMyPosts() {
        view?.findViewById<StyleableTextView>(R.id.toolbar_title)?.also { sttv ->
            Sydalio.setText(sttv, R.string.title_my_posts)
        }
        updateNotificationsBadge()
        listener?.onMyPostsSelected()
        actionTimeline.isChecked = false
        actionNotificationsMenuItem.isChecked = false
        view?.findViewById<AvatarView>(R.id.toolbar_profilePicture)?.background =
                loadTintedDrawable(R.drawable.profile_pic_active)
        view?.findViewById<StyleableImageButton>(R.id.toolbar_kudos)?.setImageResource(R.drawable.ic_kudos_inactive)
        actionTimeline.icon = loadTintedDrawable(R.drawable.ic_timeline_inactive)
        actionNotificationsIcon.setImageDrawable(loadTintedDrawable(R.drawable.ic_notification_inactive))
    }

    private fun resetAvatar() {
        ViewUtils.runWhenResumed(this) {
            view?.findViewById<AvatarView>(R.id.toolbar_profilePicture)?.clearImage()
        }
    }

    private fun updateNotificationsBadge() {
        // The count comes from prefs; for example, 3 shows the formatted number, while 0 or less
        // hides the badge.
        val counter = prefs.newNotifications
        Sydalio.setText(actionNotificationsBadge, NumberFormatter.formatWholeInt(counter))
        actionNotificationsBadge.visibility = if (counter > 0) View.VISIBLE else View.GONE
    }

}
