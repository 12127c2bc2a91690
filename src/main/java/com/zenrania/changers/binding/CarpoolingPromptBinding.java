/*
 * Wraps a carpooling_prompt view tree in typed fields. inflate builds the tree from the layout and
 * passes its root to bind, which looks up the title, the message and the two answer buttons by id
 * and fails on the first one it cannot find. An instance holds only the references bind found and
 * no other state, so it lives as long as the views it points at.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrania.changers.allianz.R;

/**
 * Holds the views of carpooling_prompt: the car-pooling question and its two answers.
 */
public final class CarpoolingPromptBinding implements ViewBinding {
  /**
   * The root that bind was given, kept as a LinearLayout after bind's cast; getRoot returns it so
   * the holder can put it on screen.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView fragmentCarpoolingpromptTitle;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableTextView fragmentCarpoolingpromptMessage;

  /**
   * No listeners are set here, so whatever the yes and no answers do is wired up by the code that
   * holds the binding.
   */
  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableButton fragmentCarpoolingpromptYes;

  @NonNull
  public final com.zenrania.changers.view.customviews.StyleableButton fragmentCarpoolingpromptNo;

  private CarpoolingPromptBinding(@NonNull android.widget.LinearLayout rootView,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView fragmentCarpoolingpromptTitle,
      @NonNull com.zenrania.changers.view.customviews.StyleableTextView fragmentCarpoolingpromptMessage,
      @NonNull com.zenrania.changers.view.customviews.StyleableButton fragmentCarpoolingpromptYes,
      @NonNull com.zenrania.changers.view.customviews.StyleableButton fragmentCarpoolingpromptNo) {
    this.rootView = rootView;
    this.fragmentCarpoolingpromptTitle = fragmentCarpoolingpromptTitle;
    this.fragmentCarpoolingpromptMessage = fragmentCarpoolingpromptMessage;
    this.fragmentCarpoolingpromptYes = fragmentCarpoolingpromptYes;
    this.fragmentCarpoolingpromptNo = fragmentCarpoolingpromptNo;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CarpoolingPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CarpoolingPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the root take layout params from the parent and
    // still returns the root itself rather than the parent. When attachToParent is true, parent
    // must not be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.carpooling_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarpoolingPromptBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that after a break it still holds the id that
    // was being looked up, which the error message then names.
    int id;
    missingId: {
      id = R.id.fragment_carpoolingprompt_title;
      com.zenrania.changers.view.customviews.StyleableTextView fragmentCarpoolingpromptTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCarpoolingpromptTitle == null) {
        break missingId;
      }

      id = R.id.fragment_carpoolingprompt_message;
      com.zenrania.changers.view.customviews.StyleableTextView fragmentCarpoolingpromptMessage = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCarpoolingpromptMessage == null) {
        break missingId;
      }

      id = R.id.fragment_carpoolingprompt_yes;
      com.zenrania.changers.view.customviews.StyleableButton fragmentCarpoolingpromptYes = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCarpoolingpromptYes == null) {
        break missingId;
      }

      id = R.id.fragment_carpoolingprompt_no;
      com.zenrania.changers.view.customviews.StyleableButton fragmentCarpoolingpromptNo = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCarpoolingpromptNo == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; any other root throws ClassCastException here even when
      // all four children were found.
      return new CarpoolingPromptBinding((android.widget.LinearLayout) rootView, fragmentCarpoolingpromptTitle, fragmentCarpoolingpromptMessage, fragmentCarpoolingpromptYes, fragmentCarpoolingpromptNo);
    }
    // This line is reached only through a break. For example, if the title is found but the
    // message is not, id is fragment_carpoolingprompt_message and the text ends in
    // ":id/fragment_carpoolingprompt_message".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
