/*
 * Shows one post with its comments and lets the viewer add, edit, like and delete comments.
 * onViewCreated builds the CommentsAdapter, wires the send button and starts three separate
 * requests: the viewer's profile, the post and the first page of comments. Each comment request
 * that succeeds (send, edit, like or delete) ends in loadComments, which replaces the adapter's
 * list and the count label instead of patching them. editedComment is the one piece of state
 * shared between calls: onEditComment sets it, and sendComment reads it and clears it.
 */
package com.zenrania.changers.view.community

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydalio.android.Sydalio
import com.zenrania.changers.allianz.R
import com.zenrania.changers.auth.AuthTokenCache
import com.zenrania.changers.data.couchbase.SequenceStoreImpl
import com.zenrania.changers.data.couchbase.SharedTimeStore
import com.zenrania.changers.data.web.community.ICommunityApi
import com.zenrania.changers.data.web.errorhandling.ErrorInfo
import com.zenrania.changers.domain.model.community.Post
import com.zenrania.changers.domain.model.profile.Profile
import com.zenrania.changers.domain.usecase.settings.ReadProfile
import com.zenrania.changers.service.webapi.callbacks.BaseCallback
import com.zenrania.changers.service.webapi.g.CommunityWebApi
import com.zenrania.changers.shared.callback.FunctionReadCallback
import com.zenrania.commonclient.format.NumberFormatter
import com.zenrania.commonclient.view.shared.BrowserUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * One post with its comments, hosted by PostDetailsActivity: reads the post and its comments, and
 * sends new comments. A comment's more button opens EditDeleteDialogFragment for its author: its edit puts the
 * comment's text in the new comment's field, whose send then edits that comment.
 */
