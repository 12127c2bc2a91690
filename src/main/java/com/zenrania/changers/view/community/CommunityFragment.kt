/*
 * Shows a community feed of posts: either the general timeline or only the user's own posts,
 * depending on the OWN_POSTS argument read in onCreate. Each onStart clears the list and calls
 * reload, which loads the profile and then a page of posts. Further pages are requested by the
 * scroll listener when the last item comes into view. Both reads report through callbacks that
 * merge results into the shared posts list, sort it newest first and hand it to the
 * PostListAdapter created in onCreateView. Adapter actions open details, like, edit or delete
 * flows, and a successful delete reloads the whole feed.
 */
package com.zenrania.changers.view.community

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.community.ICommunityApi
import com.zenrania.changers.domain.model.community.CommunityUser
import com.zenrania.changers.domain.model.community.Post
import com.zenrania.changers.domain.model.community.WallData
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.model.theming.Colour
import com.zenrania.changers.domain.usecase.ReadEntity
import com.zenrania.changers.domain.usecase.community.ReadOwnPosts
import com.zenrania.changers.domain.usecase.community.ReadPosts
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.g.CommunityWebApi
import com.zenrania.changers.view.shared.FullscreenImageDialogFragment
import com.zenrania.changers.view.shared.RepositoryProvider
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.stylesheet.Stylesheets
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.view.shared.BrowserUtils
import kotlinx.android.synthetic.main.community_fragment.*
import kotlinx.android.synthetic.main.toolbar.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommunityFragment : InjectableCommunityDialog(), EditDeleteDialogFragment.Callback2 {

  private val apiService = CommunityWebApi(AuthTokenCache)
  /**
   * Set once from arguments in onCreate; it picks the repository in loadNextPage and the toolbar
   * and menu states.
   */
  private var ownPosts = false

  /**
   * Receives the profile from ReadProfile; a cached copy delivered after an error is handled
   * exactly like a fresh one.
   */
  private val profileCallback = object : ReadEntity.ReadCallback<Profile> {
    override fun onSuccess(entity: Profile) {
      profile = entity
      // Only the first profile that arrives seeds the adapter's selection, so a later profile
      // reload does not overwrite a selection that is already set.
      if (createAdapter().selectedId == null) {
        createAdapter().selectedId = entity.user.id
        // A null isAdmin counts as not admin.
        createAdapter().expanded = entity.user.isAdmin ?: false
        createAdapter().notifyDataSetChanged()
      }
    }

    override fun onError(throwable: Throwable) {
      // Profile load failures are ignored.
    }

    override fun onErrorWithCached(throwable: Throwable, cachedVersion: Profile) {
      onSuccess(cachedVersion)
    }
  }

  private val wallCallback = object : ReadEntity.ReadCallback<WallData> {

    // Merges the received page into the post list on the main thread, then updates the views once resumed.
    private fun renderWall(data: WallData) {
      // Merging and sorting run on the main thread, so they never overlap clearPosts. The view
      // updates wait in lifecycleScope.
      lifecycleScope.launch(Dispatchers.Main) {
        // nextPage is overwritten with the total reported by the server for each page received.
        nextPage = data.total
        // Starting from a set drops posts that are already present, as judged by Post equality, so
        // an overlapping page adds no duplicates.
        val outputSet = posts.toMutableSet()
        for (p in data.posts.orEmpty()) {
          outputSet.add(p)
        }

        // A new list is assigned rather than mutated, so the adapter receives a fresh reference
        // below.
        posts = outputSet.toList().sortedWith(PostComparator())

        // Waits until the fragment is resumed, so a page that arrives while paused is not drawn
        // into views until the user returns.
        lifecycleScope.launchWhenResumed {

          createAdapter().posts = posts
          createAdapter().notifyDataSetChanged()
          // Clearing the refresh flag here is what lets the scroll listener request the next page
          // again.
          community_fragment_swipeRerefreshLayout.isRefreshing = false
          if (!posts.isEmpty()) {
            community_fragment_emptyView.setVisibility(View.INVISIBLE)
          } else {
            community_fragment_emptyView.setVisibility(View.VISIBLE)
          }
          community_fragment_errorView.setVisibility(View.GONE)
        }

      }
    }

    override fun onSuccess(entity: WallData) {
      renderWall(entity)
    }

    override fun onError(throwable: Throwable) {
      showError()
    }

    // Cached data is rendered as if the read had succeeded, so no error view appears when a cached
    // copy exists.
    override fun onErrorWithCached(throwable: Throwable, cachedVersion: WallData) {
      renderWall(cachedVersion)
    }
  }

  /**
   * Assigned in onAttach, so it must not be used before the fragment is attached.
   */
  private lateinit var callback: CommunityUserListener
  private var profile: Profile? = null

  private val postsRepository = RepositoryProvider
    .instance.providePostsReader()

  private val ownPostsRepository = RepositoryProvider
    .instance.provideOwnPostsReader()

  private lateinit var _adapter: PostListAdapter

  /**
   * Replaced as a whole, never mutated in place, by clearPosts and renderWall.
   */
  private var posts: List<Post> = ArrayList()

  /**
   * Empties both the field and the adapter before a reload, so the next page request starts from
   * offset zero.
   */
  private fun clearPosts() {
    posts = emptyList()
    createAdapter().posts = posts
    createAdapter().notifyDataSetChanged()
  }

  private var nextPage: Int = -1

  private fun readArguments() {
    // Missing arguments fall back to the general timeline.
    ownPosts = if (arguments != null) arguments!!.getBoolean("OWN_POSTS") else false
  }

  private fun loadNextPage() {
    // Scroll events can arrive after the fragment is detached, and starting a read then would be
    // wasted.
    if (!isAdded) {
      return
    }

    val callback = wallCallback

    // The current post count is passed as the starting offset: after 20 posts are shown, the next
    // read starts at 20.
    val action: ReadEntity<WallData> = if (ownPosts) {
      ReadOwnPosts(callback,
        CoroutineScope(Dispatchers.IO),
        lifecycleScope,
        ownPostsRepository,
        SharedTimeStore,
        SequenceStoreImpl,
        posts.size,
        spanCount,
        true)
    } else {
      ReadPosts(callback,
        CoroutineScope(Dispatchers.IO),
        lifecycleScope,
        postsRepository,
        SharedTimeStore,
        SequenceStoreImpl,
        posts.size,
        spanCount,
        true)
    }
    action.perform()

    // Setting refreshing before the result arrives blocks further scroll-triggered loads until
    // renderWall clears it.
    community_fragment_swipeRerefreshLayout.isRefreshing = true
    community_fragment_emptyView.visibility = View.GONE
  }

  private fun loadProfile() {
    val action = ReadProfile(profileCallback,
      CoroutineScope(Dispatchers.IO),
      lifecycleScope,
      profileState,
      SharedTimeStore,
      SequenceStoreImpl)
    action.perform()
  }

  private fun setupListeners() {
    createAdapter().listener = object : PostListAdapter.PostActionListener {
      override fun onUserClick(user: CommunityUser) {
        callback.onUserClick(user)
      }

      override fun onAvatarClick(user: CommunityUser) {
        callback.onAvatarClick(user)
      }

      override fun onPostClick(post: Post) {
        if (context != null) {
          // Post clicks and comment clicks open the same screen with request code 1014; the two
          // calls differ only in the boolean flag.
          startActivityForResult(
            PostDetailsActivity.newIntent(context!!, post.id, false, null),
            1014
          )
        }
      }

      override fun onCommentClick(post: Post) {
        if (context != null) {
          startActivityForResult(
            PostDetailsActivity.newIntent(context!!, post.id, true, null),
            1014
          )
        }
      }

      override fun onLikeClick(post: Post) {
        apiService.likePost(post.id, object : BaseCallback<ICommunityApi.LikeData>() {
          override fun onSuccess(result: ICommunityApi.LikeData) {
            // The index is taken before the post is mutated, and the post object itself is then
            // updated in place.
            val index = createAdapter().posts.indexOf(post)
            post.like = result.like
            // The count is adjusted on the client instead of being refetched: with 4 likes, a like
            // result of true shows 5 and false shows 3.
            post.likeCount = post.likeCount + if (result.like) 1 else -1
            createAdapter().notifyItemChanged(index)
          }
        })
      }

      override fun onMoreClick(post: Post, commentId: Long, isComment: Boolean) {
        val dialog = EditDeleteDialogFragment.newInstance(post, null, commentId, isComment)
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
          dialog.show(fragmentManager, EditDeleteDialogFragment::class.simpleName)
        }
        // Making this fragment the target is how the dialog reaches onEditPost and onDeletePost
        // through Callback2.
        dialog.setTargetFragment(this@CommunityFragment, 1300)
      }

      override fun onLinkClick(url: String) {
        val activity = activity
        if (activity != null) {
          BrowserUtils.openUrl(activity, url)
        }
      }

      override fun onLinkLongClick(url: String) {
      }

      override fun onImageLongClick(url: String) {
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
          FullscreenImageDialogFragment.newInstance(url).show(
            fragmentManager, FullscreenImageDialogFragment::class.simpleName
          )
        }
      }

    }
  }

  private fun setupSwipeAndScroll() {
    community_fragment_swipeRerefreshLayout.setProgressViewOffset(
      false, 0,
      2 * resources.getDimensionPixelSize(R.dimen.toolbar_size)
    )
    community_fragment_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layout = community_fragment_swipeRerefreshLayout
        if (layout != null && !layout.isRefreshing) {
          // This fires only when the last item is visible: with 10 posts the threshold is 8, so
          // only position 9 triggers it. With an empty list the threshold is -2, so a position of
          // -1 still triggers a load.
          if (layoutManager.findLastVisibleItemPosition() > createAdapter().posts.size - 2) {
            loadNextPage()
          }
        }
        super.onScrolled(recyclerView, dx, dy)
      }
    })
  }

  /**
   * forceRefresh is ignored: every call clears the list and refetches from scratch.
   */
  override fun reloadData(forceRefresh: Boolean) {
    ChangersLogger.log(CommunityFragment::class.simpleName, "force upload data")

    clearPosts()
    reload()
  }

  override fun setupToolbar() {
    super.setupToolbar()

    // Both branches use the same tint and kudos icon; they differ only in the title text and the
    // profile picture drawable.
    if (ownPosts) {
      Sydalio.setText(toolbar_title, R.string.my_posts)
      toolbar_profilePicture?.setBackground(loadTintedDrawable(R.drawable.profile_pic_active))
      val color = Stylesheets.getStylesheet(".community-circle-user-view-toggle").getValue("line-color")
      if (color != null) {
        toolbar_profilePicture?.setTint(ViewUtils.toColorStateList(Colour.parse(color)))
      }
      toolbar_kudos?.setImageResource(R.drawable.ic_kudos_inactive)
    } else {
      Sydalio.setText(toolbar_title, R.string.timeline)
      toolbar_profilePicture?.setBackground(loadTintedDrawable(R.drawable.profile_pic_inactive))
      val color = Stylesheets.getStylesheet(".community-circle-user-view-toggle").getValue("line-color")
      if (color != null) {
        toolbar_profilePicture?.setTint(ViewUtils.toColorStateList(Colour.parse(color)))
      }
      toolbar_kudos?.setImageResource(R.drawable.ic_kudos_inactive)
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host context must implement CommunityUserListener, otherwise this cast throws.
    callback = context as CommunityUserListener
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    readArguments()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = super.onCreateView(inflater, container, savedInstanceState)
    // The adapter exists only from this point on, so createAdapter throws if called before
    // onCreateView.
    _adapter = PostListAdapter(translation)
    return view
  }

  override fun getTitleResId(): Int {
    return R.string.community_empty_message
  }

  override fun createAdapter(): PostListAdapter {
    return _adapter
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    super.onPrepareOptionsMenu(menu)

    // The timeline item is checked only in the general feed; the notifications item stays
    // unchecked in both modes.
    if (!ownPosts) {
      actionTimeline.setChecked(true)
      actionTimeline.icon = loadTintedDrawable(R.drawable.ic_timeline_active)
      actionNotificationsMenuItem.setChecked(false)
      actionNotificationsIcon.setImageDrawable(loadTintedDrawable(R.drawable.ic_notification_inactive))
    } else {
      actionTimeline.setChecked(false)
      actionTimeline.icon = loadTintedDrawable(R.drawable.ic_timeline_inactive)
      actionNotificationsMenuItem.setChecked(false)
      actionNotificationsIcon.setImageDrawable(loadTintedDrawable(R.drawable.ic_notification_inactive))
    }
  }

  /**
   * The profile read is started before the page read, but both run asynchronously, so their
   * callbacks may finish in either order.
   */
  fun reload() {
    loadProfile()
    loadNextPage()
  }

  override fun onStart() {
    super.onStart()
    // Every start, including a return from a details or edit screen, refetches the feed from the
    // first page.
    reloadData(false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupListeners()
    setupSwipeAndScroll()
  }

  override fun onEditPost(post: Post) {
    val activity = activity
    if (activity != null) {
      // The activity starts the editor with code 1013, so its result goes to the activity, not to
      // this fragment.
      activity.startActivityForResult(
        EditPostActivity.createIntent(activity, post),
        1013
      )
    }
  }

  override fun onDeletePost(post: Post) {
    val activity = activity
    if (activity != null) {
      val builder = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AppTheme_AlertDialogStyle))
        .setTitle(translation.translate(R.string.dialog_delete_post_title))
        .setMessage(translation.translate(R.string.dialog_cannot_undo))
        .setPositiveButton(
          translation.translate(R.string.action_delete)
        ) { dialogInterface, _ ->
          apiService.deletePost(post.id, object : BaseCallback<Unit>() {
            override fun onSuccess(unit: Unit) {
              reloadData(true)
            }
          })
          // The dialog closes right away, without waiting for the delete request to finish.
          dialogInterface.dismiss()
        }
        .setNegativeButton(
          translation.translate(R.string.dialog_cancel)
        ) { dialogInterface, _ -> dialogInterface.dismiss() }
      builder.show()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Implemented by the host activity; user and avatar clicks from the list are forwarded to it.
   */
  interface CommunityUserListener {
    fun onUserClick(user: CommunityUser)
    fun onAvatarClick(user: CommunityUser)
  }

  companion object {
    /**
     * Creates the fragment; it shows only the user's own posts when [ownPosts] is set.
     */
    fun newInstance(ownPosts: Boolean = false): CommunityFragment {
      val fragment = CommunityFragment()
      val args = Bundle()
      args.putBoolean("OWN_POSTS", ownPosts)
      fragment.setArguments(args)
      return fragment
    }
  }
}
