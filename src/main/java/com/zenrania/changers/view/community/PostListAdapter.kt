/*
 * Renders community posts in a RecyclerView with one of three holder kinds: text only, image, or
 * link preview. onCreateViewHolder inflates a shared card and fills its ViewStub with an image or
 * web-preview layout chosen by getItemViewType. onBindViewHolder always calls unbind and then
 * bind, so each holder clears the previous post's state before drawing the new one. The adapter
 * fields posts, selectedId, expanded and listener are read at bind time, and assigning selectedId
 * redraws every row. The link-preview holder loads its preview in a coroutine on the main
 * dispatcher and cancels it on unbind.
 */
package com.zenrania.changers.view.community

import android.os.Build
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.PrecomputedTextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.clear
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.Disposable
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.size.Scale
import com.zenrania.changers.allianz.R
import com.zenrania.changers.domain.model.community.CommunityUser
import com.zenrania.changers.domain.model.community.Post
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.ContentTransformation
import com.zenrania.peek.PeekCache
import com.zenrania.peek.model.WebsitePreview
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.joda.time.DateTime
import org.joda.time.Period
import java.util.regex.Matcher

/**
 * translation is passed into every bind call, where it formats localized strings and plural words.
 */
class PostListAdapter(private val translation: Translator) : RecyclerView.Adapter<PostListAdapter.PostViewHolder>() {

	/**
	 * Holders call these through a nullable listener, so taps do nothing while the adapter's
	 * listener is null.
	 */
	interface PostActionListener {
		fun onUserClick(user: CommunityUser)
		fun onAvatarClick(user: CommunityUser)
		fun onLinkClick(url: String)
		fun onLinkLongClick(url: String)
		fun onPostClick(post: Post)
		fun onImageLongClick(url: String)
		fun onCommentClick(post: Post)
		fun onLikeClick(post: Post)
		fun onMoreClick(post: Post, selectedId: Long, expanded: Boolean)
	}

	/**
	 * Binds the parts every card shares: header, post text, counters and icons. Subclasses call
	 * super.bind first and then fill their own contents view.
	 */
	open class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val username: TextView = itemView.findViewById(R.id.item_postlist_username)
		private val dateAndTeams: TextView = itemView.findViewById(R.id.item_postlist_dateAndTeams)
		private val postText: TextView = itemView.findViewById(R.id.item_postlist_postText)
		private val readMore: TextView = itemView.findViewById(R.id.item_postlist_readMore)
		private val likesCount: TextView = itemView.findViewById(R.id.item_postlist_likes)
		private val commentsCount: TextView = itemView.findViewById(R.id.item_postlist_comments)
		private val avatar: AvatarView = itemView.findViewById(R.id.item_postlist_userpicture)
		private val moreButton: ImageView = itemView.findViewById(R.id.item_postlist_more)
		private val likesIcon: ImageView = itemView.findViewById(R.id.item_postlist_likesIcon)
		private val commentsIcon: ImageView = itemView.findViewById(R.id.item_postlist_commentsIcon)

		/**
		 * Each holder builds its own ImageLoader. On API 28 and up, animated images decode through
		 * ImageDecoderDecoder; below that, they use GifDecoder.
		 */
		protected val imageLoader: ImageLoader = ImageLoader.Builder(itemView.context)
			.componentRegistry {
				if (Build.VERSION.SDK_INT >= 28) {
					add(ImageDecoderDecoder())
				} else {
					add(GifDecoder())
				}
			}
			.build()

