/*
 * Holds typed references to the views of the fragment_more layout for use with the data-binding
 * library. The constructor receives every view and nested binding already located, and stores each
 * in a public final field. Callers get an instance through inflate, which hands the layout
 * resource to ViewDataBinding.inflateInternal. The concrete FragmentMoreBindingImpl does the view
 * lookup and passes the results up into this constructor. Most entries are plain widgets. Others
 * are bindings that wrap an included layout, such as every ThirdPartItemBinding row and the
 * profile, challenge, car settings and about sections, so their child views are reached one level
 * deeper through that nested binding.
 */
package com.zenrania.changers.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenrania.changers.allianz.R;
import com.zenrania.changers.view.customviews.StyleableCheckBox;
import com.zenrania.changers.view.customviews.StyleableImageButton;
import com.zenrania.changers.view.customviews.StyleableTextView;
import com.zenrania.changers.view.customviews.StyleableView;

/**
 * Being abstract, it is never built directly; inflate returns the concrete subclass that the
 * data-binding library has registered for fragment_more.
 */
public abstract class FragmentMoreBinding extends ViewDataBinding {
    /**
     * Top-level CoordinatorLayout of the layout; the subclass clears its tag once the views have
     * been mapped.
     */
    @NonNull
    public final CoordinatorLayout rootView;
    @NonNull
    public final StyleableCheckBox analyticsCheckBox;
    @NonNull
    public final StyleableImageButton analyticsInfo;
    @NonNull
    public final LinearLayout analyticsLayout;
    @NonNull
    public final StyleableView analyticsDivider;
    @NonNull
    public final ProgressBar analyticsLoading;
    @NonNull
    public final StyleableTextView analyticsTextView;
    /**
     * ThirdPartItemBinding is used for many of the rows below, so they all expose the same set of
     * child views and can be handled by the same code.
     */
    @NonNull
    public final ThirdPartItemBinding autoDefine;
    /**
     * Nested binding for the included car settings section, built from that section's root view
     * with FragmentMoreBinding2.bind.
     */
    @NonNull
    public final FragmentMoreBinding2 carSettings;
    @NonNull
    public final MoreProfileBinding challengeSettingsProfile;
    @NonNull
    public final MoreChallengeSettingsBinding challengeSettingsSection;
    @NonNull
    public final StyleableView autoDefineDivider;
    @NonNull
    public final StyleableView autoDefineDivider2;
    @NonNull
    public final ThirdPartItemBinding fitbit;
    @NonNull
    public final ThirdPartItemBinding garminCycling;
    @NonNull
    public final ThirdPartItemBinding garminWalking;
    @NonNull
    public final ThirdPartItemBinding googleFitCycling;
    @NonNull
    public final StyleableView googleFitCyclingDivider;
    @NonNull
    public final ThirdPartItemBinding googleFitWalking;
    @NonNull
    public final StyleableView googleFitWalkingDivider;
    @NonNull
    public final MoreAboutBinding infoSection;
    @NonNull
    public final ThirdPartItemBinding keepAsUndefined;
    @NonNull
    public final ThirdPartItemBinding manualBiking;
    @NonNull
    public final ThirdPartItemBinding manualWalking;
    @NonNull
    public final ThirdPartItemBinding misfit;
    @NonNull
    public final StyleableTextView notificationsTextView;
    @NonNull
    public final FrameLayout progressView;
    @NonNull
    public final ThirdPartItemBinding runtastic;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final ThirdPartItemBinding stepCounter;
    @NonNull
    public final StyleableView stepCounterDivider;
    @NonNull
    public final StyleableTextView titleAutoDefine;
    @NonNull
    public final StyleableTextView titleBuiltIn;
    @NonNull
    public final StyleableView titleBuiltInDivider;
    @NonNull
    public final StyleableTextView titleDevices;
    @NonNull
    public final StyleableTextView titleGfit;
    @NonNull
    public final StyleableView titleGfitDivider;
    @NonNull
    public final StyleableTextView titleManualDefine;
    @NonNull
    public final StyleableTextView titlePrivacy;
    @NonNull
    public final StyleableView runtasticDivider;
    @NonNull
    public final StyleableTextView trackingSettings;

