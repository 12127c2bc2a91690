/*
 * Binds the seven widgets of the manualentrysaved_dialog layout: a title, two message lines, an
 * image, and accept, link and close buttons. inflate creates the tree and passes it to bind, which
 * finds each view by id. bind stops at the first absent view with a NullPointerException naming
 * it; otherwise it builds the object, whose getRoot returns the StyleableConstraintLayout root.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableConstraintLayout;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class ManualEntrySavedDialogBinding implements ViewBinding {
    /**
     * Typed as StyleableConstraintLayout so that getRoot returns that type and callers need no
     * cast.
     */
    @NonNull
    private final StyleableConstraintLayout rootView;
    @NonNull
    public final StyleableButton acceptButton;
    @NonNull
    public final StyleableImageButton closeButton;
    @NonNull
    public final AppCompatImageView image;
    @NonNull
    public final StyleableButton linkButton;
    @NonNull
    public final StyleableTextView messageLine1;
    @NonNull
    public final StyleableTextView messageLine2;
    @NonNull
    public final StyleableTextView title;

    /**
     * Called only from bind, so every argument has already been checked for null.
     */
    private ManualEntrySavedDialogBinding(@NonNull StyleableConstraintLayout rootView,
            @NonNull StyleableButton acceptButton, @NonNull StyleableImageButton closeButton,
            @NonNull AppCompatImageView image, @NonNull StyleableButton linkButton,
            @NonNull StyleableTextView messageLine1, @NonNull StyleableTextView messageLine2,
            @NonNull StyleableTextView title) {
        this.rootView = rootView;
        this.acceptButton = acceptButton;
        this.closeButton = closeButton;
        this.image = image;
        this.linkButton = linkButton;
        this.messageLine1 = messageLine1;
        this.messageLine2 = messageLine2;
        this.title = title;
    }

    @Override
    @NonNull
    public StyleableConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent serves two roles: it supplies layout parameters during inflation and, when
     * attachToParent is true, receives the view through addView, so it must then be non-null.
     */
    @NonNull
    public static ManualEntrySavedDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the dialog's own root, which bind expects, rather
        // than parent.
        View root = inflater.inflate(R.layout.manualentrysaved_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view tree containing these ids, not only one from inflate; each findViewById
     * searches rootView and its descendants.
     */
    @NonNull
    public static ManualEntrySavedDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        missingId: {
            // Assigning id before each lookup lets the code after the block report the right view.
            // If closeButton is missing, id still holds prompt_manualEntrySaved_closeButton when
            // the break happens.
            id = R.id.prompt_manualEntrySaved_acceptButton;
            StyleableButton acceptButton = rootView.findViewById(id);
            if (acceptButton == null) {
                break missingId;
            }

            id = R.id.prompt_manualEntrySaved_closeButton;
            StyleableImageButton closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.prompt_manualEntrySaved_image;
            AppCompatImageView image = rootView.findViewById(id);
            if (image == null) {
                break missingId;
            }

            id = R.id.prompt_manualEntrySaved_link;
            StyleableButton linkButton = rootView.findViewById(id);
            if (linkButton == null) {
                break missingId;
            }

            id = R.id.prompt_manualEntrySaved_messageLine1;
            StyleableTextView messageLine1 = rootView.findViewById(id);
            if (messageLine1 == null) {
                break missingId;
            }

            id = R.id.prompt_manualEntrySaved_messageLine2;
            StyleableTextView messageLine2 = rootView.findViewById(id);
            if (messageLine2 == null) {
                break missingId;
            }

            id = R.id.prompt_manualEntrySaved_title;
            StyleableTextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // The cast of rootView can still throw ClassCastException if the root is a different
            // view type.
            return new ManualEntrySavedDialogBinding((StyleableConstraintLayout) rootView,
                    acceptButton, closeButton, image, linkButton, messageLine1, messageLine2, title);
        }
        // Reached only through a break; the full resource name is looked up from id and attached
        // to the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
