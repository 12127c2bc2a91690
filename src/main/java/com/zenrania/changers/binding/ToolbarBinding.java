/*
 * Holds typed references to a toolbar layout whose root is the toolbar itself, with a kudos
 * button, logo, offline icon, profile picture and title. Only bind is offered, so callers must
 * pass a toolbar view that already exists. bind checks the five children by id in order. It either
 * returns a binding holding all of them or throws an exception naming the first id it could not
 * find.
 */
package com.zenrania.changers.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.customviews.StyleableToolbar;
import com.zenrania.changers.view.shared.AvatarView;

public final class ToolbarBinding implements ViewBinding {

    @NonNull
    private final StyleableToolbar rootView;

    /**
     * The same object as rootView; both come from casting the view passed to bind.
     */
    @NonNull
    public final StyleableToolbar toolbar;

    @NonNull
    public final StyleableImageButton kudosButton;

    @NonNull
    public final AppCompatImageView logo;

    @NonNull
    public final AppCompatImageView offlineIcon;

    @NonNull
    public final AvatarView profilePicture;

    @NonNull
    public final StyleableTextView title;

    private ToolbarBinding(@NonNull StyleableToolbar rootView,
            @NonNull StyleableToolbar toolbar, @NonNull StyleableImageButton kudosButton,
            @NonNull AppCompatImageView logo, @NonNull AppCompatImageView offlineIcon,
            @NonNull AvatarView profilePicture, @NonNull StyleableTextView title) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.kudosButton = kudosButton;
        this.logo = logo;
        this.offlineIcon = offlineIcon;
        this.profilePicture = profilePicture;
        this.title = title;
    }

    @Override
    @NonNull
    public StyleableToolbar getRoot() {
        return rootView;
    }

    /**
     * There is no inflate here; callers pass an existing view, which must be a StyleableToolbar or
     * the cast below throws ClassCastException.
     */
    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // Tracks the last looked-up id so a missing view can be reported by name.
        int id;
        // id is set before each lookup, so after a break it names the missing view. For example,
        // with no profile picture, id is R.id.toolbar_profilePicture and the title is never looked
        // up.
        missingId: {
            StyleableToolbar toolbar = (StyleableToolbar) rootView;
            id = R.id.toolbar_kudos;
            StyleableImageButton kudosButton = rootView.findViewById(R.id.toolbar_kudos);
            if (kudosButton == null) {
                break missingId;
            }
            id = R.id.toolbar_logo;
            AppCompatImageView logo = rootView.findViewById(R.id.toolbar_logo);
            if (logo == null) {
                break missingId;
            }
            id = R.id.toolbar_offlineIcon;
            AppCompatImageView offlineIcon = rootView.findViewById(R.id.toolbar_offlineIcon);
            if (offlineIcon == null) {
                break missingId;
            }
            id = R.id.toolbar_profilePicture;
            AvatarView profilePicture = rootView.findViewById(R.id.toolbar_profilePicture);
            if (profilePicture == null) {
                break missingId;
            }
            id = R.id.toolbar_title;
            StyleableTextView title = rootView.findViewById(R.id.toolbar_title);
            if (title == null) {
                break missingId;
            }

            return new ToolbarBinding((StyleableToolbar) rootView, toolbar, kudosButton, logo,
                    offlineIcon, profilePicture, title);
        }
        // getResourceName turns the id into its resource name, so the exception message names the
        // view that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
