/*
 * Shows the signed-in user's notifications in a pull-to-refresh list and opens the screen that
 * matches each tapped notification. A fetch starts from onViewCreated, onStart or reloadData. It
 * loads the charity into a field and hands the notification list to readCallback. readCallback
 * sorts the list, marks it as seen and read on the server, and then fills the adapter and toggles
 * the empty, error and list views once the fragment is resumed. The click listener set in
 * onViewCreated reads the shared adapter and the charity field. It marks action notifications as
 * read and sends each data type to one of the open methods.
 */
package com.zenrania.changers.view.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sydalio.android.Sydalio
import com.zenrania.changers.R
import com.zenrania.changers.allianz.R as AppR
import com.zenrania.changers.storage.Storage
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.notification.NotificationService
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.notification.Notification
import com.zenrania.changers.domain.model.notification.NotificationData
import com.zenrania.changers.domain.model.statistics.Charity
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.notification.MarkAllNotificationsAsSeen
import com.zenrania.changers.domain.usecase.notification.MarkNotificationsAsRead
import com.zenrania.changers.domain.usecase.notification.ReadNotifications
import com.zenrania.changers.domain.usecase.statistics.ReadCharity
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.errors.ErrorReporter
import com.zenrania.changers.marketplace.cache.MarketplaceCache
import com.zenrania.changers.service.webapi.RetrofitProvider
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.changers.view.challenge.ChallengeResultsActivity
import com.zenrania.changers.view.customviews.StyleableImageButton
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.changers.view.main.BaseMainActivity
import com.zenrania.changers.view.marketplace.offers.LotteryDetailsActivity
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.TitleAndWebActivity
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.messages.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CommunityNotificationsFragment : InjectableNotificationFragment() {

    /**
     * Holds the last list shown, newest first. reloadData clears it, and fetchNotifications
     * compares its size with totalCount.
     */
    private var notifications: List<Notification> = emptyList()

    /**
     * Total number of notifications expected. Because it is private and only set here, it stays
     * -1, so the guard in fetchNotifications never stops a fetch.
     */
    private var totalCount: Int = -1

    /**
     * The notification list repository is created on first use, which is the first
     * fetchNotifications call, and the same instance is reused for every later fetch.
     */
    private val cacheLazy by lazy {
        RepositoryProvider.instance.provideNotificationListRepository()
    }

    /**
     * Created in onCreateView, so createAdapter and observeNotificationClicks must not run before
     * the view is created, or the lateinit access throws.
     */
    private lateinit var adapter: NotificationAdapter

    /**
     * Receives the result of ReadNotifications. Fresh and cached lists both go through
     * showNotifications, while a failure with no cache shows the error view.
     */
    private val readCallback = object : ReadEntity.ReadCallback<List<Notification>> {

        override fun onSuccess(entity: List<Notification>) {
            showNotifications(entity)
        }

        private fun showNotifications(notifications: List<Notification>) {
            // Sorting and marking run in the background; the UI is updated once resumed
            GlobalScope.launch(Dispatchers.IO) {
                // Newest first by date. The sorted list is kept locally here and stored in the
                // field on the main thread.
                val sorted = notifications.sortedByDescending { it.date }
                // Notifications without an action are marked read as soon as they are shown. Those
                // with an action stay unread until tapped, where observeNotificationClicks marks
                // them. For example, with 5 notifications of which 2 have actions, 3 are sent to
                // markAsRead here.
                val unreadNotifications = sorted.filterNot { it.hasAction }
                // Runs on every list shown, including a cached list after an error, so each
                // display sends a mark-all-as-seen request.
                markAllAsSeen()
                markAsRead(unreadNotifications)
                // Waits until the fragment is resumed, so views are touched only on the main
                // thread and while the screen is in front.
                lifecycleScope.launchWhenResumed {
                    this@CommunityNotificationsFragment.notifications = sorted
                    // The adapter gets the same list object stored in the field, and
                    // notifyDataSetChanged redraws every row because the whole list may have
                    // changed.
                    createAdapter().items = this@CommunityNotificationsFragment.notifications
                    createAdapter().notifyDataSetChanged()
                    // Safe call because the view may already be gone. The lines below use
                    // requireView and expect it to exist.
                    view?.findViewById<SwipeRefreshLayout>(R.id.community_fragment_swipeRerefreshLayout)?.run { isRefreshing = false }
                    requireView().findViewById<StyleableTextView>(R.id.community_fragment_emptyView).run {
                        // The empty message shows only when the sorted list has no items. A
                        // non-empty list hides it and shows the list.
                        visibility = if (this@CommunityNotificationsFragment.notifications.isEmpty()) View.VISIBLE else View.GONE
                    }
                    requireView().findViewById<StyleableTextView>(R.id.community_fragment_errorView).run { visibility = View.GONE }
                    requireView().findViewById<RecyclerView>(R.id.community_fragment_recyclerView).run { visibility = View.VISIBLE }
                }
            }
        }

        override fun onError(throwable: Throwable) {
            // showError comes from the base class. The spinner is stopped here because
            // showNotifications, which also stops it, is not reached on this path.
            showError()
            view?.findViewById<SwipeRefreshLayout>(R.id.community_fragment_swipeRerefreshLayout)?.run { isRefreshing = false }
        }

        override fun onErrorWithCached(throwable: Throwable, cachedVersion: List<Notification>) {
            // A failed refresh that still has cached data looks like a success to the user and
            // shows the cached list.
            showNotifications(cachedVersion)
        }

    }

    /**
     * Filled asynchronously by ReadCharity in fetchNotifications. It stays null until that read
     * succeeds, and openCharityPage then falls back to the no-longer-available message.
     */
    private var charity: Charity? = null

    override fun createAdapter(): NotificationAdapter {
        return adapter
    }

    override fun setupToolbar() {
        super.setupToolbar()
        // Each toolbar view is looked up with a safe call, so a layout without one of these ids
        // skips that step.
        view?.findViewById<StyleableTextView>(R.id.toolbar_title)?.let {
            Sydalio.setText(it, translation.getString(AppR.string.title_notifications))
        }
        view?.findViewById<AvatarView>(R.id.toolbar_profilePicture)?.run {
            // Profile and kudos use their inactive icons because this screen is neither of those
            // sections.
            background = loadTintedDrawable(AppR.drawable.profile_pic_inactive)
        }
        view?.findViewById<StyleableImageButton>(R.id.toolbar_kudos)?.run {
            setImageResource(AppR.drawable.ic_kudos_inactive)
        }
    }

    override
    fun getTitleResId(): Int = AppR.string.community_activities_empty_message

    override fun reloadData(forceRefresh: Boolean) {
        // Clearing the list first lets a manual refresh get past the count guard in
        // fetchNotifications.
        notifications = emptyList()
        fetchNotifications()
    }

    fun reloadOnStart() {
        // Called from onStart. On first display onViewCreated has already called
        // fetchNotifications, so both start a fetch, and returning to the fragment fetches again.
        fetchNotifications()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The adapter is built after super.onCreateView, so it can use translation, and before
        // onViewCreated attaches the click listener.
        adapter = NotificationAdapter(translation)
        return view
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Marks the notifications entry as the checked menu item and greys out the timeline entry.
        actionTimeline.isChecked = false
        actionTimeline.icon = loadTintedDrawable(AppR.drawable.ic_timeline_inactive)
        actionNotificationsMenuItem.isChecked = true
        actionNotificationsIcon.setImageDrawable(loadTintedDrawable(AppR.drawable.ic_notification_active))
    }

    override fun onStart() {
        super.onStart()
        reloadOnStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The visibility setup and click listener are set before the first fetch, so rows that
        // arrive are clickable at once.
        updateDetachedVisibility()
        observeNotificationClicks()
        fetchNotifications()
    }

    private fun getNotificationCache(): Storage<List<Notification>> {
        return cacheLazy
    }

    private fun fetchNotifications() {
        // Skips the fetch only when totalCount is known (0 or more) and the list already holds
        // that many. For example, totalCount 10 with 10 items returns early, but 9 items fetches.
        if (totalCount >= 0 && notifications.count() >= totalCount) return

        // Shows the refresh spinner. readCallback hides it on success or error.
        view?.findViewById<SwipeRefreshLayout>(R.id.community_fragment_swipeRerefreshLayout)?.run { isRefreshing = true }

        // Loads the charity separately from the notifications, so a tap on a donation or
        // tree-planting row can open its page. The lambda only stores the result.
        ReadCharity(
            FunctionReadCallback { charity: Charity ->
                this.charity = charity
            },
            CoroutineScope(Dispatchers.IO),
            CoroutineScope(Dispatchers.Main),
            RepositoryProvider.instance.provideGroupMembersRepository(),
            SharedTimeStore,
            SequenceStoreImpl,
            false,
            true
        ).perform()

        // Reads through the notification cache and delivers the result to readCallback on
        // lifecycleScope, so callbacks stop when the fragment's lifecycle ends.
        ReadNotifications(
            readCallback,
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            getNotificationCache(),
            SharedTimeStore,
            SequenceStoreImpl
        ).perform()
    }

    /**
     * Sends a mark-all-as-seen request to the server. Success needs no UI change, and failures are
     * only reported through ErrorReporter.
     */
    private fun markAllAsSeen() {
        MarkAllNotificationsAsSeen(
            object : MarkAllNotificationsAsSeen.Callback {
                override fun onSuccess() {
                    /* no-op */
                }

                override fun onError(t: Throwable) {
                    ErrorReporter.handleThrowable(t)
                }
            },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            NotificationService(
                RetrofitProvider.sstRetrofit,
                AuthTokenCache
            )
        ).perform()
    }

    private fun markAsRead(notifications: List<Notification>) {
        // An empty list returns before any request is built, so no call is made when every shown
        // notification has an action.
        if (notifications.isEmpty()) {
            return
        }

        MarkNotificationsAsRead(
            object : MarkNotificationsAsRead.Callback {
                override fun onSuccess(notifications: List<Notification>) {
                    /* no-op */
                }

                override fun onError(notifications: List<Notification>, t: Throwable) {
                    ErrorReporter.handleThrowable(t)
                }
            },
            CoroutineScope(Dispatchers.IO),
            lifecycleScope,
            notifications,
            NotificationService(
                RetrofitProvider.sstRetrofit,
                AuthTokenCache
            )
        ).perform()
    }

    private fun openChallengeResults(id: Long) {
        // Every open method runs inside ViewUtils.presentSafely, and its lambda receives the
        // activity used to build intents.
        ViewUtils.presentSafely(this) {
            startActivity(ChallengeResultsActivity.createIntent(it))
        }
    }

    private fun openCharityPage() {
        ViewUtils.presentSafely(this) { activity ->
            getLifecycleActivity()?.let { lifecycleActivity ->
                when {
                    // Branches are tried in order. A charity with a donation project id shows its
                    // tree-planting project description, and any other loaded charity shows its
                    // donation project description. A missing description, or a charity not loaded
                    // yet, shows the no-longer-available message.
                    charity?.hasDonationProjectId() == true -> {
                        // The description is wrapped as HTML for TitleAndWebActivity, which gets
                        // an empty title.
                        val content = charity?.treePlanting?.project?.description?.let { ViewUtils.wrapInHtml(it) }

                        if (content != null)
                            startActivity(
                                TitleAndWebActivity.createIntent(
                                    lifecycleActivity,
                                    "",
                                    content
                                )
                            )
                        else
                            showNoLongerAvailable()
                    }
                    charity != null -> {
                        val content = charity?.donation?.project?.description?.let { ViewUtils.wrapInHtml(it) }

                        if (content != null)
                            startActivity(
                                TitleAndWebActivity.createIntent(
                                    lifecycleActivity,
                                    "",
                                    content
                                )
                            )
                        else
                            showNoLongerAvailable()
                    }
                    else -> showNoLongerAvailable()
                }
            }
        }
    }

    private fun openDonationPage(id: Long) {
        ViewUtils.presentSafely(this) {
            openCharityPage()
        }
    }

    private fun openInviteeCommunity() {
        ViewUtils.presentSafely(this) {
            // The safe cast means a host that is not an AppCompatActivity opens nothing.
            val appCompatActivity = getLifecycleActivity() as? AppCompatActivity

            if (appCompatActivity != null) {
                appCompatActivity.startActivity(
                    CommunityActivity.createIntent(
                        appCompatActivity,
                        true
                    )
                )
                // Finishing the current activity after starting CommunityActivity removes it from
                // the back stack, so Back does not return here.
                appCompatActivity.finish()
            }
        }
    }

    private fun openLotteryDetails(id: Long) {
        ViewUtils.presentSafely(this) {
            // The lottery comes only from MarketplaceCache. If it is not cached, the tap does
            // nothing and shows no message.
            val lottery = MarketplaceCache.getLotteryById(id)
            if (lottery != null) {
                (getLifecycleActivity() as? AppCompatActivity)?.let {
                    val intent = LotteryDetailsActivity.createIntent(it, lottery)
                    it.startActivity(intent)
                }
            }
        }
    }

    private fun openPostDetails(postId: Long?, commentId: Long?) {
        ViewUtils.presentSafely(this) {
            // A community notification without a post id shows a post-not-found error instead of
            // opening details.
            if (postId != null) {
                val postDetailsActivityIntent = PostDetailsActivity.newIntent(
                    it,
                    postId,
                    false,
                    commentId
                )
                startActivity(postDetailsActivityIntent)
            } else {
                ErrorReporter.showError(
                    ErrorInfo(
                        translation.getString(AppR.string.error_post_not_found_title),
                        translation.getString(AppR.string.error_post_not_found_details)
                    )
                )
            }
        }
    }

    private fun openTreePlantingPage(id: Long) {
        ViewUtils.presentSafely(this) {
            openCharityPage()
        }
    }

    private fun observeNotificationClicks() {
        createAdapter().listener = (object : NotificationAdapter.OnNotificationClickListener {
            override fun onNotificationClick(notification: Notification) {
                // Ignores taps that arrive after the fragment is detached, since every branch
                // below needs its activity or translation.
                if (!isAdded) return

                // Only action notifications are marked read here, one at a time. The others were
                // already marked when the list was shown.
                if (notification.hasAction) {
                    MarkNotificationsAsRead(
                        object : MarkNotificationsAsRead.Callback {
                            override fun onSuccess(notifications: List<Notification>) {
                                /* no-op */
                            }

                            override fun onError(notifications: List<Notification>, t: Throwable) {
                                ErrorReporter.handleThrowable(t)
                            }
                        },
                        CoroutineScope(Dispatchers.IO),
                        lifecycleScope,
                        listOf(notification),
                        NotificationService(
                            RetrofitProvider.sstRetrofit,
                            AuthTokenCache
                        )
                    ).perform()
                }

                // Used as a statement, so any data type not listed falls through and the tap only
                // marks the notification as read.
                when (val data = notification.data) {
                    is NotificationData.TreePlanting -> openTreePlantingPage(data.id)
                    is NotificationData.Donation -> openDonationPage(data.id)
                    is NotificationData.Lottery -> openLotteryDetails(data.id)
                    is NotificationData.Challenge -> openChallengeResults(data.id)
                    is NotificationData.Invitee -> openInviteeCommunity()
                    is NotificationData.Community -> openPostDetails(
                        postId = data.postId,
                        commentId = data.comment?.id
                    )
                }
            }
        })
    }

    /**
     * Shows the message only when the host is a BaseMainActivity. Other hosts show nothing.
     */
    private fun showNoLongerAvailable() {
        ViewUtils.presentSafely(this) {
            (getLifecycleActivity() as? BaseMainActivity)?.showMessage(
                Message(
                    translation.getString(AppR.string.info_no_longer_available_message),
                    translation.getString(AppR.string.info_no_longer_available_details)
                )
            )
        }
    }

    private fun updateDetachedVisibility() {
        // A missing arguments bundle or key counts as attached. INVISIBLE keeps the hidden view's
        // layout space, so the header does not shift between the two modes.
        val detached = arguments?.getBoolean(DETACHED_KEY, false) ?: false
        if (detached) {
            appBar.visibility = View.INVISIBLE
            closeButton.visibility = View.VISIBLE
        } else {
            appBar.visibility = View.VISIBLE
            closeButton.visibility = View.INVISIBLE
        }
    }

    companion object {

        private const val DETACHED_KEY = "is_detached"

        /**
         * The flag is stored in the fragment arguments, which the framework restores when the
         * fragment is recreated, so updateDetachedVisibility reads the same value later.
         */
        fun newInstance(isDetached: Boolean = false): CommunityNotificationsFragment =
            CommunityNotificationsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(DETACHED_KEY, isDetached)
                }
            }
    }
}
