/*
 * Creates or wraps the view tree of the qrcode_fragment layout and exposes seven of its parts
 * through public final fields. inflate builds the tree from the layout resource, attaches it to
 * parent if asked, and hands it to bind. bind looks up each id in order, wraps the progress view
 * in its own FrameLayoutBinding, and throws a NullPointerException naming the first id it cannot
 * find. The root must be a ScrollView, and this is checked by a cast only after all lookups
 * succeed.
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
import com.zenrania.changers.view.customviews.StyleableCoordinatorLayout;
import com.zenrania.changers.view.customviews.StyleableImageButton;

public final class QrCodeFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final StyleableCoordinatorLayout content;

  @NonNull
  public final StyleableImageButton close;

  @NonNull
  public final FrameLayout qrcodeFragmentContainer;

  @NonNull
  public final StyleableCheckButton qrcodeFragmentInviteSwitch;

  /**
   * Holds a nested binding for the progress view rather than the view itself.
   */
  @NonNull
  public final FrameLayoutBinding qrcodeFragmentProgress;

  @NonNull
  public final StyleableCheckButton qrcodeFragmentScanSwitch;

  @NonNull
  public final StyleableCheckButtonGroup qrcodeFragmentSwitches;

  private QrCodeFragmentBinding(@NonNull ScrollView root,
      @NonNull StyleableCoordinatorLayout content, @NonNull StyleableImageButton close,
      @NonNull FrameLayout qrcodeFragmentContainer, @NonNull StyleableCheckButton qrcodeFragmentInviteSwitch,
      @NonNull FrameLayoutBinding qrcodeFragmentProgress, @NonNull StyleableCheckButton qrcodeFragmentScanSwitch,
      @NonNull StyleableCheckButtonGroup qrcodeFragmentSwitches) {
    this.root = root;
    this.content = content;
    this.close = close;
    this.qrcodeFragmentContainer = qrcodeFragmentContainer;
    this.qrcodeFragmentInviteSwitch = qrcodeFragmentInviteSwitch;
    this.qrcodeFragmentProgress = qrcodeFragmentProgress;
    this.qrcodeFragmentScanSwitch = qrcodeFragmentScanSwitch;
    this.qrcodeFragmentSwitches = qrcodeFragmentSwitches;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static QrCodeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed to inflate with attachToRoot false, so layout params can be generated from
    // parent without adding the view yet. The add happens below only when requested.
    View root = inflater.inflate(R.layout.qrcode_fragment, parent, false);
    // parent is marked Nullable, but when attachToParent is true it must be non-null, or addView
    // cannot be called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrCodeFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Looks up the platform id android.R.id.content inside this tree. The view found must be a
      // StyleableCoordinatorLayout, or the assignment throws a ClassCastException.
      id = android.R.id.content;
      StyleableCoordinatorLayout content = rootView.findViewById(android.R.id.content);
      if (content == null) {
        break missingId;
      }

      id = R.id.qrcodeFragment_close;
      StyleableImageButton close = rootView.findViewById(R.id.qrcodeFragment_close);
      if (close == null) {
        break missingId;
      }

      id = R.id.qrcodeFragment_container;
      FrameLayout qrcodeFragmentContainer = rootView.findViewById(R.id.qrcodeFragment_container);
      if (qrcodeFragmentContainer == null) {
        break missingId;
      }

      id = R.id.qrcodeFragment_inviteSwitch;
      StyleableCheckButton qrcodeFragmentInviteSwitch = rootView.findViewById(R.id.qrcodeFragment_inviteSwitch);
      if (qrcodeFragmentInviteSwitch == null) {
        break missingId;
      }

      id = R.id.qrcodeFragment_progress;
      // Kept as a plain View because nothing here needs a narrower type; it only goes to
      // FrameLayoutBinding.bind below.
      View qrcodeFragmentProgress = rootView.findViewById(R.id.qrcodeFragment_progress);
      if (qrcodeFragmentProgress == null) {
        break missingId;
      }
      // The found view is wrapped in its own FrameLayoutBinding. The qrcodeFragmentProgress field keeps that
      // binding, not the raw view.
      FrameLayoutBinding binding_progress = FrameLayoutBinding.bind(qrcodeFragmentProgress);

      id = R.id.qrcodeFragment_scanSwitch;
      StyleableCheckButton qrcodeFragmentScanSwitch = rootView.findViewById(R.id.qrcodeFragment_scanSwitch);
      if (qrcodeFragmentScanSwitch == null) {
        break missingId;
      }

      id = R.id.qrcodeFragment_switches;
      StyleableCheckButtonGroup qrcodeFragmentSwitches = rootView.findViewById(R.id.qrcodeFragment_switches);
      if (qrcodeFragmentSwitches == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all seven lookups pass, so a missing child is reported
      // before a wrong root type.
      return new QrCodeFragmentBinding((ScrollView) rootView, content, close, qrcodeFragmentContainer,
          qrcodeFragmentInviteSwitch, binding_progress, qrcodeFragmentScanSwitch, qrcodeFragmentSwitches);
    }
    // id still holds the lookup that broke out. A missing close button, for example, gives a
    // message ending in id/qrcodeFragment_close, and the later ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