		open fun bind(
			translation: Translator,
			item: Post,
			selectedId: Long,
			expanded: Boolean,
			listener: PostActionListener?
		) {
			avatar.setFallbackText(item.user.firstname)
			avatar.setImageUrl(item.user.image)
			username.setText(
				itemView.context.getString(
				R.string.s_s,
				item.user.firstname,
				item.user.lastname
				)
			)
			// Gives the period from creation to now. For example, a post created two hours ago
			// yields a period of 2 hours, which formatElapsed turns into a single line.
			val diff = DateTime.now()
			val range = DateTime(item.createdAt)
			val impliedPeriod = Period(range, diff)

			// The header is built from the inside out: elapsed time, then one bullet segment per
			// team, then the edited marker. The result is parsed as HTML.
			dateAndTeams.text = ValueFormatter.parseHtml(
				appendEdited(
					translation,
					item,
					appendTags(
						translation,
						item,
						formatElapsed(translation, impliedPeriod)
					)
				)
			)
			// Measures the text ahead of display using postText's own paint, with text direction
			// taken from the locale.
			postText.text = PrecomputedTextCompat.create(
				item.post, PrecomputedTextCompat.Params
				.Builder(postText.paint)
				.setTextDirection(TextDirectionHeuristics.LOCALE)
				.build()
			)

			postText.transformationMethod = ContentTransformation()
			// LinkMovementMethod makes the link spans in the text respond to taps.
			postText.movementMethod = LinkMovementMethod.getInstance()

			// Each counter joins the formatted number with a plural word chosen by the count. A
			// count of 1 picks the singular form of plural_likes.
			val likes = itemView.context.getString(
				R.string.s_s,
				NumberFormatter.formatWholeInt(item.likeCount),
				translation.formatPair(R.plurals.plural_likes, item.likeCount)
			)
			val comments = itemView.context.getString(
				R.string.s_s,
				NumberFormatter.formatWholeInt(item.commentCount),
				translation.formatPair(R.plurals.plural_comment, item.commentCount)
			)

			// Shows the filled star when the post is flagged as liked or when any like belongs to
			// selectedId. A null likes list compares unequal to true, so it counts as not liked.
			likesIcon.setImageDrawable(ContextCompat.getDrawable(itemView.context,
				if (item.like || item.likes?.any { it.user?.id == selectedId } == true) {
					R.drawable.star_likes
				} else {
					R.drawable.star_no_likes
				}
			))

			likesIcon.setOnClickListener {
				listener?.onLikeClick(item)
			}
			likesCount.setOnClickListener {
				listener?.onLikeClick(item)
			}

			likesCount.text = likes
			commentsCount.text = comments

			commentsIcon.setImageDrawable(
				ContextCompat.getDrawable(itemView.context,
					if (item.comment) {
						R.drawable.comment
					} else {
						R.drawable.no_comment
					}
				)
			)

			checkReadMore(translation)

			commentsCount.setOnClickListener {
				listener?.onCommentClick(item)
			}
			commentsIcon.setOnClickListener {
				listener?.onCommentClick(item)
			}

			itemView.setOnClickListener { listener?.onPostClick(item) }
			postText.setOnClickListener { listener?.onPostClick(item) }
			moreButton.setOnClickListener { listener?.onMoreClick(item, selectedId, expanded) }
			avatar.setOnClickListener { listener?.onAvatarClick(item.user) }
			username.setOnClickListener { listener?.onUserClick(item.user) }
			// Visible for the viewer's own post, where the author id equals selectedId, or
			// whenever expanded is true.
			moreButton.visibility = if (item.user.id == selectedId || expanded) {
				VISIBLE
			} else {
				GONE
			}
		}

		/**
		 * Clears text, images and the click listeners of the card, more button, counters and
		 * icons, so a recycled holder keeps nothing from its previous post.
		 */
		open fun unbind() {
			username.text = ""
			dateAndTeams.text = ""
			postText.text = ""
			likesCount.text = ""
			commentsCount.text = ""
			avatar.clearImage()
			likesIcon.setImageDrawable(null)
			commentsIcon.setImageDrawable(null)
			itemView.setOnClickListener(null)
			moreButton.setOnClickListener(null)
			commentsIcon.setOnClickListener(null)
			commentsCount.setOnClickListener(null)
			likesIcon.setOnClickListener(null)
			likesCount.setOnClickListener(null)
		}

