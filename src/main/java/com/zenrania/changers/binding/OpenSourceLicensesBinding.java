/*
 * Wraps the inflated open-source licenses layout so callers reach its title text view and web view
 * through typed fields. inflate builds the view tree and passes its root to bind, which looks up
 * each required child, throws if any is absent, and otherwise returns a binding whose getRoot is
 * the RelativeLayout root.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class OpenSourceLicensesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final StyleableTextView title;

  @NonNull
  public final WebView webView;

  private OpenSourceLicensesBinding(@NonNull RelativeLayout rootView,
      @NonNull StyleableTextView title, @NonNull WebView webView) {
    this.rootView = rootView;
    this.title = title;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenSourceLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent but not attaching lets the inflater build layout params from parent while
    // still returning the layout's own root, which bind needs; when attachToParent is true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_open_source_licenses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenSourceLicensesBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block to the throw below, and id still holds the ID just
    // tried, so the message names the first missing view.
    missingId: {
      id = R.id.licenses_title;
      StyleableTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.licenses_webview;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new OpenSourceLicensesBinding((RelativeLayout) rootView, title, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
