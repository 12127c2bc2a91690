/*
 * Holds typed references to the views of the title-and-web screen: a constraint-layout root with a
 * close button, an image, a progress bar, a title and a WebView. inflate creates the layout and
 * passes its root to bind, which checks five children by id in order. bind either returns a
 * complete binding or throws an exception naming the first missing id. The root is exposed twice,
 * through getRoot and through the layout field.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableConstraintLayout;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class TitleAndWebBinding implements ViewBinding {

    @NonNull
    private final StyleableConstraintLayout rootView;

    /**
     * The same object as rootView; bind fills both from casts of the same root view.
     */
    @NonNull
    public final StyleableConstraintLayout layout;

    @NonNull
    public final StyleableImageButton closeButton;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final StyleableTextView title;

    @NonNull
    public final WebView webView;

    private TitleAndWebBinding(@NonNull StyleableConstraintLayout rootView,
                               @NonNull StyleableConstraintLayout layout,
                               @NonNull StyleableImageButton closeButton,
                               @NonNull AppCompatImageView image,
                               @NonNull ProgressBar progressBar,
                               @NonNull StyleableTextView title,
                               @NonNull WebView webView) {
        this.rootView = rootView;
        this.layout = layout;
        this.closeButton = closeButton;
        this.image = image;
        this.progressBar = progressBar;
        this.title = title;
        this.webView = webView;
    }

    @Override
    @NonNull
    public StyleableConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TitleAndWebBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the parent only supplies layout parameters. When
        // attachToParent is true the parent must be non-null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_title_and_web_contents, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TitleAndWebBinding bind(@NonNull View rootView) {
        // Tracks the last looked-up id so a missing view can be reported by name.
        int id;
        // id tracks each lookup, so a break leaves it on the missing view. Example: with no
        // progress bar, id is R.id.title_and_web_progress, and the title and web view are never
        // looked up.
        missingId: {
            // The root is cast before any lookup, so a root of another type fails with
            // ClassCastException before any child is checked.
            StyleableConstraintLayout layout = (StyleableConstraintLayout) rootView;
            id = R.id.title_and_web_close;
            StyleableImageButton closeButton = rootView.findViewById(R.id.title_and_web_close);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.title_and_web_image;
            AppCompatImageView image = rootView.findViewById(R.id.title_and_web_image);
            if (image == null) {
                break missingId;
            }
            id = R.id.title_and_web_progress;
            ProgressBar progressBar = rootView.findViewById(R.id.title_and_web_progress);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.title_and_web_title;
            StyleableTextView title = rootView.findViewById(R.id.title_and_web_title);
            if (title == null) {
                break missingId;
            }
            id = R.id.title_and_web_webview;
            WebView webView = rootView.findViewById(R.id.title_and_web_webview);
            if (webView == null) {
                break missingId;
            }

            // This cast repeats the earlier one on the same object, so rootView and layout are
            // identical.
            return new TitleAndWebBinding((StyleableConstraintLayout) rootView, layout, closeButton,
                    image, progressBar, title, webView);
        }
        // This is reached only by a break; the numeric id is turned into its resource name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
