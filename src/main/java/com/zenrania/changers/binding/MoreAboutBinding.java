/*
 * Wraps an already-inflated view tree and resolves fourteen child views by id, keeping each one in
 * a public final field for direct access. The static bind method is the only way to get an
 * instance. It looks the children up one at a time and, at the first id that finds nothing, throws
 * a NullPointerException naming that id's resource. The private constructor sets the fields once
 * and nothing reassigns them, so a binding holds exactly the views found at bind time. No inflate
 * method exists here, so callers inflate the layout themselves and pass its root to bind.
 */
package com.zenrania.changers.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.customviews.StyleableView;

public final class MoreAboutBinding implements ViewBinding {
  /**
   * The root is stored as a plain View with no cast, so any view type can be bound as long as all
   * fourteen children are present beneath it.
   */
  @NonNull
  private final View root;

  @NonNull
  public final StyleableTextView aboutusDescription;

  @NonNull
  public final StyleableView aboutusDescriptionDivider;

  @NonNull
  public final ImageView changersLogo;

  @NonNull
  public final StyleableTextView emailSupport;

  @NonNull
  public final StyleableView emailSupportDivider;

  @NonNull
  public final StyleableTextView faq;

  @NonNull
  public final StyleableView faqsDivider;

  @NonNull
  public final StyleableTextView impressum;

  @NonNull
  public final StyleableView impressumDivider;

  @NonNull
  public final StyleableTextView privacyPolicy;

  @NonNull
  public final StyleableView privacyPolicyDivider;

  @NonNull
  public final StyleableTextView termsAndConditions;

  @NonNull
  public final StyleableView termsAndConditionsDivider;

  @NonNull
  public final StyleableTextView version;

  /**
   * Private, so only bind can build a binding, and bind calls it only after every view has been
   * checked for null.
   */
  private MoreAboutBinding(@NonNull View root, @NonNull StyleableTextView aboutusDescription,
      @NonNull StyleableView aboutusDescriptionDivider, @NonNull ImageView changersLogo,
      @NonNull StyleableTextView emailSupport, @NonNull StyleableView emailSupportDivider,
      @NonNull StyleableTextView faq, @NonNull StyleableView faqsDivider,
      @NonNull StyleableTextView impressum, @NonNull StyleableView impressumDivider,
      @NonNull StyleableTextView privacyPolicy, @NonNull StyleableView privacyPolicyDivider,
      @NonNull StyleableTextView termsAndConditions,
      @NonNull StyleableView termsAndConditionsDivider, @NonNull StyleableTextView version) {
    this.root = root;
    this.aboutusDescription = aboutusDescription;
    this.aboutusDescriptionDivider = aboutusDescriptionDivider;
    this.changersLogo = changersLogo;
    this.emailSupport = emailSupport;
    this.emailSupportDivider = emailSupportDivider;
    this.faq = faq;
    this.faqsDivider = faqsDivider;
    this.impressum = impressum;
    this.impressumDivider = impressumDivider;
    this.privacyPolicy = privacyPolicy;
    this.privacyPolicyDivider = privacyPolicyDivider;
    this.termsAndConditions = termsAndConditions;
    this.termsAndConditionsDivider = termsAndConditionsDivider;
    this.version = version;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static MoreAboutBinding bind(@NonNull View rootView) {
    // id is updated before each lookup. When a lookup fails it still holds the id of the missing
    // view, so the code after the block can name it.
    int id;
    // The labeled block is a jump target: break missingId skips the remaining lookups and the
    // return and lands on the error path below. Reaching the return means all fourteen views were
    // found.
    missingId: {
      id = R.id.fragmentMore_aboutus_description;
      // findViewById searches rootView and its descendants. The result is assigned to
      // StyleableTextView, so a view with this id but of another class causes a ClassCastException
      // here rather than the missing-view error.
      StyleableTextView aboutusDescription = rootView.findViewById(R.id.fragmentMore_aboutus_description);
      if (aboutusDescription == null) {
        break missingId;
      }

      id = R.id.fragmentMore_aboutus_description_devider;
      StyleableView aboutusDescriptionDivider = rootView.findViewById(R.id.fragmentMore_aboutus_description_devider);
      if (aboutusDescriptionDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_changersLogo;
      ImageView changersLogo = rootView.findViewById(R.id.fragmentMore_changersLogo);
      if (changersLogo == null) {
        break missingId;
      }

      id = R.id.fragmentMore_emailSupport;
      StyleableTextView emailSupport = rootView.findViewById(R.id.fragmentMore_emailSupport);
      if (emailSupport == null) {
        break missingId;
      }

      id = R.id.fragmentMore_emailSupportDivider;
      StyleableView emailSupportDivider = rootView.findViewById(R.id.fragmentMore_emailSupportDivider);
      if (emailSupportDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_faq;
      StyleableTextView faq = rootView.findViewById(R.id.fragmentMore_faq);
      if (faq == null) {
        break missingId;
      }

      id = R.id.fragmentMore_faqs_devider;
      StyleableView faqsDivider = rootView.findViewById(R.id.fragmentMore_faqs_devider);
      if (faqsDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_impressum;
      StyleableTextView impressum = rootView.findViewById(R.id.fragmentMore_impressum);
      if (impressum == null) {
        break missingId;
      }

      id = R.id.fragmentMore_impressumDivider;
      StyleableView impressumDivider = rootView.findViewById(R.id.fragmentMore_impressumDivider);
      if (impressumDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_privacyPolicy;
      StyleableTextView privacyPolicy = rootView.findViewById(R.id.fragmentMore_privacyPolicy);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.fragmentMore_privacyPolicy_devider;
      StyleableView privacyPolicyDivider = rootView.findViewById(R.id.fragmentMore_privacyPolicy_devider);
      if (privacyPolicyDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_termsAndConditions;
      StyleableTextView termsAndConditions = rootView.findViewById(R.id.fragmentMore_termsAndConditions);
      if (termsAndConditions == null) {
        break missingId;
      }

      id = R.id.fragmentMore_termsAndConditionsDivider;
      StyleableView termsAndConditionsDivider = rootView.findViewById(R.id.fragmentMore_termsAndConditionsDivider);
      if (termsAndConditionsDivider == null) {
        break missingId;
      }

      id = R.id.fragmentMore_version;
      StyleableTextView version = rootView.findViewById(R.id.fragmentMore_version);
      if (version == null) {
        break missingId;
      }

      // Views are passed in the constructor's parameter order. Several share a type
      // (StyleableTextView, StyleableView), so swapping two of them would still compile but bind
      // the wrong widgets.
      return new MoreAboutBinding(rootView, aboutusDescription, aboutusDescriptionDivider,
          changersLogo, emailSupport, emailSupportDivider, faq, faqsDivider, impressum,
          impressumDivider, privacyPolicy, privacyPolicyDivider, termsAndConditions,
          termsAndConditionsDivider, version);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so a missing faq view yields a message ending in
    // id/fragmentMore_faq. Lookups after the failing one are never made, so only the first missing
    // view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
