/*
 * Resolves the views of R.layout.editemail_activity into typed final fields under a ScrollView
 * root, with no data binding or observation. inflate creates the layout and passes it to bind.
 * bind looks up each required id in turn and either builds the holder or throws an exception
 * naming the first id it did not find. The view with id progressBar3 is wrapped in its own
 * FrameLayoutBinding.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableButton;
import com.zenrania.changers.view.customviews.StyleableEditText;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableLinearLayout;
import com.zenrania.changers.view.customviews.StyleableTextInputLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;

/**
 * Holds plain references only and attaches no listeners or state. Callers set up their own
 * handling on the exposed fields.
 */
public final class EditEmailBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the given view to ScrollView, so a root of any other type
     * fails with ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final StyleableButton cancelButton;

    @NonNull
    public final StyleableImageButton closeButton;

    @NonNull
    public final StyleableLinearLayout container;

    @NonNull
    public final StyleableEditText emailField;

    @NonNull
    public final StyleableTextInputLayout emailLayout;

    @NonNull
    public final StyleableTextView labelText;

    @NonNull
    public final StyleableTextView messageText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final StyleableButton sendButton;

    @NonNull
    public final StyleableTextView titleText;

    @NonNull
    public final ConstraintLayout buttonContainer;

    /**
     * Wraps the progressBar3 view instead of a single widget, so that view's contents are reached
     * through this nested binding.
     */
    @NonNull
    public final FrameLayoutBinding progressBarBinding;

    private EditEmailBinding(@NonNull ScrollView rootView, @NonNull StyleableButton cancelButton,
            @NonNull StyleableImageButton closeButton, @NonNull StyleableLinearLayout container,
            @NonNull StyleableEditText emailField, @NonNull StyleableTextInputLayout emailLayout,
            @NonNull StyleableTextView labelText, @NonNull StyleableTextView messageText,
            @NonNull ProgressBar progressBar, @NonNull StyleableButton sendButton,
            @NonNull StyleableTextView titleText, @NonNull ConstraintLayout buttonContainer,
            @NonNull FrameLayoutBinding progressBarBinding) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.closeButton = closeButton;
        this.container = container;
        this.emailField = emailField;
        this.emailLayout = emailLayout;
        this.labelText = labelText;
        this.messageText = messageText;
        this.progressBar = progressBar;
        this.sendButton = sendButton;
        this.titleText = titleText;
        this.buttonContainer = buttonContainer;
        this.progressBarBinding = progressBarBinding;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static EditEmailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the new view itself is returned, and adds it
        // afterwards only when asked. In that case parent must not be null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.editemail_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditEmailBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The labeled block ends early at the first null lookup, and id still holds that view's
        // resource id for the code after the block. The return inside the block runs only when all
        // twelve lookups succeed.
        missingId: {
            id = R.id.activity_editEmail_cancel;
            StyleableButton cancelButton = (StyleableButton) rootView.findViewById(id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_close;
            StyleableImageButton closeButton = (StyleableImageButton) rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_container;
            StyleableLinearLayout container = (StyleableLinearLayout) rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_email;
            StyleableEditText emailField = (StyleableEditText) rootView.findViewById(id);
            if (emailField == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_emailLayout;
            StyleableTextInputLayout emailLayout = (StyleableTextInputLayout) rootView.findViewById(id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_label;
            StyleableTextView labelText = (StyleableTextView) rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_message;
            StyleableTextView messageText = (StyleableTextView) rootView.findViewById(id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_progress;
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_sendButton;
            StyleableButton sendButton = (StyleableButton) rootView.findViewById(id);
            if (sendButton == null) {
                break missingId;
            }

            id = R.id.activity_editEmail_title;
            StyleableTextView titleText = (StyleableTextView) rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.buttonContainer;
            ConstraintLayout buttonContainer = (ConstraintLayout) rootView.findViewById(id);
            if (buttonContainer == null) {
                break missingId;
            }

            id = R.id.progressBar3;
            // Kept as a plain View and handed to FrameLayoutBinding.bind, which builds the nested
            // holder.
            View progressBar3 = rootView.findViewById(id);
            if (progressBar3 == null) {
                break missingId;
            }
            FrameLayoutBinding progressBarBinding = FrameLayoutBinding.bind(progressBar3);

            return new EditEmailBinding((ScrollView) rootView, cancelButton, closeButton, container,
                    emailField, emailLayout, labelText, messageText, progressBar, sendButton,
                    titleText, buttonContainer, progressBarBinding);
        }
        // Reached only after a break. getResourceName turns the numeric id into its full resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers get an unchecked NullPointerException whose message ends with that resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
