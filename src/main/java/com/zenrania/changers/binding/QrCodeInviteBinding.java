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

/**
 * Typed references into the qrcode_invite_fragment layout, whose root must be a ConstraintLayout.
 * Every field is required and none is optional, so a layout variant lacking any of these views
 * cannot be bound.
 */
public final class QrCodeInviteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final StyleableTextView copy;

  @NonNull
  public final StyleableImageButton downloadIcon;

  /**
   * A Guideline is a view, so it is found by id like the rest and is required just the same.
   */
  @NonNull
  public final Guideline guide25;

  @NonNull
  public final Guideline guide75;

  @NonNull
  public final StyleableTextView progressLabelLine1;

  @NonNull
  public final StyleableTextView progressLabelLine2;

  @NonNull
  public final StyleableProgressBar progressBar;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final FrameLayout qrCodeShareProgress;

  @NonNull
  public final StyleableImageButton shareIcon;

  @NonNull
  public final StyleableTextView shareLink;

  @NonNull
  public final LinearLayoutCompat shareLinkLayout;

  @NonNull
  public final StyleableTextView title;

  private QrCodeInviteBinding(@NonNull ConstraintLayout root, @NonNull StyleableTextView copy,
      @NonNull StyleableImageButton downloadIcon, @NonNull Guideline guide25,
      @NonNull Guideline guide75, @NonNull StyleableTextView progressLabelLine1,
      @NonNull StyleableTextView progressLabelLine2,
      @NonNull StyleableProgressBar progressBar, @NonNull ImageView qrCode,
      @NonNull FrameLayout qrCodeShareProgress, @NonNull StyleableImageButton shareIcon,
      @NonNull StyleableTextView shareLink, @NonNull LinearLayoutCompat shareLinkLayout,
      @NonNull StyleableTextView title) {
    this.root = root;
    this.copy = copy;
    this.downloadIcon = downloadIcon;
    this.guide25 = guide25;
    this.guide75 = guide75;
    this.progressLabelLine1 = progressLabelLine1;
    this.progressLabelLine2 = progressLabelLine2;
    this.progressBar = progressBar;
    this.qrCode = qrCode;
    this.qrCodeShareProgress = qrCodeShareProgress;
    this.shareIcon = shareIcon;
    this.shareLink = shareLink;
    this.shareLinkLayout = shareLinkLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static QrCodeInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root itself. Passing parent still
    // lets its layout params apply, and the view is attached below only on request.
    View root = inflater.inflate(R.layout.qrcode_invite_fragment, parent, false);
    if (attachToParent) {
      // This throws if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves thirteen required children in field order and stops at the first one findViewById
   * cannot find. That id's resource name goes into the NullPointerException.
   */
  @NonNull
  public static QrCodeInviteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.qrcodeinvite_copy;
      StyleableTextView copy = rootView.findViewById(R.id.qrcodeinvite_copy);
      if (copy == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_downloadIcon;
      StyleableImageButton downloadIcon = rootView.findViewById(R.id.qrcodeinvite_downloadIcon);
      if (downloadIcon == null) {
        break missingId;
      }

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
      StyleableTextView progressLabelLine1 = rootView.findViewById(R.id.qrcodeinvite_progressLabelLine1);
      if (progressLabelLine1 == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_progressLabelLine2;
      StyleableTextView progressLabelLine2 = rootView.findViewById(R.id.qrcodeinvite_progressLabelLine2);
      if (progressLabelLine2 == null) {
        break missingId;
      }

      // The id is lower-case qrcodeinvite_progressbar while the field is progressBar. The qrcode
      // ids likewise differ in case from the qrCode fields, so lookups follow the ids as declared.
      id = R.id.qrcodeinvite_progressbar;
      StyleableProgressBar progressBar = rootView.findViewById(R.id.qrcodeinvite_progressbar);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_qrcode;
      ImageView qrCode = rootView.findViewById(R.id.qrcodeinvite_qrcode);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_qrcode_shareProgress;
      FrameLayout qrCodeShareProgress = rootView.findViewById(R.id.qrcodeinvite_qrcode_shareProgress);
      if (qrCodeShareProgress == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_shareIcon;
      StyleableImageButton shareIcon = rootView.findViewById(R.id.qrcodeinvite_shareIcon);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_shareLink;
      StyleableTextView shareLink = rootView.findViewById(R.id.qrcodeinvite_shareLink);
      if (shareLink == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_shareLinkLayout;
      LinearLayoutCompat shareLinkLayout = rootView.findViewById(R.id.qrcodeinvite_shareLinkLayout);
      if (shareLinkLayout == null) {
        break missingId;
      }

      id = R.id.qrcodeinvite_title;
      StyleableTextView title = rootView.findViewById(R.id.qrcodeinvite_title);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed. A root of the wrong type therefore
      // surfaces as ClassCastException rather than the missing-view message.
      return new QrCodeInviteBinding((ConstraintLayout) rootView, copy, downloadIcon, guide25,
          guide75, progressLabelLine1, progressLabelLine2, progressBar, qrCode, qrCodeShareProgress,
          shareIcon, shareLink, shareLinkLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
