/*
 * Gathers the fragment-level injection contracts into one abstract Hilt FragmentComponent, the
 * level below AppViewContracts, which carries its builder entry point. It declares no members, so
 * a concrete subclass must implement every method of every listed interface, including those of
 * ActionListener and ValueListener, which sit in the same list. It also exposes Hilt's fragment
 * view-model factory entry point and the builder for view-with-fragment components such as
 * HiltMarkerBase.
 */
package com.zenrania.changers.app;

import com.zenrania.changers.base.ComponentEntryPoint;
import com.zenrania.changers.base.FragmentEntryPoint;
import com.zenrania.changers.challenge.dialog.DialogInjector;
import com.zenrania.changers.injection.home.HomeFragmentInjector;
import com.zenrania.changers.presentation.onboarding.EnableSolvaRenFragmentInjector;
import com.zenrania.changers.view.activity.ActivitiesDialogComponent;
import com.zenrania.changers.view.activity.ActivitiesFragmentInjector;
import com.zenrania.changers.view.challenge.ChallengeDetailComponent;
import com.zenrania.changers.view.challenge.ChallengeEntryComponent;
import com.zenrania.changers.view.challenge.ChallengeFragmentInjector;
import com.zenrania.changers.view.challenge.ChallengeSubComponent;
import com.zenrania.changers.view.challenge.barwidget.BarWidgetInjector;
import com.zenrania.changers.view.challenge.leaderboard.LeaderboardFragmentInjector;
import com.zenrania.changers.view.challenge.leaderboard.ParticipantFragmentInjector;
import com.zenrania.changers.view.challenge.leaderboard.ScoreFragmentInjector;
import com.zenrania.changers.view.community.ChildViewInjector;
import com.zenrania.changers.view.community.CommentItemInjector;
import com.zenrania.changers.view.community.CommunityFragmentInjector;
import com.zenrania.changers.view.community.GroupInjector;
import com.zenrania.changers.view.community.ItemDetailInjector;
import com.zenrania.changers.view.customactivities.CustomActivityDetailInjector;
import com.zenrania.changers.view.customactivities.CustomActivityFragmentInjector;
import com.zenrania.changers.view.kudos.KudosDetailInjector;
import com.zenrania.changers.view.kudos.KudosThemeInjector;
import com.zenrania.changers.view.kudos.KudosFragmentInjector;
import com.zenrania.changers.view.kudos.OrganisationSetupInjector;
import com.zenrania.changers.view.kudos.KudosSelectRecipientsInjector;
import com.zenrania.changers.view.kudos.KudosListInjector;
import com.zenrania.changers.view.kudos.OrganisationDetailsFragmentInjector;
import com.zenrania.changers.view.kudos.KudosWidgetInjector;
import com.zenrania.changers.view.login.ChangeEmailFragmentInjector;
import com.zenrania.changers.view.login.ChangePasswordFragmentInjector;
import com.zenrania.changers.view.login.FlowDialogInjector;
import com.zenrania.changers.view.login.ResetPasswordFragmentInjector;
import com.zenrania.changers.view.manualentry.ManualEntryFragmentInjector;
import com.zenrania.changers.view.manualentry.TrackingDialogInjector;
import com.zenrania.changers.view.manualtracking.dialog.ManualTrackingInjector;
import com.zenrania.changers.view.manualtracking.dialog.TrackingInjector;
import com.zenrania.changers.view.manualtracking.dialog.TrackingSubcomponentInjector;
import com.zenrania.changers.view.marketplace.MarketplaceFragmentInjector;
import com.zenrania.changers.view.morescreen.MoreScreenDetailFragmentComponent;
import com.zenrania.changers.view.morescreen.MoreScreenFragmentComponent;
import com.zenrania.changers.view.morescreen.MoreScreenListFragmentComponent;
import com.zenrania.changers.view.morescreen.MoreScreenSettingsFragmentComponent;
import com.zenrania.changers.view.onboarding.AllSetUpFragmentComponent;
import com.zenrania.changers.view.onboarding.CarpoolingPromptFragmentComponent;
import com.zenrania.changers.view.onboarding.OnboardingSetupComponent;
import com.zenrania.changers.view.profile.ProfileFragmentInjector;
import com.zenrania.changers.view.qrcode.QrCodeDisplayFragmentInjector;
import com.zenrania.changers.view.qrcode.QrCodeHistoryFragmentInjector;
import com.zenrania.changers.view.qrcode.QrCodeScannerFragmentInjector;
import com.zenrania.changers.view.settings.ComponentInjector;
import com.zenrania.changers.view.settings.SettingsFragmentInjector;
import com.zenrania.changers.view.settings.SharedFragmentInjector;
import com.zenrania.changers.view.settings.TrackingSourcesFragmentInjector;
import com.zenrania.changers.view.shared.ActionListener;
import com.zenrania.changers.view.shared.FragmentInjector;
import com.zenrania.changers.view.shared.GlobalFragmentInjector;
import com.zenrania.changers.view.shared.HiltFragmentInjector;
import com.zenrania.changers.view.shared.PedometerInfoFragmentInjector;
import com.zenrania.changers.view.shared.ValueListener;
import com.zenrania.changers.view.stepsgoal.StepsGoalFragmentInjector;
import com.zenrania.changers.view.stepsgoal.StepsGoalSettingsFragmentInjector;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneyAuxFragmentInjector;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneyFragmentInjector;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneyInjectableFragmentInjector;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneyManualFragmentInjector;
import com.zenrania.commonclient.base.TranslatedViewInjector;

