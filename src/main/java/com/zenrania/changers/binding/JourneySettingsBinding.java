/*
 * Resolves the views of R.layout.undefined_journey_settings_fragment into typed final fields.
 * These are two checkboxes with their rows and titles, a close button, a confirm button and the
 * root ScrollView. inflate creates the layout and calls bind. bind checks eight ids in order and
 * either builds the holder or throws an exception naming the first id it could not find.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableCheckBox;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

/**
 * Holds plain references only, with no listeners or checked state. Callers attach click and check
 * handling to the exposed fields.
 */
public final class JourneySettingsBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final StyleableCheckBox alwaysAcceptCheckBox;

    @NonNull
    public final StyleableImageButton closeButton;

    @NonNull
    public final StyleableButton confirmButton;

    @NonNull
    public final StyleableCheckBox acceptAllCheckBox;

    @NonNull
    public final LinearLayoutCompat acceptAllLayout;

    @NonNull
    public final StyleableTextView acceptAllTitle;

    @NonNull
    public final LinearLayoutCompat autoDefineLayout;

    @NonNull
    public final StyleableTextView autoDefineTitle;

    /**
     * Refers to the same object as rootView, because bind passes the root for both.
     */
    @NonNull
    public final ScrollView scrollView;

    private JourneySettingsBinding(@NonNull ScrollView rootView,
            @NonNull StyleableCheckBox alwaysAcceptCheckBox,
            @NonNull StyleableImageButton closeButton, @NonNull StyleableButton confirmButton,
            @NonNull StyleableCheckBox acceptAllCheckBox,
            @NonNull LinearLayoutCompat acceptAllLayout, @NonNull StyleableTextView acceptAllTitle,
            @NonNull LinearLayoutCompat autoDefineLayout,
            @NonNull StyleableTextView autoDefineTitle, @NonNull ScrollView scrollView) {
        this.rootView = rootView;
        this.alwaysAcceptCheckBox = alwaysAcceptCheckBox;
        this.closeButton = closeButton;
        this.confirmButton = confirmButton;
        this.acceptAllCheckBox = acceptAllCheckBox;
        this.acceptAllLayout = acceptAllLayout;
        this.acceptAllTitle = acceptAllTitle;
        this.autoDefineLayout = autoDefineLayout;
        this.autoDefineTitle = autoDefineTitle;
        this.scrollView = scrollView;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static JourneySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and adds the view to the parent by hand only when attachToParent is
        // true. In that case parent must not be null.
        View root = inflater.inflate(R.layout.undefined_journey_settings_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static JourneySettingsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The first null lookup breaks out, with id naming that view. Reaching the return means
        // all eight views were found.
        missingId: {
            id = R.id.undefined_alwaysAccept_checkBox;
            StyleableCheckBox alwaysAcceptCheckBox = (StyleableCheckBox) rootView.findViewById(id);
            if (alwaysAcceptCheckBox == null) {
                break missingId;
            }

            id = R.id.undefined_closeButton;
            StyleableImageButton closeButton = (StyleableImageButton) rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.undefined_confirmButton;
            StyleableButton confirmButton = (StyleableButton) rootView.findViewById(id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.undefinedSettings_acceptAll_checkBox;
            StyleableCheckBox acceptAllCheckBox = (StyleableCheckBox) rootView.findViewById(id);
            if (acceptAllCheckBox == null) {
                break missingId;
            }

            id = R.id.undefinedSettings_acceptAll_layout;
            LinearLayoutCompat acceptAllLayout = (LinearLayoutCompat) rootView.findViewById(id);
            if (acceptAllLayout == null) {
                break missingId;
            }

            id = R.id.undefinedSettings_acceptAll_title;
            StyleableTextView acceptAllTitle = (StyleableTextView) rootView.findViewById(id);
            if (acceptAllTitle == null) {
                break missingId;
            }

            id = R.id.undefinedSettings_autoDefineLayout;
            LinearLayoutCompat autoDefineLayout = (LinearLayoutCompat) rootView.findViewById(id);
            if (autoDefineLayout == null) {
                break missingId;
            }

            id = R.id.undefinedSettings_autoDefine_title;
            StyleableTextView autoDefineTitle = (StyleableTextView) rootView.findViewById(id);
            if (autoDefineTitle == null) {
                break missingId;
            }

            // The root needs no lookup, so it can never be the missing view. A root that is not a
            // ScrollView fails this cast with ClassCastException.
            ScrollView scrollView = (ScrollView) rootView;

            return new JourneySettingsBinding((ScrollView) rootView, alwaysAcceptCheckBox,
                    closeButton, confirmButton, acceptAllCheckBox, acceptAllLayout, acceptAllTitle,
                    autoDefineLayout, autoDefineTitle, scrollView);
        }
        // Reached only after a break. The resource name of the missing id goes into the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
