/*
 * Inflates or wraps the qrcode_invite_fragment layout and binds thirteen of its child views,
 * including two ConstraintLayout guidelines, into public final fields. inflate produces the tree,
 * optionally adds it to parent, and then passes it to bind. bind searches each id in order and
 * remembers the current id, so the first missing view can be named in a NullPointerException. Only
 * after all thirteen are found is the root cast to ConstraintLayout and the binding built.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableProgressBar;
import com.zenrania.changers.view.customviews.StyleableTextView;

public final class QrCodeInviteBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout. getRoot returns it with that type, so callers can work with its
   * constraints without a cast.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final StyleableTextView qrcodeinviteCopy;

  @NonNull
  public final StyleableImageButton qrcodeinviteDownloadIcon;

  /**
   * Guidelines are views, so they are found by id like the others, and a missing guideline fails
   * bind just as a missing text view would.
   */
  @NonNull
  public final Guideline guide25;

  @NonNull
  public final Guideline guide75;

  @NonNull
  public final StyleableTextView qrcodeinviteProgressLabelLine1;

  @NonNull
  public final StyleableTextView qrcodeinviteProgressLabelLine2;

  @NonNull
  public final StyleableProgressBar qrcodeinviteProgressbar;

  @NonNull
  public final ImageView qrcodeinviteQrcode;

  /**
   * A FrameLayout, not a progress bar type. It is whatever container carries the id
   * qrcodeinvite_qrcode_shareProgress.
   */
  @NonNull
  public final FrameLayout qrcodeinviteQrcodeShareProgress;

  @NonNull
  public final StyleableImageButton qrcodeinviteShareIcon;

  @NonNull
  public final StyleableTextView qrcodeinviteShareLink;

  @NonNull
  public final LinearLayoutCompat shareLinkLayout;

  @NonNull
  public final StyleableTextView qrcodeinviteTitle;

  /**
   * Private. bind is its single caller and passes views only after checking each one for null.
   */
  private QrCodeInviteBinding(@NonNull ConstraintLayout root, @NonNull StyleableTextView qrcodeinviteCopy,
      @NonNull StyleableImageButton qrcodeinviteDownloadIcon, @NonNull Guideline guide25,
      @NonNull Guideline guide75, @NonNull StyleableTextView qrcodeinviteProgressLabelLine1,
      @NonNull StyleableTextView qrcodeinviteProgressLabelLine2,
      @NonNull StyleableProgressBar qrcodeinviteProgressbar, @NonNull ImageView qrcodeinviteQrcode,
      @NonNull FrameLayout qrcodeinviteQrcodeShareProgress, @NonNull StyleableImageButton qrcodeinviteShareIcon,
      @NonNull StyleableTextView qrcodeinviteShareLink, @NonNull LinearLayoutCompat shareLinkLayout,
      @NonNull StyleableTextView qrcodeinviteTitle) {
    this.root = root;
    this.qrcodeinviteCopy = qrcodeinviteCopy;
    this.qrcodeinviteDownloadIcon = qrcodeinviteDownloadIcon;
    this.guide25 = guide25;
    this.guide75 = guide75;
    this.qrcodeinviteProgressLabelLine1 = qrcodeinviteProgressLabelLine1;
    this.qrcodeinviteProgressLabelLine2 = qrcodeinviteProgressLabelLine2;
    this.qrcodeinviteProgressbar = qrcodeinviteProgressbar;
    this.qrcodeinviteQrcode = qrcodeinviteQrcode;
    this.qrcodeinviteQrcodeShareProgress = qrcodeinviteQrcodeShareProgress;
    this.qrcodeinviteShareIcon = qrcodeinviteShareIcon;
    this.qrcodeinviteShareLink = qrcodeinviteShareLink;
    this.shareLinkLayout = shareLinkLayout;
    this.qrcodeinviteTitle = qrcodeinviteTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static QrCodeInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other inflate methods, parent only supplies layout params during inflation. The
    // view is attached afterwards when attachToParent is true, and in that case parent must not be
    // null.
    View root = inflater.inflate(R.layout.qrcode_invite_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrCodeInviteBinding bind(@NonNull View rootView) {
    // Overwritten before each lookup, so it names the view being searched when a break leaves the
    // block.
    int id;
    missingId: {
      id = R.id.qrcodeinvite_copy;
      StyleableTextView qrcodeinviteCopy = rootView.findViewById(R.id.qrcodeinvite_copy);
      if (qrcodeinviteCopy == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_downloadIcon;
      StyleableImageButton qrcodeinviteDownloadIcon = rootView.findViewById(R.id.qrcodeinvite_downloadIcon);
      if (qrcodeinviteDownloadIcon == null) {
        break missingId;
      }

      // Looked up as Guideline, so a view with this id of any other class throws a
      // ClassCastException instead of the missing-view error.
      id = R.id.qrcodeinvite_guide25;
      Guideline guide25 = rootView.findViewById(R.id.qrcodeinvite_guide25);
      if (guide25 == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_guide75;
      Guideline guide75 = rootView.findViewById(R.id.qrcodeinvite_guide75);
      if (guide75 == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_progressLabelLine1;
      StyleableTextView qrcodeinviteProgressLabelLine1 = rootView.findViewById(R.id.qrcodeinvite_progressLabelLine1);
      if (qrcodeinviteProgressLabelLine1 == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_progressLabelLine2;
      StyleableTextView qrcodeinviteProgressLabelLine2 = rootView.findViewById(R.id.qrcodeinvite_progressLabelLine2);
      if (qrcodeinviteProgressLabelLine2 == null) {
        break missingId;
      }

      // The id is lower-case qrcodeinvite_progressbar while the field is qrcodeinviteProgressbar. The qrcode
      // ids likewise differ in case from the qrCode fields, so lookups follow the ids as declared.
      id = R.id.qrcodeinvite_progressbar;
      StyleableProgressBar qrcodeinviteProgressbar = rootView.findViewById(R.id.qrcodeinvite_progressbar);
      if (qrcodeinviteProgressbar == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_qrcode;
      ImageView qrcodeinviteQrcode = rootView.findViewById(R.id.qrcodeinvite_qrcode);
      if (qrcodeinviteQrcode == null) {
        break missingId;
      }

      // If this frame and several later views are all missing, only this id appears in the
      // message, because the first break ends the search.
      id = R.id.qrcodeinvite_qrcode_shareProgress;
      FrameLayout qrcodeinviteQrcodeShareProgress = rootView.findViewById(R.id.qrcodeinvite_qrcode_shareProgress);
      if (qrcodeinviteQrcodeShareProgress == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_shareIcon;
      StyleableImageButton qrcodeinviteShareIcon = rootView.findViewById(R.id.qrcodeinvite_shareIcon);
      if (qrcodeinviteShareIcon == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_shareLink;
      StyleableTextView qrcodeinviteShareLink = rootView.findViewById(R.id.qrcodeinvite_shareLink);
      if (qrcodeinviteShareLink == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_shareLinkLayout;
      // Typed as LinearLayoutCompat, a different class from the ConstraintLayout root, so each
      // container's type is checked separately by its own assignment.
      LinearLayoutCompat shareLinkLayout = rootView.findViewById(R.id.qrcodeinvite_shareLinkLayout);
      if (shareLinkLayout == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_title;
      StyleableTextView qrcodeinviteTitle = rootView.findViewById(R.id.qrcodeinvite_title);
      if (qrcodeinviteTitle == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Several share the StyleableTextView or
      // StyleableImageButton type, so a swap still compiles but binds the wrong views, for example
      // the copy and title texts.
      return new QrCodeInviteBinding((ConstraintLayout) rootView, qrcodeinviteCopy, qrcodeinviteDownloadIcon, guide25,
          guide75, qrcodeinviteProgressLabelLine1, qrcodeinviteProgressLabelLine2, qrcodeinviteProgressbar, qrcodeinviteQrcode, qrcodeinviteQrcodeShareProgress,
          qrcodeinviteShareIcon, qrcodeinviteShareLink, shareLinkLayout, qrcodeinviteTitle);
    }
    // With qrcodeinvite_title absent, for example, all twelve earlier lookups succeed, id holds
    // qrcodeinvite_title, and the message ends in id/qrcodeinvite_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