/**
 * Several listed interfaces share a simple name. ChallengeFragmentInjector comes from four
 * packages, and FragmentInjector, ProfileFragmentInjector and SettingsFragmentInjector come from
 * two each. A Java file can import only one type per simple name, so the imported one appears bare
 * and the others carry their full package; check which one is meant before editing any of them. As
 * with AppViewContracts, interfaces declaring a method with the same name and parameters must
 * agree on its return type, or this class stops compiling.
 */
public abstract class ViewContractsExtended implements 
                                        ComponentEntryPoint ,
                                        FragmentEntryPoint ,
                                        EnableSolvaRenFragmentInjector ,
                                        com.zenrania.changers.hilt.fragment.FragmentInjector ,
                                        
                                        ActivitiesDialogComponent, 
                                        ActivitiesFragmentInjector, 
                                        ChallengeFragmentInjector, 
                                        ChallengeDetailComponent, 
                                        ChallengeEntryComponent, 
                                        ChallengeSubComponent, 
                                        BarWidgetInjector, 
                                        LeaderboardFragmentInjector, 
                                        
                                        com.zenrania.changers.view.challenge.leaderboard.ChallengeFragmentInjector, 
                                        ParticipantFragmentInjector, 
                                        ScoreFragmentInjector, 
                                        
                                        com.zenrania.changers.view.challenge.widget.ChallengeFragmentInjector, 
                                        CommunityFragmentInjector, 
                                        GroupInjector, 
                                        ItemDetailInjector, 
                                        ChildViewInjector, 
                                        CommentItemInjector, 
                                        CustomActivityFragmentInjector, 
                                        CustomActivityDetailInjector, 
                                        com.zenrania.changers.challenge.fragment.ChallengeFragmentInjector, 
                                        KudosDetailInjector, 
                                        KudosFragmentInjector, 
                                        KudosListInjector, 
                                        KudosSelectRecipientsInjector, 
                                        KudosThemeInjector, 
                                        OrganisationDetailsFragmentInjector, 
                                        OrganisationSetupInjector, 
                                        KudosWidgetInjector, 
                                        
                                        ChangePasswordFragmentInjector, 
                                        ChangeEmailFragmentInjector, 
                                        FlowDialogInjector, 
                                        ResetPasswordFragmentInjector, 
                                        ManualEntryFragmentInjector, 
                                        TrackingDialogInjector, 
                                        ManualTrackingInjector, 
                                        TrackingSubcomponentInjector, 
                                        TrackingInjector, 
                                        MarketplaceFragmentInjector, 
                                        
                                        MoreScreenFragmentComponent, 
                                        MoreScreenListFragmentComponent,
                                        MoreScreenSettingsFragmentComponent,
                                        MoreScreenDetailFragmentComponent,
                                        
                                        OnboardingSetupComponent,
                                        AllSetUpFragmentComponent,
                                        CarpoolingPromptFragmentComponent,
                                        
                                        ProfileFragmentInjector, 
                                        QrCodeScannerFragmentInjector, 
                                        QrCodeDisplayFragmentInjector,
                                        QrCodeHistoryFragmentInjector,
                                        
                                        DialogInjector, 
                                        
                                        SettingsFragmentInjector, 
                                        ComponentInjector, 
                                        SharedFragmentInjector, 
                                        TrackingSourcesFragmentInjector, 
                                        
                                        HiltFragmentInjector, 
                                        ActionListener, 
                                        
                                        ValueListener, 
                                        
                                        FragmentInjector, 
                                        GlobalFragmentInjector, 
                                        PedometerInfoFragmentInjector, 
                                        
                                        StepsGoalFragmentInjector, 
                                        StepsGoalSettingsFragmentInjector, 
                                        
                                        HomeFragmentInjector, 
                                        com.zenrania.changers.injection.home.ProfileFragmentInjector, 
                                        
                                        UndefinedJourneyManualFragmentInjector,
                                        UndefinedJourneyFragmentInjector,
                                        UndefinedJourneyInjectableFragmentInjector,
                                        UndefinedJourneyAuxFragmentInjector,
                                        
                                        com.zenrania.changers.home.wheel.SettingsFragmentInjector,
                                        
                                        TranslatedViewInjector,
                                        dagger.hilt.android.components.FragmentComponent,
                                        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint,
                                        dagger.hilt.android.internal.managers.ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
                                        dagger.hilt.internal.GeneratedComponent {
}
