/*
 * Feeds a RecyclerView of community comments, choosing for each item either a plain comment row or
 * a row that also fetches a link preview. onCreateViewHolder inflates the shared item layout and,
 * for the preview type, fills its ViewStub before building a WebPreviewViewHolder.
 * onBindViewHolder then hands the comment and currentUserId to the holder's bind. Holders copy the
 * viewer id, moderator flag and listener when they are created, while highlightedCommentId is read
 * from the adapter on every bind. User actions leave the adapter only through
 * CommentActionListener.
 */
package com.zenrania.changers.view.community

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.web.community.ICommunityApi
import com.zenrania.changers.view.shared.AvatarView
import com.zenrania.changers.view.shared.ViewUtils
import com.zenrania.commonclient.format.ChangersLogger
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.format.ValueFormatter
import com.zenrania.commonclient.network.Translator
import com.zenrania.commonclient.view.shared.ContentTransformation
import com.zenrania.peek.PeekCache
import com.zenrania.peek.model.WebsitePreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.Period

/**
 * translation supplies the relative-time, plural, loading and error strings used by both holder
 * types.
 */
class CommentsAdapter(
        private val translation: Translator
) : RecyclerView.Adapter<CommentsAdapter.CommentViewHolder>() {

    /**
     * Copied into each holder at creation and has no setter that redraws, so a change reaches only
     * holders created afterwards.
     */
    var moderator = false
    /**
     * Assigning a new list redraws every row; editing the list in place sends no notification, so
     * callers must notify the adapter themselves.
     */
    var comments: MutableList<ICommunityApi.Comment> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Setting it redraws all rows so that bind recomputes the more button's visibility, but
     * holders already created keep the viewerId they were given at creation.
     */
    var currentUserId = Long.MIN_VALUE
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Read on each bind; setting it redraws nothing by itself, so the caller must trigger a rebind
     * for the background to change.
     */
    var highlightedCommentId: Long? = null

    var listener: CommentActionListener? = null
    interface CommentActionListener {
        fun onCommentClicked(comment: ICommunityApi.Comment, position: Int)
        fun onMoreClicked(comment: ICommunityApi.Comment, commentingUserId: Long, moderator: Boolean)
        fun onLinkClicked(url: String)
        fun onLinkLongClicked(url: String)
    }

    /**
     * Binds the common comment row and is open so WebPreviewViewHolder can add preview loading
     * after super.bind; its views are looked up once per holder.
     */
    open inner class CommentViewHolder(
            itemView: View,
            private val viewerId: Long,
            private val moderator: Boolean,
            val listener: CommentActionListener?
    ) : RecyclerView.ViewHolder(itemView) {
        private val avatar = itemView.findViewById<AvatarView>(R.id.item_comment_userpicture)
        private val username = itemView.findViewById<TextView>(R.id.item_comment_username)
        private val date = itemView.findViewById<TextView>(R.id.item_comment_date)
        private val comment = itemView.findViewById<TextView>(R.id.item_comment_text)
        private val likeIcon = itemView.findViewById<ImageView>(R.id.item_comment_likeIcon)
        private val likes = itemView.findViewById<TextView>(R.id.item_comment_likes)
        private val divider = itemView.findViewById<View>(R.id.item_comment_divider)
        private val more = itemView.findViewById<ImageView>(R.id.item_comment_more)

        /**
         * Rewrites every view and listener on each call, because holders are reused for other
         * comments; the click listeners capture this particular comment.
         */
        open fun bind(comment: ICommunityApi.Comment, currentUserId: Long?) {
            Sydalio.setText(this.comment, comment.text)
            // Together with LinkMovementMethod on the next line, this makes links inside the
            // comment text clickable within the TextView.
            this.comment.transformationMethod = ContentTransformation()
            this.comment.movementMethod = LinkMovementMethod.getInstance()

            this.username.apply {
                Sydalio.setText(this, Sydalio.getStringNoDefaultValue(itemView.context, R.string.s_s, comment.user.firstname, comment.user.lastname))
            }
            this.avatar.setFallbackText(comment.user.firstname)
            this.avatar.setImageUrl(comment.user.image)

            this.date.apply {
                // The period runs from the last update to now; only the first non-blank line of
                // the formatted text is kept, and an empty string is shown if there is none.
                val time = ValueFormatter.instance.agoFormatter(translation).print(Period(comment.updatedAt, DateTime.now()))
                val firstLine = time.split("\n").firstOrNull { it.isNotBlank() }
                Sydalio.setText(this, firstLine ?: "")
            }
            this.likes.apply {
                // Combines the grouped like count and the matching plural word through the
                // R.string.s_s resource.
                Sydalio.setText(this, Sydalio.getStringNoDefaultValue(itemView.context, R.string.s_s,
                        NumberFormatter.formatWholeInt(comment.likeCount),
                        translation.formatPair(R.plurals.plural_likes, comment.likeCount)))
            }

            this.likeIcon.apply {
                // like is nullable, and null is treated the same as not liked.
                setImageDrawable(ContextCompat.getDrawable(itemView.context, if (comment.like == true) R.drawable.star_likes else R.drawable.star_no_likes))
            }

            val openClick = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read at click time, so it reflects moves since binding
                    // and can be RecyclerView.NO_POSITION while the item is being removed.
                    listener?.onCommentClicked(comment, this@CommentViewHolder.adapterPosition)
                }
            }

            this.likeIcon.setOnClickListener(openClick)
            this.likes.setOnClickListener(openClick)

            this.more.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Passes the viewerId and moderator copied at holder creation, not the
                    // currentUserId given to bind.
                    listener?.onMoreClicked(comment, viewerId, moderator)
                }
            })

            // The options menu is only offered to the comment's author or a moderator
            val isOwnComment = currentUserId != null && currentUserId == comment.user.id
            this.more.visibility = if (moderator || isOwnComment) View.VISIBLE else View.GONE

            // Copied to a local so that the null check and the comparison use a single read of the
            // mutable adapter property.
            val highlightedCommentId = this@CommentsAdapter.highlightedCommentId
            val backgroundColor = when {
                highlightedCommentId != null && highlightedCommentId == comment.id -> ViewUtils.getHighlightColor(itemView.context)
                else -> Color.TRANSPARENT
            }
            // Set on every bind, including TRANSPARENT, so a recycled row does not keep an earlier
            // highlight.
            itemView.setBackgroundColor(backgroundColor)
        }

        fun hideDivider() {
            divider.visibility = View.GONE
        }

        fun showDivider() {
            divider.visibility = View.VISIBLE
        }

    }

    /**
     * Relies on the preview stub having been inflated in onCreateViewHolder, since its title,
     * description and image views are looked up once at construction.
     */
    inner class WebPreviewViewHolder(
            itemView: View,
            viewerId: Long,
            moderator: Boolean,
            listener: CommentActionListener?
    ) : CommentViewHolder(itemView, viewerId, moderator, listener) {

        private val previewContainer = itemView.findViewById<FrameLayout>(R.id.item_comment_preview_layout)

        private val title = itemView.findViewById<TextView>(R.id.item_comment_linkPreviewTitle)
        private val description = itemView.findViewById<TextView>(R.id.item_comment_linkPreviewDescription)
        private val image = itemView.findViewById<ImageView>(R.id.item_comment_linkPreviewImage)
        /**
         * Tracks the preview coroutine so a rebind can cancel a fetch that was started for the
         * previous comment.
         */
        private var previewJob: Job? = null

        override fun bind(comment: ICommunityApi.Comment, currentUserId: Long?) {
            super.bind(comment, currentUserId)

            loadPreview(comment, listener)
        }

        private fun showLoadError() {
            previewContainer.visibility = View.GONE
            Sydalio.setText(title, ValueFormatter.instance.parseHtml(translation.formatSingle(R.string.cannot_load_webpage_preview)))
            description.visibility = View.GONE
            image.visibility = View.GONE
        }

        /**
         * Makes the container visible and puts the loading text into the title while the fetch
         * runs.
         */
        private fun showLoading() {
            previewContainer.visibility = View.VISIBLE
            Sydalio.setText(title, ValueFormatter.instance.parseHtml(translation.formatSingle(R.string.loading_preview)))
        }

        /**
         * Returns early when there is no context. The picture is optional; when present, Coil
         * loads it with a placeholder and crossfade. A click reports preview.url, and a long click
         * reports it too and returns true to consume the press.
         */
        private fun showPreview(preview: WebsitePreview, listener: CommentActionListener?) {
            if (itemView.context == null) {
                return
            }

            description.visibility = View.VISIBLE
            image.visibility = View.VISIBLE

            Sydalio.setText(title, preview.title)
            Sydalio.setText(description, preview.description)
            preview.picture?.let {
                Coil.imageLoader(image.context).enqueue(ImageRequest.Builder(image.context).apply {
                    data(it)
                    target(image)
                    placeholder(R.drawable.post_placeholder)
                    crossfade(true)
                }.build())
                ChangersLogger.logMessage(PostListAdapter::class.simpleName,
                        "Loading image from: $it")
            }
            previewContainer.setOnClickListener {
                listener?.onLinkClicked(preview.url)
            }
            previewContainer.setOnLongClickListener {
                listener?.onLinkLongClicked(preview.url)
                true
            }
        }

        /**
         * Cancels any earlier job first, then searches the text with Patterns.WEB_URL. The first
         * capture group of the first match is looked up in PeekCache on the main dispatcher, and a
         * null result shows the error state.
         */
        private fun loadPreview(comment: ICommunityApi.Comment, listener: CommentActionListener?) {
            val matcher = Patterns.WEB_URL.matcher(comment.text)
            previewJob?.cancel()
            if (matcher.find()) {
                // GlobalScope is not tied to the view, so the cancel above is what stops a stale
                // fetch from writing into a recycled holder.
                previewJob = GlobalScope.launch(Dispatchers.Main) {
                    showLoading()
                    matcher.group(1)?.let {
                        PeekCache.loadPreview(it)?.let {
                            showPreview(it, listener)
                        } ?: showLoadError()
                    }
                }
            } else {
                previewContainer.visibility = View.GONE
            }
        }
    }

    override fun getItemCount() = comments.size

    /**
     * Every row uses item_comment; the view type only decides whether the preview stub is
     * inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        val preview = inflater.findViewById<FrameLayout>(R.id.item_comment_preview_layout)
        // The container is shown first, then hidden again in the branch for plain rows.
        preview.visibility = View.VISIBLE
        return when (viewType) {
            VIEWTYPE_WEBPREVIEW -> {
                // Must run before WebPreviewViewHolder is built, because its constructor looks up
                // the title, description and image views that exist only after the stub is
                // inflated.
                inflater.findViewById<ViewStub>(R.id.item_comment_preview).apply {
                    layoutResource = R.layout.item_comment_webpreview
                    inflate()
                }
                // Captures currentUserId, moderator and listener as they are at this moment.
                WebPreviewViewHolder(inflater, currentUserId, moderator, listener)
            }
            else -> {
                preview.visibility = View.GONE
                CommentViewHolder(inflater, currentUserId, moderator, listener)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: CommentViewHolder, position: Int) {
        // getOrNull skips a position outside the list instead of throwing; the last row hides its
        // divider, so with 3 comments only position 2 does.
        comments.getOrNull(position)?.let { comment ->
            viewHolder.bind(comment, currentUserId)
            if (position == comments.lastIndex) {
                viewHolder.hideDivider()
            } else {
                viewHolder.showDivider()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val comment = comments[position]
        // Comments whose text is a web address get a link preview
        return when {
            ValueFormatter.instance.isWebUrl(comment.text) -> VIEWTYPE_WEBPREVIEW
            else -> VIEWTYPE_TEXT
        }
    }

    companion object {
        /**
         * Returned by getItemViewType and matched again in onCreateViewHolder.
         */
        private const val VIEWTYPE_TEXT = 0
        private const val VIEWTYPE_WEBPREVIEW = 1
    }
}
