/*
 * Holds typed references to the views of the all-set-up screen: a scroll view containing a button,
 * a message, a title and a logo image. inflate creates the layout and passes its root to bind.
 * bind looks up each child by id in a fixed order. It either returns a binding holding all four
 * views or throws an exception naming the first id it could not find. The binding keeps no other
 * state; callers reach the views through the public final fields and the root through getRoot.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class AllSetUpFragmentBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final StyleableButton allSetUpFragmentButton;

    @NonNull
    public final StyleableTextView allSetUpFragmentMessage;

    @NonNull
    public final StyleableTextView allSetUpFragmentTitle;

    @NonNull
    public final AppCompatImageView logo;

    private AllSetUpFragmentBinding(@NonNull ScrollView rootView, @NonNull StyleableButton allSetUpFragmentButton,
            @NonNull StyleableTextView allSetUpFragmentMessage, @NonNull StyleableTextView allSetUpFragmentTitle,
            @NonNull AppCompatImageView logo) {
        this.rootView = rootView;
        this.allSetUpFragmentButton = allSetUpFragmentButton;
        this.allSetUpFragmentMessage = allSetUpFragmentMessage;
        this.allSetUpFragmentTitle = allSetUpFragmentTitle;
        this.logo = logo;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static AllSetUpFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToParent false, so the parent only supplies layout
        // parameters; attaching is done by hand on the next lines.
        View root = inflater.inflate(R.layout.allsetup_fragment, parent, false);
        // When attachToParent is true the parent must be non-null, or addView throws
        // NullPointerException. The view is attached before bind checks its children, so it stays
        // in the parent even if bind then throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AllSetUpFragmentBinding bind(@NonNull View rootView) {
        // Tracks the last looked-up id so a missing view can be reported by name.
        int id;
        // The labeled block lets any failed lookup jump past the constructor call to the error
        // path. id is set just before each lookup, so when a lookup returns null, id still holds
        // that view's id. For example, if the title is missing, id is R.id.allSetUp_fragment_title
        // and the logo is never looked up.
        missingId: {
            id = R.id.allSetUp_fragment_button;
            StyleableButton allSetUpFragmentButton = rootView.findViewById(R.id.allSetUp_fragment_button);
            if (allSetUpFragmentButton == null) {
                break missingId;
            }
            id = R.id.allSetUp_fragment_message;
            StyleableTextView allSetUpFragmentMessage = rootView.findViewById(R.id.allSetUp_fragment_message);
            if (allSetUpFragmentMessage == null) {
                break missingId;
            }
            id = R.id.allSetUp_fragment_title;
            StyleableTextView allSetUpFragmentTitle = rootView.findViewById(R.id.allSetUp_fragment_title);
            if (allSetUpFragmentTitle == null) {
                break missingId;
            }
            id = R.id.onboard_make_life_img;
            AppCompatImageView logo = rootView.findViewById(R.id.onboard_make_life_img);
            if (logo == null) {
                break missingId;
            }

            // The root itself must be a ScrollView; any other type fails here with
            // ClassCastException instead of the missing-view error.
            return new AllSetUpFragmentBinding((ScrollView) rootView, allSetUpFragmentButton, allSetUpFragmentMessage, allSetUpFragmentTitle, logo);
        }
        // This is reached only through a break. getResourceName turns the numeric id into its full
        // resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