		// Once the text has been laid out, shows "read more" if it exceeds its max lines.
		private fun checkReadMore(translation: Translator) {
			// The draw listener posts its check to run after layout, so lineCount reflects the new
			// text. The listener then removes itself, so the check runs once per bind.
			postText.viewTreeObserver.addOnDrawListener(object : ViewTreeObserver.OnDrawListener{
				override fun onDraw() {
					postText.post {
						val numberOfVisibleTextLines = postText.lineCount
						val numberOfTextLines = postText.maxLines
						readMore.visibility = if (numberOfVisibleTextLines > numberOfTextLines) {
							readMore.text = translation.formatSingle(R.string.community_post_read_more)
							VISIBLE
						} else {
							GONE
						}
						postText.viewTreeObserver.removeOnDrawListener(this)
					}
				}
			})
			// Forces a redraw so the draw listener fires even when nothing else would trigger one.
			postText.invalidate()
		}

		private fun appendEdited(
			translation: Translator,
			post: Post,
			s: String
		): String {
			// The marker is added only when updatedAt is strictly after createdAt. Equal
			// timestamps leave s unchanged.
			return if (DateTime(post.createdAt).isBefore(DateTime(post.updatedAt))) {
				itemView.context.getString(
					R.string.s_bullet_s,
					s,
					translation.formatSingle(R.string.post_edited)
				)
			} else {
				s
			}
		}

		private fun appendTags(
			translation: Translator,
			post: Post,
			s: String
		): String {
			// Appends one s_bullet_s segment per team name after s. For example, s "2h" with teams
			// A and B gives "2h" followed by a bullet-A segment and then a bullet-B segment.
			return if (post.teamNames.isNotEmpty()) {
				val teams = StringBuilder(s)
				post.teamNames.forEach {
					teams.append(itemView.context.getString(R.string.s_bullet_s, " ", it))
				}
				teams.toString()
			} else {
				s
			}
		}

