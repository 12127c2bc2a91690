/*
 * Shows an edit/delete menu for either a community post or a comment. newInstance stores the item,
 * the viewer's user id and an admin flag in the arguments bundle, and onCreate copies them into
 * fields. onViewCreated labels both actions through the translation helper and hides edit unless
 * the viewer wrote the item. Each click closes the menu and then reports to the target fragment
 * through Callback2. A post wins when both are given; with neither, onViewCreated throws.
 */
package com.zenrania.changers.view.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrania.changers.allianz.R
import com.zenrania.changers.data.web.community.ICommunityApi
import com.zenrania.changers.domain.model.community.Post
import com.zenrania.changers.view.customviews.StyleableTextView
import com.zenrania.commonclient.base.TranslatedView

class EditDeleteDialogFragment : TranslatedView() {

    companion object {
        /**
         * A null post or comment is left out of the bundle, so readArguments reads it back as
         * null; arguments are set inside apply before the fragment is returned.
         */
        fun newInstance(post: Post?, comment: ICommunityApi.Comment?, userId: Long, isAdmin: Boolean): EditDeleteDialogFragment {
            return EditDeleteDialogFragment().apply {
                Bundle().apply {
                    post?.let { putSerializable(POST, it) }
                    comment?.let { putSerializable(COMMENT, it) }
                    putBoolean(IS_ADMIN, isAdmin)
                    putLong(USER_ID, userId)
                    arguments = this
                }
            }
        }

        private const val POST = "POST"
        private const val COMMENT = "COMMENT"
        private const val IS_ADMIN = "IS_ADMIN"
        private const val USER_ID = "USER_ID"
    }

    private var post: Post? = null
    private var comment: ICommunityApi.Comment? = null
    private var isAdmin: Boolean = false
    /**
     * Holds Long.MIN_VALUE until readArguments runs; it is then compared against author ids to
     * decide whether edit is shown.
     */
    private var userId: Long = Long.MIN_VALUE

    /**
     * Needs the arguments set by newInstance; requireArguments throws if the fragment was created
     * without them.
     */
    private fun readArguments() {
        requireArguments().run {
            post = getSerializable(POST) as Post?
            comment = getSerializable(COMMENT) as ICommunityApi.Comment?
            isAdmin = getBoolean(IS_ADMIN)
            userId = getLong(USER_ID)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_editordelete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<StyleableTextView>(R.id.dialog_editOrDelete_edit).text =
            translation.formatSingle(R.string.action_edit)
        requireView().findViewById<StyleableTextView>(R.id.dialog_editOrDelete_delete).text =
            translation.formatSingle(R.string.action_delete)
        // the edit action is only shown to the author of the post or comment
        requireView().findViewById<StyleableTextView>(R.id.dialog_editOrDelete_edit).apply {
            // The post author is checked first, then the comment author. With no post,
            // post?.user?.id is null and never equals the Long userId, so only the comment check
            // can show edit.
            visibility =
                    // check for post
                if (userId == post?.user?.id) View.VISIBLE
                        // check for comment
                else if (userId == comment?.user?.id) View.VISIBLE else View.GONE
        }

        // Posts take priority: the early return skips the comment wiring even when a comment was
        // also passed.
        post?.let { post ->
            requireView().findViewById<StyleableTextView>(R.id.dialog_editOrDelete_edit).setOnClickListener {
                // The menu closes before the callback runs. If the target fragment is missing or
                // is not a Callback2, the click only closes it.
                dismiss()
                (targetFragment as? Callback2)?.onEditPost(post)
            }
            requireView().findViewById<StyleableTextView>(R.id.dialog_editOrDelete_delete).setOnClickListener {
                dismiss()
                (targetFragment as? Callback2)?.onDeletePost(post)
            }
            return
        }
        comment?.let { comment ->
            requireView().findViewById<StyleableTextView>(R.id.dialog_editOrDelete_edit).setOnClickListener {
                dismiss()
                (targetFragment as? Callback2)?.onEditComment(comment)
            }
            requireView().findViewById<StyleableTextView>(R.id.dialog_editOrDelete_delete).setOnClickListener {
                dismiss()
                (targetFragment as? Callback2)?.onDeleteComment(comment)
            }
            return
        }
        // Reached only when both post and comment are null; error throws IllegalStateException.
        error("You have to define either POST or COMMENT")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Callback2 {
        fun onEditPost(post: Post)
        fun onDeletePost(post: Post)
        /**
         * The comment handlers default to no-ops, so a target that only handles posts ignores
         * comment clicks.
         */
        fun onEditComment(comment: ICommunityApi.Comment) {}
        fun onDeleteComment(comment: ICommunityApi.Comment) {}
    }
}