    /**
     * Arguments are matched to fields purely by position. Many share a type (StyleableView,
     * StyleableTextView, ThirdPartItemBinding), so swapping two of them here or in the subclass's
     * super call still compiles but attaches the wrong view to a field. _localFieldCount tells the
     * base class how many observable fields to track; the subclass passes 0.
     */
    protected FragmentMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CoordinatorLayout rootView0, StyleableCheckBox analyticsCheckBox,
            StyleableImageButton analyticsInfo, LinearLayout analyticsLayout,
            StyleableView analyticsDivider, ProgressBar analyticsLoading,
            StyleableTextView analyticsTextView, ThirdPartItemBinding autoDefine,
            FragmentMoreBinding2 carSettings, MoreProfileBinding challengeSettingsProfile,
            MoreChallengeSettingsBinding challengeSettingsSection,
            StyleableView autoDefineDivider, StyleableView autoDefineDivider2,
            ThirdPartItemBinding fitbit, ThirdPartItemBinding garminCycling,
            ThirdPartItemBinding garminWalking, ThirdPartItemBinding googleFitCycling,
            StyleableView googleFitCyclingDivider, ThirdPartItemBinding googleFitWalking,
            StyleableView googleFitWalkingDivider, MoreAboutBinding infoSection,
            ThirdPartItemBinding keepAsUndefined, ThirdPartItemBinding manualBiking,
            ThirdPartItemBinding manualWalking, ThirdPartItemBinding misfit,
            StyleableTextView notificationsTextView, FrameLayout progressView,
            ThirdPartItemBinding runtastic, NestedScrollView scrollView,
            ThirdPartItemBinding stepCounter, StyleableView stepCounterDivider,
            StyleableTextView titleAutoDefine, StyleableTextView titleBuiltIn,
            StyleableView titleBuiltInDivider, StyleableTextView titleDevices,
            StyleableTextView titleGfit, StyleableView titleGfitDivider,
            StyleableTextView titleManualDefine, StyleableTextView titlePrivacy,
            StyleableView runtasticDivider, StyleableTextView trackingSettings) {
        // The base class records the component and root view before any field here is assigned;
        // each final field is then set exactly once.
        super(_bindingComponent, _root, _localFieldCount);
        this.rootView = rootView0;
        this.analyticsCheckBox = analyticsCheckBox;
        this.analyticsInfo = analyticsInfo;
        this.analyticsLayout = analyticsLayout;
        this.analyticsDivider = analyticsDivider;
        this.analyticsLoading = analyticsLoading;
        this.analyticsTextView = analyticsTextView;
        this.autoDefine = autoDefine;
        this.carSettings = carSettings;
        this.challengeSettingsProfile = challengeSettingsProfile;
        this.challengeSettingsSection = challengeSettingsSection;
        this.autoDefineDivider = autoDefineDivider;
        this.autoDefineDivider2 = autoDefineDivider2;
        this.fitbit = fitbit;
        this.garminCycling = garminCycling;
        this.garminWalking = garminWalking;
        this.googleFitCycling = googleFitCycling;
        this.googleFitCyclingDivider = googleFitCyclingDivider;
        this.googleFitWalking = googleFitWalking;
        this.googleFitWalkingDivider = googleFitWalkingDivider;
        this.infoSection = infoSection;
        this.keepAsUndefined = keepAsUndefined;
        this.manualBiking = manualBiking;
        this.manualWalking = manualWalking;
        this.misfit = misfit;
        this.notificationsTextView = notificationsTextView;
        this.progressView = progressView;
        this.runtastic = runtastic;
        this.scrollView = scrollView;
        this.stepCounter = stepCounter;
        this.stepCounterDivider = stepCounterDivider;
        this.titleAutoDefine = titleAutoDefine;
        this.titleBuiltIn = titleBuiltIn;
        this.titleBuiltInDivider = titleBuiltInDivider;
        this.titleDevices = titleDevices;
        this.titleGfit = titleGfit;
        this.titleGfitDivider = titleGfitDivider;
        this.titleManualDefine = titleManualDefine;
        this.titlePrivacy = titlePrivacy;
        this.runtasticDivider = runtasticDivider;
        this.trackingSettings = trackingSettings;
    }

    /**
     * Uses whatever component was registered through DataBindingUtil.setDefaultComponent, which is
     * null if none was set, and delegates to the four-argument overload.
     */
    @NonNull
    public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static FragmentMoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_more and creates the binding class registered for that
        // layout, so the result is the concrete subclass already bound to the new views. With
        // attachToRoot true, root must be non-null and receives the new view; with false, root
        // only supplies layout parameters.
        return ViewDataBinding.<FragmentMoreBinding>inflateInternal(inflater, R.layout.fragment_more, root, attachToRoot, component);
    }
}
