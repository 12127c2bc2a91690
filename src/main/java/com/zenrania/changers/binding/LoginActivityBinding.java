/*
 * Binds the login activity layout R.layout.login_activity, whose root is a ScrollView. It exposes
 * six children: the title, two StyleableCheckButton chips, a StyleableCheckButtonGroup, a
 * FrameLayout content container and a StyleableLinearLayout. The one-argument inflate serves
 * callers with no parent view. Both inflate paths end in bind, which resolves the children by id
 * and throws on the first one absent.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableCheckButton;
import com.zenrania.changers.view.customviews.StyleableCheckButtonGroup;
import com.zenrania.changers.view.customviews.StyleableLinearLayout;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class LoginActivityBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final StyleableTextView loginActivityTitle;

  @NonNull
  public final StyleableCheckButton loginChip;

  @NonNull
  public final FrameLayout loginContent;

  @NonNull
  public final StyleableLinearLayout mainContent;

  @NonNull
  public final StyleableCheckButton registerChip;

  @NonNull
  public final StyleableCheckButtonGroup tabs;

  private LoginActivityBinding(@NonNull ScrollView rootView,
      @NonNull StyleableTextView loginActivityTitle, @NonNull StyleableCheckButton loginChip,
      @NonNull FrameLayout loginContent, @NonNull StyleableLinearLayout mainContent,
      @NonNull StyleableCheckButton registerChip, @NonNull StyleableCheckButtonGroup tabs) {
    this.rootView = rootView;
    this.loginActivityTitle = loginActivityTitle;
    this.loginChip = loginChip;
    this.loginContent = loginContent;
    this.mainContent = mainContent;
    this.registerChip = registerChip;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no parent-derived layout params, and false keeps the addView
    // branch below from running, so this overload cannot throw there.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the caller's flag is honoured by the manual addView, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // The id of the first view that cannot be found is reported.
    int id;
    // Lookups go in field order with id set first, so breaking out leaves id on the first missing
    // view; if only registerChip is absent, the message names registerChip.
    missingId: {
      id = R.id.loginActivity_title;
      StyleableTextView loginActivityTitle = rootView.findViewById(id);
      if (loginActivityTitle == null) {
        break missingId;
      }

      id = R.id.loginChip;
      StyleableCheckButton loginChip = rootView.findViewById(id);
      if (loginChip == null) {
        break missingId;
      }

      id = R.id.login_content;
      FrameLayout loginContent = rootView.findViewById(id);
      if (loginContent == null) {
        break missingId;
      }

      id = R.id.mainContent;
      StyleableLinearLayout mainContent = rootView.findViewById(id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.registerChip;
      StyleableCheckButton registerChip = rootView.findViewById(id);
      if (registerChip == null) {
        break missingId;
      }

      // The field tabs comes from id tabsLogin; the names differ, so match on the id when editing
      // the layout.
      id = R.id.tabsLogin;
      StyleableCheckButtonGroup tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      // rootView must be a ScrollView, or this cast throws ClassCastException after the lookups
      // pass.
      return new LoginActivityBinding((ScrollView) rootView, loginActivityTitle, loginChip, loginContent,
          mainContent, registerChip, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