		private fun formatElapsed(
			translation: Translator,
			period: Period
		): String {
			// The ago formatter's output can span several lines. Only the first non-blank line is
			// returned, or an empty string when every line is blank.
			val s = period.toString(ValueFormatter.agoFormatter(translation))
			s.split("\n").forEach {
				if (it.isNotBlank()) {
					return it
				}
			}
			return ""
		}
		}

	class PostImageViewHolder(
		itemView: View
	) : PostViewHolder(itemView) {
		private val imageView = itemView.findViewById<ImageView>(R.id.item_postlist_contents)

		override fun bind(
			translation: Translator,
			item: Post,
			selectedId: Long,
			expanded: Boolean,
			listener: PostActionListener?
		) {
			super.bind(translation, item, selectedId, expanded, listener)
			// Loads item.image into the contents ImageView after the base card is bound.
			imageLoader.enqueue(ImageRequest.Builder(imageView.context)
				.data(item.image)
				.target(imageView)
				.build()
			)
		}

		override fun unbind() {
			super.unbind()
			imageView.setImageDrawable(null)
		}
	}

	class ImagePreviewViewHolder(
		itemView: View
	) : PostViewHolder(itemView) {
		private val imageView = itemView.findViewById<ImageView>(R.id.item_postlistcontents_postImagePreview)

		override fun bind(
			translation: Translator,
			item: Post,
			selectedId: Long,
			expanded: Boolean,
			listener: PostActionListener?
		) {
			super.bind(translation, item, selectedId, expanded, listener)
			// Scales the image to fill the view and shows post_placeholder while it loads.
			imageLoader.enqueue(
				ImageRequest.Builder(
					imageView.context
				).data(item.image)
					.target(imageView)
					.scale(Scale.FILL)
					.placeholder(R.drawable.post_placeholder)
					.build()
			)
			imageView.setOnClickListener {
				listener?.onPostClick(item)
			}
			// Consumes the long click only when the post has an image. With a null image it
			// returns false, so the event is not consumed.
			imageView.setOnLongClickListener {
				item.image?.let {
					listener?.onImageLongClick(it)
					true
				} ?: kotlin.run { false }
			}
		}

		override fun unbind() {
			super.unbind()
			imageView.setImageDrawable(null)
			imageView.setOnLongClickListener(null)
		}
	}

	class LinkPreviewViewHolder(
		itemView: View
	) : PostViewHolder(itemView) {
		private val contentsView: View = itemView.findViewById(R.id.item_postlist_contents)
		private val titleView = itemView.findViewById<TextView>(R.id.item_postlist_linkPreviewTitle)
		private val descriptionView = itemView.findViewById<TextView>(R.id.item_postlist_linkPreviewDescription)
		private val imageView = itemView.findViewById<ImageView>(R.id.item_postlist_linkPreviewImage)
		/**
		 * Both handles are kept so unbind can stop the preview load and the image load for the
		 * previous post.
		 */
		private var previewJob: Deferred<*>? = null
		private var imageRequest: Disposable? = null

		override fun bind(
			translation: Translator,
			item: Post,
			selectedId: Long,
			expanded: Boolean,
			listener: PostActionListener?
		) {
			super.bind(translation, item, selectedId, expanded, listener)
			bindLinkPreview(
				translation,
				item,
				listener
			)
		}

		override fun unbind() {
			super.unbind()
			titleView.text = ""
			descriptionView.text = ""
			imageView.clear()
			contentsView.setOnClickListener(null)
			// Only a job that has not finished is cancelled.
			previewJob?.let {
				if (it.isCompleted.not()) {
					it.cancel()
				}
			}
			imageRequest?.dispose()
		}

		private fun showLoadingTitle(translation: Translator) {
			titleView.text = ValueFormatter.parseHtml(translation.formatSingle(R.string.loading_preview))
		}

		private fun hidePreview() {
			contentsView.visibility = GONE
		}

		private fun bindLinkPreview(
			translation: Translator,
			post: Post,
			listener: PostActionListener?
		) {
			// Only the first URL found in the post text is used. With no match, the contents area
			// is hidden.
			val match: Matcher = Patterns.WEB_URL.matcher(post.post)
			if (match.find()) {
				showLoadingTitle(translation)
				// The coroutine starts on the main thread. If group 1 of the match is null, it
				// returns early and the loading title stays in place.
				previewJob = GlobalScope.async(Dispatchers.Main) {
					val url = match.group(1) ?: return@async
					// This async has no dispatcher of its own, so it inherits Main from the outer
					// coroutine. The view updates after await therefore run on the main thread.
					val job = async {
						PeekCache.loadPreview(url)
					}
					val result = job.await()
					// A null preview hides the whole contents area instead of leaving the loading
					// title.
					if (result != null) {
						bindPreview(result, listener)
					} else {
						hidePreview()
					}
				}
			} else {
				contentsView.visibility = GONE
			}
		}

		private fun bindPreview(preview: WebsitePreview, listener: PostActionListener?) {
			if (itemView.context == null) {
				return
			}
			contentsView.visibility = VISIBLE
			// The description is shown only when it is not blank, and its view is hidden
			// otherwise.
			if (!preview.description.isBlank()) {
				descriptionView.text = preview.description
				descriptionView.visibility = VISIBLE
			} else {
				descriptionView.visibility = GONE
			}
			imageView.visibility = VISIBLE
			// Falls back to the URL when the page title is blank.
			titleView.text = if (!preview.title.isBlank()) {
				preview.title
			} else {
				preview.url
			}
			// The returned Disposable is stored for unbind. A null or empty picture hides the
			// image view and stores null.
			imageRequest = if (TextUtils.isEmpty(preview.picture).not()) {
				imageView.visibility = VISIBLE
				imageLoader.enqueue(
					ImageRequest.Builder(imageView.context)
						.data(preview.picture)
						.target(imageView)
						.placeholder(R.drawable.post_placeholder)
						.listener(object :
							ImageRequest.Listener {
							override fun onStart(request: ImageRequest) {
							}

							override fun onCancel(request: ImageRequest) {
							}

							override fun onError(request: ImageRequest, throwable: Throwable) {
							}

							override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
							}
						})
						.build()
				)
			} else {
				imageView.visibility = GONE
				null
			}
			// Runs for any non-null picture and enqueues a second request into the same imageView
			// without a placeholder.
			preview.picture?.let {
				imageLoader.enqueue(ImageRequest.Builder(imageView.context)
					.data(it)
					.target(imageView)
					.build()
				)
				ChangersLogger.logMessage(
					PostListAdapter::class.java.simpleName,
					"Loading image from: $it"
				)
			}


			// A tap opens the preview URL. A long click reports the URL and always consumes the
			// event.
			contentsView.setOnClickListener {
				listener?.onLinkClick(preview.url)
			}
			contentsView.setOnLongClickListener {
				listener?.onLinkLongClick(preview.url)
				true
			}
		}
	}

	// 1: post with an image, 3: post with a link preview, 0: text only
	override fun getItemViewType(position: Int): Int {
		// The image check comes first, so a post with both an image and a URL gets type 1.
		val post = posts[position]
		return post.image?.let {
			1
		} ?: ValueFormatter.isWebUrl(post.post).let {
			when(it) {
				true -> {
					3
				}
				false -> {
					0
				}
			}
		}
	}

	/**
	 * Read by position in getItemViewType and onBindViewHolder, and its size is the item count.
	 */
	var posts: List<Post> = listOf()
	/**
	 * Assigning this redraws every row. A null value is passed to bind as Long.MIN_VALUE.
	 */
	var selectedId: Long? = null
		set(value) {
			field = value
			notifyDataSetChanged()
		}
	var expanded: Boolean = false
	var listener: PostActionListener? = null

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): PostViewHolder {
		// Type 1 maps to the image layout and type 3 to the web-preview layout. Any other type
		// gets 0, meaning no layout.
		val layoutId = when (viewType) {
			1 -> {
				R.layout.item_postlistcontents_previewimage
			}
			3 -> {
				R.layout.item_postlistcontents_webpreview
			}
			else -> {
				0
			}
		}

		val view = LayoutInflater.from(
			parent.context
		).inflate(
			R.layout.item_postlist_card,
			parent,
			false
		)
		// The stub is inflated only when a layout was chosen, so text-only cards keep it
		// uninflated.
		val stub: ViewStub = view.findViewById(R.id.item_postlist_contents)
		stub.layoutResource = layoutId
		if (layoutId != 0) {
			stub.inflate()
		}

		return when (viewType) {
			1 -> {
				ImagePreviewViewHolder(
					view
				)
			}
			3 -> {
				LinkPreviewViewHolder(
					view
				)
			}
			else -> {
				PostViewHolder(
					view
				)
			}
		}
	}

	override fun getItemCount(): Int = posts.size

	override fun onBindViewHolder(
		viewHolder: PostViewHolder,
		position: Int
	) {
		// Unbinding first clears listeners and images left over from whatever post this holder
		// showed before.
		viewHolder.unbind()
		val post = posts[position]
		viewHolder.bind(
			translation,
			post,
			selectedId ?: Long.MIN_VALUE,
			expanded,
			listener
		)
	}

	companion object {
		/**
		 * Two items count as the same post when their ids match. Their contents count as the same
		 * when the Post objects are equal.
		 */
		private val diffCallback: DiffUtil.ItemCallback<Post> =
			object : DiffUtil.ItemCallback<Post>() {
				override fun areItemsTheSame(
					oldItem: Post,
					newItem: Post
				): Boolean {
					return oldItem.id == newItem.id
				}

				override fun areContentsTheSame(
					oldItem: Post,
					newItem: Post
				): Boolean {
					return oldItem == newItem
				}
			}
	}
}
