/*
 * Gathers the activity-level injection contracts into one abstract type that is also a Hilt
 * ActivityComponent. It declares no members of its own, so a concrete subclass must supply every
 * method of every listed interface. Among its Hilt entry points are the builders for fragment and
 * view components, which link it to ViewContractsExtended and WidgetContracts. HiltAppBase, one
 * level up, carries the builder for this activity level. The other abstract types in this package
 * follow the same shape for the application, retained, fragment, view-model and view levels.
 */
package com.zenrania.changers.app;

import com.zenrania.changers.base2.ActivityInjector;
import com.zenrania.changers.challenge.activity.ChallengeActivityInjector;
import com.zenrania.changers.presentation.onboarding.EnableSolvaRenActivityInjector;
import com.zenrania.changers.presentation.onboarding.PassphraseActivityInjector;
import com.zenrania.changers.presentation.onboarding.SplashActivityInjector;
import com.zenrania.changers.view.activity.ActivitiesActivityInjector;
import com.zenrania.changers.view.challenge.ChallengeEndedComponent;
import com.zenrania.changers.view.challenge.ChallengeResultsComponent;
import com.zenrania.changers.view.challenge.ChallengeSettingsComponent;
import com.zenrania.changers.view.challenge.leaderboard.LeaderboardActivityInjector;
import com.zenrania.changers.view.community.CommunityActivityInjector;
import com.zenrania.changers.view.community.EditPostInjector;
import com.zenrania.changers.view.community.PostDetailsInjector;
import com.zenrania.changers.view.customactivities.CustomActivityListInjector;
import com.zenrania.changers.view.debug.EventLogInjector;
import com.zenrania.changers.view.home.HomeInjector;
import com.zenrania.changers.view.kudos.OrganisationDetailsInjector;
import com.zenrania.changers.view.login.AccountDeletedPromptInjector;
import com.zenrania.changers.view.login.LoggedOutPromptInjector;
import com.zenrania.changers.view.login.LoginInjector;
import com.zenrania.changers.view.login.ResetPasswordActivityInjector;
import com.zenrania.changers.view.main.MainActivityInjector;
import com.zenrania.changers.view.main.WhatsNewInjector;
import com.zenrania.changers.view.manualentry.AirportSearchInjector;
import com.zenrania.changers.view.marketplace.MarketplaceActivityInjector;
import com.zenrania.changers.view.marketplace.mylots.MyLotsInjector;
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersActivityInjector;
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersFragmentInjector;
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersInjector;
import com.zenrania.changers.view.marketplace.offers.OffersActivityInjector;
import com.zenrania.changers.view.marketplace.offers.OffersFragmentInjector;
import com.zenrania.changers.view.marketplace.offers.OffersInjector;
import com.zenrania.changers.view.onboarding.AllSetUpActivityComponent;
import com.zenrania.changers.view.onboarding.CarpoolingPromptActivityComponent;
import com.zenrania.changers.view.onboarding.JoinB2bChallengeActivityComponent;
import com.zenrania.changers.view.profile.EditEmailActivityInjector;
import com.zenrania.changers.view.profile.ProfileActivityInjector;
import com.zenrania.changers.view.settings.CarpoolingActivityInjector;
import com.zenrania.changers.view.settings.FuelTypeActivityInjector;
import com.zenrania.changers.view.settings.MoreScreenActivityInjector;
import com.zenrania.changers.view.shared.TitleAndWebActivityInjector;
import com.zenrania.changers.view.stepcounter.GoogleFitPromptActivityInjector;
import com.zenrania.changers.view.stepcounter.StepCounterPromptActivityInjector;
import com.zenrania.changers.view.stepsgoal.StepsGoalSettingsActivityInjector;
import com.zenrania.changers.view.tracking.TrackingActivityInjector;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneyDetailsActivityInjector;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneySettingsInjector;
import com.zenrania.changers.view.undefinedjourneys.UndefinedListActivityInjector;
import com.zenrania.changers.view.versionfiveupgrade.ForceUpgradeActivityInjector;

/**
 * The body is empty, so the class only decides which interfaces the concrete activity component
 * must implement. DefaultViewModelFactories.ActivityEntryPoint is Hilt's route to the default
 * view-model factory for activities. Java lets several listed interfaces declare a method with the
 * same name and parameters only if their return types agree, so adding an injector that clashes
 * with one already here stops compilation. HiltApplication shows how these contracts are used: the
 * component object is cast to the interface and inject is called on it, so dropping an interface
 * from this list turns that kind of cast into a ClassCastException at run time.
 */
public abstract class AppViewContracts implements 
                                        EnableSolvaRenActivityInjector,
                                        PassphraseActivityInjector,
                                        SplashActivityInjector,
                                        ActivityInjector, 
                                        ChallengeActivityInjector, 
                                        ActivitiesActivityInjector, 
                                        ChallengeEndedComponent, 
                                        ChallengeResultsComponent, 
                                        ChallengeSettingsComponent, 
                                        LeaderboardActivityInjector, 
                                        CommunityActivityInjector, 
                                        EditPostInjector, 
                                        PostDetailsInjector, 
                                        
                                        CustomActivityListInjector, 
                                        
                                        EventLogInjector, 
                                        
                                        HomeInjector, 
                                        OrganisationDetailsInjector, 
                                        
                                        AccountDeletedPromptInjector, 
                                        LoggedOutPromptInjector, 
                                        LoginInjector,
                                        ResetPasswordActivityInjector, 
                                        
                                        MainActivityInjector, 
                                        WhatsNewInjector, 
                                        
                                        AirportSearchInjector, 
                                        
                                        MarketplaceActivityInjector, 
                                        MyLotsInjector, 
                                        
                                        MyVouchersFragmentInjector, 
                                        MyVouchersActivityInjector, 
                                        MyVouchersInjector, 
                                        
                                        OffersInjector, 
                                        OffersFragmentInjector, 
                                        OffersActivityInjector, 
                                        
                                        AllSetUpActivityComponent, 
                                        CarpoolingPromptActivityComponent, 
                                        
                                        JoinB2bChallengeActivityComponent, 
                                        
                                        EditEmailActivityInjector, 
                                        ProfileActivityInjector, 
                                        
                                        CarpoolingActivityInjector, 
                                        
                                        FuelTypeActivityInjector, 
                                        
                                        MoreScreenActivityInjector, 
                                        TitleAndWebActivityInjector, 
                                        
                                        GoogleFitPromptActivityInjector,
                                        StepCounterPromptActivityInjector,
                                        StepsGoalSettingsActivityInjector, 
                                        TrackingActivityInjector, 
                                        
                                        UndefinedJourneyDetailsActivityInjector,
                                        UndefinedJourneySettingsInjector,
                                        UndefinedListActivityInjector,
                                        
                                        ForceUpgradeActivityInjector,
                                        
                                        dagger.hilt.android.components.ActivityComponent,
                                        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
                                        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
                                        dagger.hilt.android.internal.managers.ViewComponentManager.ViewComponentBuilderEntryPoint,
                                        dagger.hilt.internal.GeneratedComponent {
}
