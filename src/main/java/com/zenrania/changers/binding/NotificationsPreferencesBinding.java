/*
 * Collects the views of the notifications preferences layout into typed, final references, so
 * callers can reach each view without their own lookups. Callers either use inflate, which
 * inflates the layout and passes its root to bind, or call bind on a root they already inflated.
 * bind looks up each child by id in a fixed order and stops at the first one it cannot find,
 * throwing with that id's resource name. Only when every lookup succeeds does it call the private
 * constructor, which just stores the references. The resulting object holds no other state, and
 * its root is the ConstraintLayout returned by getRoot.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableCheckBox;
import com.zenrania.changers.view.customviews.StyleableTextView;

/**
 * Implements ViewBinding, so code that only knows the interface can still reach the root through
 * getRoot. The constructor is private and bind is its only caller, so an instance exists only
 * after every lookup in bind has found its view. That is why each field can carry a non-null
 * annotation with no further checks by callers.
 */
public final class NotificationsPreferencesBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. It is the same object as mainLayout, because
   * bind passes the one cast rootView for both constructor arguments. Keeping it private leaves
   * the ViewBinding accessor as the only route to it.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Each notification category appears as the same group of views: a RelativeLayout container, a
   * detail text and a title text, plus a checkbox declared among the checkbox fields below. The
   * admin group starts here, and the other thirteen groups have the same shape. Adding a category
   * therefore means a field, a constructor parameter, an assignment and a lookup in bind, each
   * kept in matching position.
   */
  @NonNull
  public final RelativeLayout adminReportLayout;

  @NonNull
  public final StyleableTextView adminReportDetail;

  @NonNull
  public final StyleableTextView adminReportTitle;

  @NonNull
  public final RelativeLayout challengeReportLayout;

  @NonNull
  public final StyleableTextView challengeReportDetail;

  @NonNull
  public final StyleableTextView challengeReportTitle;

  /**
   * Fourteen checkboxes, one per category group, declared together rather than next to their
   * containers. Their order here, in the constructor parameters and in the call in bind must stay
   * the same. All share one type, so a swap would still compile and leave a field holding another
   * category's checkbox.
   */
  @NonNull
  public final StyleableCheckBox adminCheckBox;

  @NonNull
  public final StyleableCheckBox challengeCheckBox;

  @NonNull
  public final StyleableCheckBox communityCheckBox;

  @NonNull
  public final StyleableCheckBox dailyCheckBox;

  @NonNull
  public final StyleableCheckBox donationCheckBox;

  @NonNull
  public final StyleableCheckBox marketplaceCheckBox;

  @NonNull
  public final StyleableCheckBox monthlyCheckBox;

  @NonNull
  public final StyleableCheckBox personalDailyCheckBox;

  @NonNull
  public final StyleableCheckBox personalMonthlyCheckBox;

  @NonNull
  public final StyleableCheckBox personalWeeklyCheckBox;

  @NonNull
  public final StyleableCheckBox recognitionCheckBox;

  @NonNull
  public final StyleableCheckBox referralCheckBox;

  @NonNull
  public final StyleableCheckBox treeCheckBox;

  @NonNull
  public final StyleableCheckBox weeklyCheckBox;

  @NonNull
  public final RelativeLayout communityReportLayout;

  @NonNull
  public final StyleableTextView communityReportDetail;

  @NonNull
  public final StyleableTextView communityReportTitle;

  @NonNull
  public final RelativeLayout dailyReportLayout;

  @NonNull
  public final StyleableTextView dailyReportDetail;

  @NonNull
  public final StyleableTextView dailyReportTitle;

  @NonNull
  public final RelativeLayout donationReportLayout;

  @NonNull
  public final StyleableTextView donationReportDetail;

  @NonNull
  public final StyleableTextView donationReportTitle;

  /**
   * Holds the same ConstraintLayout as rootLayout but is public. bind gets it by casting the root
   * view rather than by an id lookup, so it can never be the view named in the missing-id error.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * The five image fields are found by id like the other children. This class never sets their
   * content; it only holds the references.
   */
  @NonNull
  public final ImageView activityImage;

  @NonNull
  public final ImageView awardImage;

  @NonNull
  public final ImageView beeImage;

  @NonNull
  public final ImageView birdImage;

  @NonNull
  public final ImageView championImage;

  @NonNull
  public final RelativeLayout marketplaceReportLayout;

  @NonNull
  public final StyleableTextView marketplaceReportDetail;

  @NonNull
  public final StyleableTextView marketplaceReportTitle;

  @NonNull
  public final RelativeLayout monthlyReportLayout;

  @NonNull
  public final StyleableTextView monthlyReportDetail;

  @NonNull
  public final StyleableTextView monthlyReportTitle;

  /**
   * Two LinearLayout containers and an info text that sit outside the per-category groups. They
   * are looked up and null-checked the same way as the rest.
   */
  @NonNull
  public final LinearLayout notificationPreferences;

  @NonNull
  public final LinearLayout notificationPreferencesIllustration;

  @NonNull
  public final StyleableTextView notificationSettingsInfo;

  @NonNull
  public final RelativeLayout personalDailyReportLayout;

  @NonNull
  public final StyleableTextView personalDailyReportDetail;

  @NonNull
  public final StyleableTextView personalDailyReportTitle;

  @NonNull
  public final RelativeLayout personalMonthlyReportLayout;

  @NonNull
  public final StyleableTextView personalMonthlyReportDetail;

  @NonNull
  public final StyleableTextView personalMonthlyReportTitle;

  @NonNull
  public final RelativeLayout personalWeeklyReportLayout;

  @NonNull
  public final StyleableTextView personalWeeklyReportDetail;

  @NonNull
  public final StyleableTextView personalWeeklyReportTitle;

  @NonNull
  public final RelativeLayout recognitionReportLayout;

  @NonNull
  public final StyleableTextView recognitionReportDetail;

  @NonNull
  public final StyleableTextView recognitionReportTitle;

  @NonNull
  public final RelativeLayout referralReportLayout;

  @NonNull
  public final StyleableTextView referralReportDetail;

  @NonNull
  public final StyleableTextView referralReportTitle;

  /**
   * The only field whose id comes from the preference library's R class instead of the app's own
   * R. The ScrollView in the layout must carry that library id for bind to find it.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final RelativeLayout treeReportLayout;

  @NonNull
  public final StyleableTextView treeReportDetail;

  @NonNull
  public final StyleableTextView treeReportTitle;

  @NonNull
  public final RelativeLayout weeklyReportLayout;

  @NonNull
  public final StyleableTextView weeklyReportDetail;

  @NonNull
  public final StyleableTextView weeklyReportTitle;

  /**
   * Stores views that have already been found and performs no checks of its own; the non-null
   * guarantee rests entirely on bind rejecting any null lookup before this call. Parameters are
   * matched by position and mirror the field order. A change in any one of the three places
   * (fields, parameters, the call in bind) must be repeated in the other two.
   */
  private NotificationsPreferencesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout adminReportLayout, @NonNull StyleableTextView adminReportDetail,
      @NonNull StyleableTextView adminReportTitle, @NonNull RelativeLayout challengeReportLayout,
      @NonNull StyleableTextView challengeReportDetail,
      @NonNull StyleableTextView challengeReportTitle, @NonNull StyleableCheckBox adminCheckBox,
      @NonNull StyleableCheckBox challengeCheckBox, @NonNull StyleableCheckBox communityCheckBox,
      @NonNull StyleableCheckBox dailyCheckBox, @NonNull StyleableCheckBox donationCheckBox,
      @NonNull StyleableCheckBox marketplaceCheckBox, @NonNull StyleableCheckBox monthlyCheckBox,
      @NonNull StyleableCheckBox personalDailyCheckBox,
      @NonNull StyleableCheckBox personalMonthlyCheckBox,
      @NonNull StyleableCheckBox personalWeeklyCheckBox,
      @NonNull StyleableCheckBox recognitionCheckBox, @NonNull StyleableCheckBox referralCheckBox,
      @NonNull StyleableCheckBox treeCheckBox, @NonNull StyleableCheckBox weeklyCheckBox,
      @NonNull RelativeLayout communityReportLayout,
      @NonNull StyleableTextView communityReportDetail,
      @NonNull StyleableTextView communityReportTitle, @NonNull RelativeLayout dailyReportLayout,
      @NonNull StyleableTextView dailyReportDetail, @NonNull StyleableTextView dailyReportTitle,
      @NonNull RelativeLayout donationReportLayout, @NonNull StyleableTextView donationReportDetail,
      @NonNull StyleableTextView donationReportTitle, @NonNull ConstraintLayout mainLayout,
      @NonNull ImageView activityImage, @NonNull ImageView awardImage,
      @NonNull ImageView beeImage, @NonNull ImageView birdImage,
      @NonNull ImageView championImage, @NonNull RelativeLayout marketplaceReportLayout,
      @NonNull StyleableTextView marketplaceReportDetail,
      @NonNull StyleableTextView marketplaceReportTitle,
      @NonNull RelativeLayout monthlyReportLayout, @NonNull StyleableTextView monthlyReportDetail,
      @NonNull StyleableTextView monthlyReportTitle, @NonNull LinearLayout notificationPreferences,
      @NonNull LinearLayout notificationPreferencesIllustration,
      @NonNull StyleableTextView notificationSettingsInfo,
      @NonNull RelativeLayout personalDailyReportLayout,
      @NonNull StyleableTextView personalDailyReportDetail,
      @NonNull StyleableTextView personalDailyReportTitle,
      @NonNull RelativeLayout personalMonthlyReportLayout,
      @NonNull StyleableTextView personalMonthlyReportDetail,
      @NonNull StyleableTextView personalMonthlyReportTitle,
      @NonNull RelativeLayout personalWeeklyReportLayout,
      @NonNull StyleableTextView personalWeeklyReportDetail,
      @NonNull StyleableTextView personalWeeklyReportTitle,
      @NonNull RelativeLayout recognitionReportLayout,
      @NonNull StyleableTextView recognitionReportDetail,
      @NonNull StyleableTextView recognitionReportTitle,
      @NonNull RelativeLayout referralReportLayout,
      @NonNull StyleableTextView referralReportDetail,
      @NonNull StyleableTextView referralReportTitle, @NonNull ScrollView scrollView,
      @NonNull RelativeLayout treeReportLayout, @NonNull StyleableTextView treeReportDetail,
      @NonNull StyleableTextView treeReportTitle, @NonNull RelativeLayout weeklyReportLayout,
      @NonNull StyleableTextView weeklyReportDetail,
      @NonNull StyleableTextView weeklyReportTitle) {
    // The parameter is named rootView while the field is rootLayout; both refer to the root that
    // bind passed in.
    this.rootLayout = rootView;
    this.adminReportLayout = adminReportLayout;
    this.adminReportDetail = adminReportDetail;
    this.adminReportTitle = adminReportTitle;
    this.challengeReportLayout = challengeReportLayout;
    this.challengeReportDetail = challengeReportDetail;
    this.challengeReportTitle = challengeReportTitle;
    this.adminCheckBox = adminCheckBox;
    this.challengeCheckBox = challengeCheckBox;
    this.communityCheckBox = communityCheckBox;
    this.dailyCheckBox = dailyCheckBox;
    this.donationCheckBox = donationCheckBox;
    this.marketplaceCheckBox = marketplaceCheckBox;
    this.monthlyCheckBox = monthlyCheckBox;
    this.personalDailyCheckBox = personalDailyCheckBox;
    this.personalMonthlyCheckBox = personalMonthlyCheckBox;
    this.personalWeeklyCheckBox = personalWeeklyCheckBox;
    this.recognitionCheckBox = recognitionCheckBox;
    this.referralCheckBox = referralCheckBox;
    this.treeCheckBox = treeCheckBox;
    this.weeklyCheckBox = weeklyCheckBox;
    this.communityReportLayout = communityReportLayout;
    this.communityReportDetail = communityReportDetail;
    this.communityReportTitle = communityReportTitle;
    this.dailyReportLayout = dailyReportLayout;
    this.dailyReportDetail = dailyReportDetail;
    this.dailyReportTitle = dailyReportTitle;
    this.donationReportLayout = donationReportLayout;
    this.donationReportDetail = donationReportDetail;
    this.donationReportTitle = donationReportTitle;
    this.mainLayout = mainLayout;
    this.activityImage = activityImage;
    this.awardImage = awardImage;
    this.beeImage = beeImage;
    this.birdImage = birdImage;
    this.championImage = championImage;
    this.marketplaceReportLayout = marketplaceReportLayout;
    this.marketplaceReportDetail = marketplaceReportDetail;
    this.marketplaceReportTitle = marketplaceReportTitle;
    this.monthlyReportLayout = monthlyReportLayout;
    this.monthlyReportDetail = monthlyReportDetail;
    this.monthlyReportTitle = monthlyReportTitle;
    this.notificationPreferences = notificationPreferences;
    this.notificationPreferencesIllustration = notificationPreferencesIllustration;
    this.notificationSettingsInfo = notificationSettingsInfo;
    this.personalDailyReportLayout = personalDailyReportLayout;
    this.personalDailyReportDetail = personalDailyReportDetail;
    this.personalDailyReportTitle = personalDailyReportTitle;
    this.personalMonthlyReportLayout = personalMonthlyReportLayout;
    this.personalMonthlyReportDetail = personalMonthlyReportDetail;
    this.personalMonthlyReportTitle = personalMonthlyReportTitle;
    this.personalWeeklyReportLayout = personalWeeklyReportLayout;
    this.personalWeeklyReportDetail = personalWeeklyReportDetail;
    this.personalWeeklyReportTitle = personalWeeklyReportTitle;
    this.recognitionReportLayout = recognitionReportLayout;
    this.recognitionReportDetail = recognitionReportDetail;
    this.recognitionReportTitle = recognitionReportTitle;
    this.referralReportLayout = referralReportLayout;
    this.referralReportDetail = referralReportDetail;
    this.referralReportTitle = referralReportTitle;
    this.scrollView = scrollView;
    this.treeReportLayout = treeReportLayout;
    this.treeReportDetail = treeReportDetail;
    this.treeReportTitle = treeReportTitle;
    this.weeklyReportLayout = weeklyReportLayout;
    this.weeklyReportDetail = weeklyReportDetail;
    this.weeklyReportTitle = weeklyReportTitle;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout, so callers that need
   * ConstraintLayout methods can skip a cast. The value is fixed at construction and never
   * changes.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Builds a fresh view tree for the notifications preferences layout and returns its binding.
   * When attachToParent is true, parent must be non-null, because this method calls parent.addView
   * itself. When it is false, parent may be null and is used only during inflation.
   */
  @NonNull
  public static NotificationsPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot set to false lets the inflater build the root's layout
    // params from parent without adding the root to it. The return value is then the inflated root
    // rather than the parent, which matters because bind must receive the layout's own root.
    View root = inflater.inflate(R.layout.fragment_notifications_preferences, parent, false);
    // Attaching is a separate step after inflation, so the flag changes only where the new view
    // lives, not which view gets bound.
    if (attachToParent) {
      parent.addView(root);
    }
    // Hands the new root to bind. A layout missing any required id therefore fails here with
    // bind's exception, not later when a field is first used.
    return bind(root);
  }

  /**
   * Resolves every required child of an already-inflated root by id and returns a binding only if
   * all are present. Lookups run in a fixed order and stop at the first null, so the exception
   * names only that first missing view even if several are absent. The root itself must be a
   * ConstraintLayout, because it is cast without a check. A root of another type fails with
   * ClassCastException instead of the missing-id message.
   */
  @NonNull
  public static NotificationsPreferencesBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. Each step writes it before calling findViewById, so
    // after a break it still names the view that came back null. For example, if checkbox_daily is
    // absent, the first nine lookups succeed, id is set to R.id.checkbox_daily and the tenth
    // lookup returns null. The break leaves that value for the error message.
    int id;
    // A labeled block replaces a chain of nested ifs. Every null check breaks out to the single
    // error path after the block, and the block's only normal exit is the return at its end. The
    // exception code can therefore be reached only through a break.
    missingId: {
      // findViewById searches rootView and all of its descendants and returns the first match it
      // meets. A view with this id anywhere in the tree therefore satisfies the check, however
      // deeply it is nested.
      id = R.id.admin_report_layout;
      RelativeLayout adminReportLayout = rootView.findViewById(id);
      if (adminReportLayout == null) {
        break missingId;
      }

      // Within each group the container is looked up before its detail and title. Changing that
      // order changes only which id gets reported when more than one is missing.
      id = R.id.adminReport_notification_detail;
      // findViewById's generic result is cast to the variable's type at this assignment. A view
      // that has this id but is not a StyleableTextView fails here with ClassCastException, not
      // with the missing-id message.
      StyleableTextView adminReportDetail = rootView.findViewById(id);
      if (adminReportDetail == null) {
        break missingId;
      }

      id = R.id.adminReport_notification_title;
      StyleableTextView adminReportTitle = rootView.findViewById(id);
      if (adminReportTitle == null) {
        break missingId;
      }

      id = R.id.challenge_report_layout;
      RelativeLayout challengeReportLayout = rootView.findViewById(id);
      if (challengeReportLayout == null) {
        break missingId;
      }

      id = R.id.challengeReport_notification_detail;
      StyleableTextView challengeReportDetail = rootView.findViewById(id);
      if (challengeReportDetail == null) {
        break missingId;
      }

      id = R.id.challengeReport_notification_title;
      StyleableTextView challengeReportTitle = rootView.findViewById(id);
      if (challengeReportTitle == null) {
        break missingId;
      }

      // The checkboxes are looked up in one run after the admin and challenge groups, following
      // their declaration order rather than sitting beside their containers. So if both
      // checkbox_tree and the community container are missing, the error names checkbox_tree.
      id = R.id.checkbox_admin;
      StyleableCheckBox adminCheckBox = rootView.findViewById(id);
      if (adminCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_challenge;
      StyleableCheckBox challengeCheckBox = rootView.findViewById(id);
      if (challengeCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_community;
      StyleableCheckBox communityCheckBox = rootView.findViewById(id);
      if (communityCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_daily;
      StyleableCheckBox dailyCheckBox = rootView.findViewById(id);
      if (dailyCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_donation;
      StyleableCheckBox donationCheckBox = rootView.findViewById(id);
      if (donationCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_marketplace;
      StyleableCheckBox marketplaceCheckBox = rootView.findViewById(id);
      if (marketplaceCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_monthly;
      StyleableCheckBox monthlyCheckBox = rootView.findViewById(id);
      if (monthlyCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_personal_daily;
      StyleableCheckBox personalDailyCheckBox = rootView.findViewById(id);
      if (personalDailyCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_personal_monthly;
      StyleableCheckBox personalMonthlyCheckBox = rootView.findViewById(id);
      if (personalMonthlyCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_personal_weekly;
      StyleableCheckBox personalWeeklyCheckBox = rootView.findViewById(id);
      if (personalWeeklyCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_recognition;
      StyleableCheckBox recognitionCheckBox = rootView.findViewById(id);
      if (recognitionCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_referral;
      StyleableCheckBox referralCheckBox = rootView.findViewById(id);
      if (referralCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_tree;
      StyleableCheckBox treeCheckBox = rootView.findViewById(id);
      if (treeCheckBox == null) {
        break missingId;
      }

      id = R.id.checkbox_weekly;
      StyleableCheckBox weeklyCheckBox = rootView.findViewById(id);
      if (weeklyCheckBox == null) {
        break missingId;
      }

      id = R.id.community_report_layout;
      RelativeLayout communityReportLayout = rootView.findViewById(id);
      if (communityReportLayout == null) {
        break missingId;
      }

      id = R.id.communityReport_notification_detail;
      StyleableTextView communityReportDetail = rootView.findViewById(id);
      if (communityReportDetail == null) {
        break missingId;
      }

      id = R.id.communityReport_notification_title;
      StyleableTextView communityReportTitle = rootView.findViewById(id);
      if (communityReportTitle == null) {
        break missingId;
      }

      id = R.id.daily_report_layout;
      RelativeLayout dailyReportLayout = rootView.findViewById(id);
      if (dailyReportLayout == null) {
        break missingId;
      }

      id = R.id.dailyReport_notification_detail;
      StyleableTextView dailyReportDetail = rootView.findViewById(id);
      if (dailyReportDetail == null) {
        break missingId;
      }

      id = R.id.dailyReport_notification_title;
      StyleableTextView dailyReportTitle = rootView.findViewById(id);
      if (dailyReportTitle == null) {
        break missingId;
      }

      id = R.id.donation_report_layout;
      RelativeLayout donationReportLayout = rootView.findViewById(id);
      if (donationReportLayout == null) {
        break missingId;
      }

      id = R.id.donationReport_notification_detail;
      StyleableTextView donationReportDetail = rootView.findViewById(id);
      if (donationReportDetail == null) {
        break missingId;
      }

      id = R.id.donationReport_notification_title;
      StyleableTextView donationReportTitle = rootView.findViewById(id);
      if (donationReportTitle == null) {
        break missingId;
      }

      // No id lookup and no null check here: the root itself serves as mainLayout. A root of the
      // wrong type fails at this unchecked cast, but only after the 29 lookups above it have all
      // succeeded. Any missing id among those is reported first.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      // The image lookups come after the mainLayout cast. A layout that lacks imageViewActivity
      // and also has a root of the wrong type therefore reports ClassCastException, not this id.
      id = R.id.imageViewActivity;
      ImageView activityImage = rootView.findViewById(id);
      if (activityImage == null) {
        break missingId;
      }

      id = R.id.imageViewAward;
      ImageView awardImage = rootView.findViewById(id);
      if (awardImage == null) {
        break missingId;
      }

      id = R.id.imageViewBee;
      ImageView beeImage = rootView.findViewById(id);
      if (beeImage == null) {
        break missingId;
      }

      id = R.id.imageViewBird;
      ImageView birdImage = rootView.findViewById(id);
      if (birdImage == null) {
        break missingId;
      }

      id = R.id.imageViewChampion;
      ImageView championImage = rootView.findViewById(id);
      if (championImage == null) {
        break missingId;
      }

      id = R.id.marketplace_report_layout;
      RelativeLayout marketplaceReportLayout = rootView.findViewById(id);
      if (marketplaceReportLayout == null) {
        break missingId;
      }

      id = R.id.marketplaceReport_notification_detail;
      StyleableTextView marketplaceReportDetail = rootView.findViewById(id);
      if (marketplaceReportDetail == null) {
        break missingId;
      }

      id = R.id.marketplaceReport_notification_title;
      StyleableTextView marketplaceReportTitle = rootView.findViewById(id);
      if (marketplaceReportTitle == null) {
        break missingId;
      }

      id = R.id.monthly_report_layout;
      RelativeLayout monthlyReportLayout = rootView.findViewById(id);
      if (monthlyReportLayout == null) {
        break missingId;
      }

      id = R.id.monthlyReport_notification_detail;
      StyleableTextView monthlyReportDetail = rootView.findViewById(id);
      if (monthlyReportDetail == null) {
        break missingId;
      }

      id = R.id.monthlyReport_notification_title;
      StyleableTextView monthlyReportTitle = rootView.findViewById(id);
      if (monthlyReportTitle == null) {
        break missingId;
      }

      id = R.id.notification_preferences;
      LinearLayout notificationPreferences = rootView.findViewById(id);
      if (notificationPreferences == null) {
        break missingId;
      }

      id = R.id.notification_preferences_illustration;
      LinearLayout notificationPreferencesIllustration = rootView.findViewById(id);
      if (notificationPreferencesIllustration == null) {
        break missingId;
      }

      id = R.id.notification_settings_info;
      StyleableTextView notificationSettingsInfo = rootView.findViewById(id);
      if (notificationSettingsInfo == null) {
        break missingId;
      }

      id = R.id.personalDaily_report_layout;
      RelativeLayout personalDailyReportLayout = rootView.findViewById(id);
      if (personalDailyReportLayout == null) {
        break missingId;
      }

      id = R.id.personalDailyReport_notification_detail;
      StyleableTextView personalDailyReportDetail = rootView.findViewById(id);
      if (personalDailyReportDetail == null) {
        break missingId;
      }

      id = R.id.personalDailyReport_notification_title;
      StyleableTextView personalDailyReportTitle = rootView.findViewById(id);
      if (personalDailyReportTitle == null) {
        break missingId;
      }

      id = R.id.personalMonthly_report_layout;
      RelativeLayout personalMonthlyReportLayout = rootView.findViewById(id);
      if (personalMonthlyReportLayout == null) {
        break missingId;
      }

      id = R.id.personalMonthlyReport_notification_detail;
      StyleableTextView personalMonthlyReportDetail = rootView.findViewById(id);
      if (personalMonthlyReportDetail == null) {
        break missingId;
      }

      id = R.id.personalMonthlyReport_notification_title;
      StyleableTextView personalMonthlyReportTitle = rootView.findViewById(id);
      if (personalMonthlyReportTitle == null) {
        break missingId;
      }

      id = R.id.personalWeekly_report_layout;
      RelativeLayout personalWeeklyReportLayout = rootView.findViewById(id);
      if (personalWeeklyReportLayout == null) {
        break missingId;
      }

      id = R.id.personalWeeklyReport_notification_detail;
      StyleableTextView personalWeeklyReportDetail = rootView.findViewById(id);
      if (personalWeeklyReportDetail == null) {
        break missingId;
      }

      id = R.id.personalWeeklyReport_notification_title;
      StyleableTextView personalWeeklyReportTitle = rootView.findViewById(id);
      if (personalWeeklyReportTitle == null) {
        break missingId;
      }

      id = R.id.recognition_report_layout;
      RelativeLayout recognitionReportLayout = rootView.findViewById(id);
      if (recognitionReportLayout == null) {
        break missingId;
      }

      id = R.id.recognitionReport_notification_detail;
      StyleableTextView recognitionReportDetail = rootView.findViewById(id);
      if (recognitionReportDetail == null) {
        break missingId;
      }

      id = R.id.recognitionReport_notification_title;
      StyleableTextView recognitionReportTitle = rootView.findViewById(id);
      if (recognitionReportTitle == null) {
        break missingId;
      }

      id = R.id.referral_report_layout;
      RelativeLayout referralReportLayout = rootView.findViewById(id);
      if (referralReportLayout == null) {
        break missingId;
      }

      id = R.id.referralReport_notification_detail;
      StyleableTextView referralReportDetail = rootView.findViewById(id);
      if (referralReportDetail == null) {
        break missingId;
      }

      id = R.id.referralReport_notification_title;
      StyleableTextView referralReportTitle = rootView.findViewById(id);
      if (referralReportTitle == null) {
        break missingId;
      }

      // The id is taken from androidx.preference.R rather than the app's R, so the layout's
      // ScrollView must use that library id to pass this check.
      id = androidx.preference.R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tree_report_layout;
      RelativeLayout treeReportLayout = rootView.findViewById(id);
      if (treeReportLayout == null) {
        break missingId;
      }

      id = R.id.treeReport_notification_detail;
      StyleableTextView treeReportDetail = rootView.findViewById(id);
      if (treeReportDetail == null) {
        break missingId;
      }

      id = R.id.treeReport_notification_title;
      StyleableTextView treeReportTitle = rootView.findViewById(id);
      if (treeReportTitle == null) {
        break missingId;
      }

      id = R.id.weekly_report_layout;
      RelativeLayout weeklyReportLayout = rootView.findViewById(id);
      if (weeklyReportLayout == null) {
        break missingId;
      }

      id = R.id.weeklyReport_notification_detail;
      StyleableTextView weeklyReportDetail = rootView.findViewById(id);
      if (weeklyReportDetail == null) {
        break missingId;
      }

      // The last of 65 id lookups. Reaching the return below means every one of them found a view.
      id = R.id.weeklyReport_notification_title;
      StyleableTextView weeklyReportTitle = rootView.findViewById(id);
      if (weeklyReportTitle == null) {
        break missingId;
      }

      // Passes the root cast a second time as the rootView argument, alongside mainLayout from the
      // earlier cast, so both fields hold one object. The call takes 67 positional arguments, and
      // most share a type with their neighbours. The compiler cannot catch a reordering, so this
      // list must track the parameter order exactly.
      return new NotificationsPreferencesBinding((ConstraintLayout) rootView, adminReportLayout,
          adminReportDetail, adminReportTitle, challengeReportLayout, challengeReportDetail,
          challengeReportTitle, adminCheckBox, challengeCheckBox, communityCheckBox, dailyCheckBox,
          donationCheckBox, marketplaceCheckBox, monthlyCheckBox, personalDailyCheckBox,
          personalMonthlyCheckBox, personalWeeklyCheckBox, recognitionCheckBox, referralCheckBox,
          treeCheckBox, weeklyCheckBox, communityReportLayout, communityReportDetail,
          communityReportTitle, dailyReportLayout, dailyReportDetail, dailyReportTitle,
          donationReportLayout, donationReportDetail, donationReportTitle, mainLayout,
          activityImage, awardImage, beeImage, birdImage, championImage, marketplaceReportLayout,
          marketplaceReportDetail, marketplaceReportTitle, monthlyReportLayout,
          monthlyReportDetail, monthlyReportTitle, notificationPreferences,
          notificationPreferencesIllustration, notificationSettingsInfo,
          personalDailyReportLayout, personalDailyReportDetail, personalDailyReportTitle,
          personalMonthlyReportLayout, personalMonthlyReportDetail, personalMonthlyReportTitle,
          personalWeeklyReportLayout, personalWeeklyReportDetail, personalWeeklyReportTitle,
          recognitionReportLayout, recognitionReportDetail, recognitionReportTitle,
          referralReportLayout, referralReportDetail, referralReportTitle, scrollView,
          treeReportLayout, treeReportDetail, treeReportTitle, weeklyReportLayout,
          weeklyReportDetail, weeklyReportTitle);
    }
    // Reached only through a break, with id holding the first missing view's id. getResourceName
    // returns the fully qualified name in package:type/entry form, so the message can be read
    // without looking up the number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers of bind and inflate never receive a partly
    // filled binding. In the checkbox_daily example, the message is the fixed prefix followed by
    // the resource name for checkbox_daily.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