class PostDetailsFragment : InjectableChallengeDialog(), CommentsAdapter.CommentActionListener,
    EditDeleteDialogFragment.Callback2 {

    /**
     * Builds the fragment with its arguments; commentId is stored only when it is non-null, so
     * onViewCreated tells "no highlight" from the key being absent rather than from a sentinel
     * value.
     */
    companion object FACTORY {
        private const val POST_ID = "POST_ID"
        private const val OPEN_KEYBOARD = "OPEN_KEYBOARD"
        private const val COMMENT_ID = "COMMENT_ID"

        fun newInstance(postId: Long, openKeyboard: Boolean, commentId: Long?) = PostDetailsFragment().apply {
            arguments = Bundle().apply {
                putLong(POST_ID, postId)
                putBoolean(OPEN_KEYBOARD, openKeyboard)
                commentId?.let { putLong(COMMENT_ID, it) }
            }
        }
    }

    private val api = CommunityWebApi(AuthTokenCache)
    private lateinit var adapter: CommentsAdapter
    /**
     * Read from the arguments on every use; requireArguments throws when the fragment has no
     * arguments, so it has to be created through newInstance.
     */
    private val postId get() = requireArguments().getLong(POST_ID)
    /**
     * Non-null while the input field holds a comment being edited; it switches sendComment from
     * creating to editing and is cleared only after a successful send.
     */
    private var editedComment: ICommunityApi.Comment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_postdetails, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = CommentsAdapter(translation)
        adapter.listener = this
        // The key is checked first because Bundle.getLong returns 0 for a missing key, which would
        // otherwise become a highlighted id.
        if (requireArguments().containsKey(COMMENT_ID)) adapter.highlightedCommentId = requireArguments().getLong(COMMENT_ID)
        view.findViewById<RecyclerView>(R.id.fragment_postdetails_commentsRecyclerView).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        view.findViewById<View>(R.id.fragment_postdetails_newCommentPost).setOnClickListener { sendComment() }
        // Focusing the field and then calling showSoftInput opens the keyboard straight away; with
        // SHOW_IMPLICIT the system may still decline to show it.
        if (requireArguments().getBoolean(OPEN_KEYBOARD)) {
            val input = view.findViewById<EditText>(R.id.fragment_postdetails_newCommentEditText)
            input.requestFocus()
            (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
                ?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
        // The viewer's id and admin flag decide which comments offer the edit/delete menu.
        ReadProfile(FunctionReadCallback { profile: Profile ->
            adapter.moderator = profile.user.isAdmin == true
            adapter.currentUserId = profile.user.id
        }, CoroutineScope(Dispatchers.IO), lifecycleScope, profileState, SharedTimeStore, SequenceStoreImpl).perform()
        // Nothing here orders these requests against each other or against the profile read, so
        // the post and the comments may arrive in either order.
        loadPost()
        loadComments()
    }

    private fun loadPost() {
        api.getPost(postId, object : BaseCallback<Post>() {
            override fun onSuccess(result: Post) {
                // The view is null once the fragment's view has been destroyed, so a reply that
                // arrives late is dropped. The progress bar is hidden only on success.
                val view = view ?: return
                view.findViewById<View>(R.id.fragment_postdetails_progressBar).visibility = View.GONE
                Sydalio.setText(view.findViewById<TextView>(R.id.fragment_postdetails_postLayout), result.post)
            }
        })
    }

    private fun loadComments() {
        // Always asks for offset 0. The adapter's list is then replaced, not appended to, so each
        // reload shows the server's current first page.
        api.listComments(postId, offset = 0).enqueue(object : BaseCallback<ICommunityApi.ListCommentsResponse>() {
            override fun onSuccess(result: ICommunityApi.ListCommentsResponse) {
                val view = view ?: return
                adapter.comments = result.comments.toMutableList()
                // Joins the formatted whole-number total and the plural form chosen for that total
                // through R.string.s_s.
                Sydalio.setText(view.findViewById<TextView>(R.id.fragment_postdetails_commentsLabel), translation.formatWithUnit(
                    R.string.s_s, NumberFormatter.formatWholeInt(result.total), translation.formatPair(R.plurals.plural_comment, result.total)))
            }
        })
    }

    /**
     * Sends the field's text as a new comment on the post or, when editedComment is set, as the
     * new text of that comment.
     */
    private fun sendComment() {
        val view = view ?: return
        val input = view.findViewById<EditText>(R.id.fragment_postdetails_newCommentEditText)
        val text = input.text.toString()
        // Empty or whitespace-only input sends nothing, and the progress bar stays hidden.
        if (text.isBlank()) return
        val progress = view.findViewById<View>(R.id.fragment_postdetails_newCommentProgressBar)
        progress.visibility = View.VISIBLE
        // Copied to a local so that the choice of call and the id stay consistent even if
        // editedComment changes before the reply arrives.
        val edited = editedComment
        val send = if (edited != null) api::editComment else api::createComment
        // createComment is keyed by the post's id and editComment by the comment's id; both take
        // the same EditCommentData.
        send(edited?.id ?: postId, ICommunityApi.EditCommentData(text), object : BaseCallback<ICommunityApi.Comment>() {
            // Both error hooks only hide the progress bar and return false. The field's text and
            // editedComment are left as they were, so a failed send can be retried.
            override fun shouldSkipDefaultError(): Boolean {
                progress.visibility = View.GONE
                return false
            }

            override fun shouldSkipDialog(errorInfo: ErrorInfo?, code: Int): Boolean {
                progress.visibility = View.GONE
                return false
            }

            override fun onSuccess(result: ICommunityApi.Comment) {
                progress.visibility = View.GONE
                // Clearing the field and editedComment together makes the next send create a new
                // comment again.
                input.text.clear()
                editedComment = null
                loadComments()
            }
        })
    }

    /**
     * A tap on a comment sends a like and, on success, reloads the whole list to show the new
     * state; position is not used.
     */
    override fun onCommentClicked(comment: ICommunityApi.Comment, position: Int) {
        api.likeComment(comment.id, object : BaseCallback<ICommunityApi.LikeData>() {
            override fun onSuccess(result: ICommunityApi.LikeData) {
                loadComments()
            }
        })
    }

    override fun onMoreClicked(comment: ICommunityApi.Comment, commentingUserId: Long, moderator: Boolean) {
        val fragmentManager = parentFragmentManager
        EditDeleteDialogFragment.newInstance(null, comment, commentingUserId, moderator).also {
            // Makes this fragment the dialog's target fragment, with request code 1300.
            it.setTargetFragment(this, 1300)
            it.show(fragmentManager, EditDeleteDialogFragment::class.simpleName)
        }
    }

    override fun onLinkClicked(url: String) {
        activity?.let { BrowserUtils.openUrl(it, url) }
    }

    override fun onLinkLongClicked(url: String) {
    }

    /**
     * Callback2 also carries post edit and post delete, and this screen does not act on either.
     */
    override fun onEditPost(post: Post) {
    }

    override fun onDeletePost(post: Post) {
    }

    /**
     * Only fills the field, replacing any text typed there before; nothing is sent until the send
     * button is pressed.
     */
    override fun onEditComment(comment: ICommunityApi.Comment) {
        editedComment = comment
        view?.findViewById<EditText>(R.id.fragment_postdetails_newCommentEditText)?.setText(comment.text)
    }

    /**
     * Deletes as soon as the dialog reports the choice, then reloads the list on success.
     */
    override fun onDeleteComment(comment: ICommunityApi.Comment) {
        api.deleteComment(comment.id, object : BaseCallback<Unit>() {
            override fun onSuccess(result: Unit) {
                loadComments()
            }
        })
    }
}
