/*
 * Wires a fixed set of shared objects into the app's activities, fragments, views and view models
 * through a root component and four nested scopes. DaggerAppComponent is built by its builder from
 * an ApplicationContextModule. It creates six singletons lazily behind double-checked locking, and
 * every inner scope reaches them through the enclosing instance rather than holding copies. The
 * retained scope hands out activity builders, and each activity component hands out fragment and
 * view builders. Each builder must receive its Activity, Fragment, View or SavedStateHandle before
 * build() is called. View models come from a ViewModelC whose SwitchingProvider builds a fresh
 * instance by index from the shared singletons and its handle.
 */
package com.zenrania.changers.app;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.zenrania.changers.base.TransitionFragment;
import com.zenrania.changers.base.ExpandableFragment;
import com.zenrania.changers.base2.ActivityMembersInjector;
import com.zenrania.changers.base2.TrackingBaseActivity;
import com.zenrania.changers.hilt.fragment.MessageDialogFragment;
import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore;
import com.zenrania.changers.data.local.prefs.UserPreferences;
import com.zenrania.changers.data.repository.habit.HabitRepositories;
import com.zenrania.changers.data.repository.profile.ProfileRepository;
import com.zenrania.changers.data.viewmodel.ProfileViewModel;
import com.zenrania.changers.data.viewmodel.ProfileViewModelKey;
import com.zenrania.changers.data.viewmodel.habittracker.HabitsViewModel;
import com.zenrania.changers.data.viewmodel.habittracker.HabitsViewModelKey;
import com.zenrania.changers.challenge.activity.BaseToolbarActivity;
import com.zenrania.changers.challenge.fragment.InviteFriendsFragment;
import com.zenrania.changers.view.kudos.OrganisationDetailsFragment;
import com.zenrania.changers.view.kudos.OrganisationSetupFragment;
import com.zenrania.changers.challenge.dialog.RateUsDialogFragment;
import com.zenrania.changers.challenge.dialog.DialogMembersInjector;
import com.zenrania.changers.home.wheel.HomeWheelFragment;
import com.zenrania.changers.analytics.AnalyticsModule;
import com.zenrania.changers.analytics.CommonClientProvider;
import com.zenrania.changers.di.ChangerModule;
import com.zenrania.changers.di.DataRepositoryProvider;
import com.zenrania.changers.di2.CommonClientModule;
import com.zenrania.changers.di2.CommonSettingsProvider;
import com.zenrania.changers.presentation.onboarding.EnableSolvaRenActivity;
import com.zenrania.changers.presentation.onboarding.EnableSolvaRenActivityFragment;
import com.zenrania.changers.presentation.onboarding.OnboardingPresenterFactory;
import com.zenrania.changers.presentation.onboarding.PassphraseActivity;
import com.zenrania.changers.presentation.onboarding.SplashActivityAuto;
import com.zenrania.changers.presentation.onboarding.SplashActivityAutoMembersInjector;
import com.zenrania.changers.view.activity.ActivitiesActivity;
import com.zenrania.changers.view.activity.ActivitiesFilterDialog;
import com.zenrania.changers.view.activity.ActivitiesDialogMembersInjector;
import com.zenrania.changers.view.activity.ActivitiesFragment;
import com.zenrania.changers.view.allianzworldrun.AllianzWorldRunPromptViewModel;
import com.zenrania.changers.view.allianzworldrun.AllianzWorldRunPromptViewModelKey;
import com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel;
import com.zenrania.changers.view.allianzworldrun.AwrBannerViewModelKey;
import com.zenrania.changers.view.challenge.BaseChallengeFragment;
import com.zenrania.changers.view.challenge.ChallengeEndedActivity;
import com.zenrania.changers.view.challenge.ChallengeResultsActivity;
import com.zenrania.changers.view.challenge.ChallengeSettingsActivity;
import com.zenrania.changers.view.challenge.ChallengeSettingsNoTeamsFragment;
import com.zenrania.changers.view.challenge.barwidget.CurrentChallengeFragment;
import com.zenrania.changers.view.challenge.JoinChallengeFragment;
import com.zenrania.changers.view.challenge.TeamSettingsFragment;
import com.zenrania.changers.view.challenge.ChallengeMembersInjector;
import com.zenrania.changers.view.challenge.barwidget.ChallengeSeparatorView;
import com.zenrania.changers.view.challenge.barwidget.BarWidgetMembersInjector;
import com.zenrania.changers.view.challenge.leaderboard.LeaderboardActivity;
import com.zenrania.changers.view.challenge.leaderboard.LeaderboardFragment;
import com.zenrania.changers.view.challenge.leaderboard.OrganisationLeaderboardFragment;
import com.zenrania.changers.view.challenge.leaderboard.TeamLeaderboardFragment;
import com.zenrania.changers.view.challenge.leaderboard.TeamTypeLeaderboardFragment;
import com.zenrania.changers.view.challenge.widget.RankingsOverview;
import com.zenrania.changers.view.community.CommunityBaseFragment;
import com.zenrania.changers.view.community.CommunityActivity;
import com.zenrania.changers.view.community.CommunityFragment;
import com.zenrania.changers.view.community.CommunityNotificationsFragment;
import com.zenrania.changers.view.community.EditPostActivity;
import com.zenrania.changers.view.community.NewPostFragment;
import com.zenrania.changers.view.community.PostDetailsActivity;
import com.zenrania.changers.view.community.PostDetailsFragment;
import com.zenrania.changers.view.customactivities.CustomActivityInfoFragment;
import com.zenrania.changers.view.customactivities.CustomActivityListActivity;
import com.zenrania.changers.view.customactivities.CustomActivityListFragment;
import com.zenrania.changers.view.debug.EventLogActivity;
import com.zenrania.changers.view.home.HomeActivity;
import com.zenrania.changers.view.home.HomeViewModel;
import com.zenrania.changers.view.home.HomeViewModelKeyProvider;
import com.zenrania.changers.injection.home.CashDonationFragment;
import com.zenrania.changers.view.kudos.EditEmailFragment;
import com.zenrania.changers.view.kudos.KudosEmailFragment;
import com.zenrania.changers.view.kudos.CompanyEmailPendingFragment;
import com.zenrania.changers.view.kudos.KudosSelectRecipientsFragment;
import com.zenrania.changers.view.kudos.KudosThemeFragment;
import com.zenrania.changers.view.kudos.OrganisationDetailsActivity;
import com.zenrania.changers.view.kudos.SendKudosFragment;
import com.zenrania.changers.injection.home.TreePlantingFragment;
import com.zenrania.changers.view.login.AccountDeletedPromptActivity;
import com.zenrania.changers.view.login.AuthFragments;
import com.zenrania.changers.view.login.BaseLoginFragment;
import com.zenrania.changers.view.login.FlowActivityMembersInjector;
import com.zenrania.changers.view.login.LoggedOutPromptActivity;
import com.zenrania.changers.view.login.LoginActivity;
import com.zenrania.changers.view.login.LoginFragment;
import com.zenrania.changers.view.login.RegisterFragment;
import com.zenrania.changers.view.login.ResetPasswordActivity;
import com.zenrania.changers.view.main.TopLevelActivity;
import com.zenrania.changers.view.main.WhatsNewGarminCyclingPrompt;
import com.zenrania.changers.view.manualentry.AirportSearchActivity;
import com.zenrania.changers.view.manualentry.ManualEntrySavedDialog;
import com.zenrania.changers.view.manualentry.ManualEntryFragment;
import com.zenrania.changers.view.manualtracking.dialog.ManualTrackingDialog;
import com.zenrania.changers.view.manualtracking.dialog.TrackingFragmentMembersInjector;
import com.zenrania.changers.view.shared.ProgressDialogFragment;
import com.zenrania.changers.view.manualtracking.dialog.HoustonPromptFragment;
import com.zenrania.changers.view.marketplace.MarketplaceActivity;
import com.zenrania.changers.view.marketplace.MarketplaceFragment;
import com.zenrania.changers.view.marketplace.mylots.PurchasedLotteryActivity;
import com.zenrania.changers.view.marketplace.myvouchers.LotteryNotWonActivity;
import com.zenrania.changers.view.marketplace.myvouchers.LotteryWonActivity;
import com.zenrania.changers.view.marketplace.myvouchers.MyLotsView;
import com.zenrania.changers.view.marketplace.myvouchers.MyVouchersView;
import com.zenrania.changers.view.marketplace.myvouchers.PurchasedVoucherActivity;
import com.zenrania.changers.view.marketplace.offers.LotteryDetailsActivity;
import com.zenrania.changers.view.marketplace.offers.LotteryPurchaseConfirmationActivity;
import com.zenrania.changers.view.marketplace.offers.VoucherDetailsActivity;
import com.zenrania.changers.view.morescreen.HomeInfoFragment;
import com.zenrania.changers.view.morescreen.LicensesFragment;
import com.zenrania.changers.view.settings.MoreScreenFragment;
import com.zenrania.changers.view.morescreen.UnitSettingsFragment;
import com.zenrania.changers.view.onboarding.AllSetUpActivity;
import com.zenrania.changers.view.onboarding.AllSetUpFragment;
import com.zenrania.changers.view.onboarding.CarpoolingPromptActivity;
import com.zenrania.changers.view.onboarding.CarpoolingPromptFragment;
import com.zenrania.changers.view.onboarding.JoinB2bChallengeActivity;
import com.zenrania.changers.view.onboarding.JoinChallengeBaseFragment;
import com.zenrania.changers.view.profile.EditEmailActivity;
import com.zenrania.changers.view.profile.ProfileActivity;
import com.zenrania.changers.view.profile.ProfileFragment;
import com.zenrania.changers.view.qrcode.QrCodeFragment;
import com.zenrania.changers.view.qrcode.QrCodeInviteFragment;
import com.zenrania.changers.view.qrcode.QrCodeScannerFragment;
import com.zenrania.changers.view.settings.CarpoolingActivity;
import com.zenrania.changers.view.settings.CarpoolingFragment;
import com.zenrania.changers.view.settings.FuelTypeActivity;
import com.zenrania.changers.view.settings.CarSettingsFragment;
import com.zenrania.changers.view.settings.MoreScreenActivity;
import com.zenrania.changers.view.morescreen.NotificationSettingsFragment;
import com.zenrania.changers.view.settings.TrackingSourcesFragment;
import com.zenrania.changers.view.settings.TrackingSourcesViewModel;
import com.zenrania.changers.view.settings.TrackingSourcesViewModelKeyProvider;
import com.zenrania.changers.view.shared.ActivityRepositoryFactory;
import com.zenrania.changers.view.shared.AutoRefreshFragment;
import com.zenrania.changers.view.shared.DataSourceProvider;
import com.zenrania.changers.view.shared.DurationPickerDialogFragment;
import com.zenrania.changers.view.shared.DurationPickerViewModel;
import com.zenrania.changers.view.shared.DurationPickerViewModelKeyProvider;
import com.zenrania.changers.view.shared.LocationPermissionInfoFragment;
import com.zenrania.changers.view.shared.PedometerInfoFragment;
import com.zenrania.changers.view.manualtracking.dialog.PromptDialog;
import com.zenrania.changers.view.shared.TitleAndWebActivity;
import com.zenrania.changers.view.shared.WebContentFragment;
import com.zenrania.changers.view.shared.UserRepositoryFactory;
import com.zenrania.changers.view.stepcounter.GoogleFitPromptActivity;
import com.zenrania.changers.view.stepcounter.StepCounterPromptActivity;
import com.zenrania.changers.view.stepsgoal.StepsGoalFragment;
import com.zenrania.changers.view.stepsgoal.StepsGoalSettingsActivity;
import com.zenrania.changers.view.stepsgoal.StepsGoalSettingsFragment;
import com.zenrania.changers.view.tracking.TrackingActivity;
import com.zenrania.changers.view.undefinedjourneys.DefineJourneysDialog;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneyDetailsActivity;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneyFragment;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneySettings;
import com.zenrania.changers.view.undefinedjourneys.UndefinedJourneySettingsFragment;
import com.zenrania.changers.view.undefinedjourneys.UndefinedListActivity;
import com.zenrania.changers.view.undefinedjourneys.UndefinedTutorialFragment;
import com.zenrania.changers.view.versionfiveupgrade.ForceUpgradeActivity;
import com.zenrania.commonclient.analytics.BaseAnalytics;
import com.zenrania.commonclient.network.Translator;
import com.zenrania.commonclient.base.TranslatedView;
import com.zenrania.commonclient.base.TranslatedViewMembersInjector;
import com.zenrania.commonclient.view.shared.RefreshableView;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Root component and sole owner of the six lazily built singletons and the four modules they are
 * built from. Every nested scope is an inner class, so a call such as networkClient() inside a
 * fragment injector resolves through implicit outer references back to this object. All
 * activities, fragments, views and view models created under one DaggerAppComponent therefore see
 * the same instances, while a second DaggerAppComponent would build its own set.
 */
public final class DaggerAppComponent extends SingletonAppBase {
  /**
   * Passed to CommonClientProvider together with the application Context when the BaseAnalytics is
   * first built; like the other three modules it is final and assigned once in the constructor.
   */
  private final AnalyticsModule cacheModule;

  /**
   * Read only by DataRepositoryProvider, on the first databaseStore() call that reaches the build
   * step.
   */
  private final ChangerModule networkModule;

  /**
   * Read only by CommonSettingsProvider, on the first networkClient() call that reaches the build
   * step.
   */
  private final CommonClientModule storageModule;

  /**
   * Supplies the Context for the three context-based singletons and the Application for each view
   * model factory; it is the one module the builder insists on.
   */
  private final ApplicationContextModule contextModule;

  /**
   * Holds a MemoizedSentinel until apiClient() first runs, then the BaseAnalytics for the life of this
   * component. It is volatile so a thread that sees the instance also sees it fully constructed.
   * The other five fields below follow the same rule.
   */
  private volatile Object apiClient = new MemoizedSentinel();

  /**
   * Holds a CustomActivitySpecStore once built; only view model index 3 asks for it, so a run that
   * never creates that view model never builds the store.
   */
  private volatile Object preferenceStore = new MemoizedSentinel();

  /**
   * Holds a UserPreferences once built; it goes to every activity through injectDataRepository and
   * to the fragments that use ChallengeMembersInjector through injectRepository.
   */
  private volatile Object databaseStore = new MemoizedSentinel();

  /**
   * Holds a Translator once built; unlike the other five it is requested from every scope:
   * activities, fragments, the one injected view type and five view model indices.
   */
  private volatile Object networkClient = new MemoizedSentinel();

  /**
   * Holds a ProfileRepository once built, requested only when view model index 5 is created.
   */
  private volatile Object userRepository = new MemoizedSentinel();

  /**
   * Holds a HabitRepositories once built, requested only when view model index 3 is created.
   */
  private volatile Object trackingRepository = new MemoizedSentinel();

  /**
   * Private, so the builder is the only way to create a component, which ensures the context
   * module passed its requirement check first. The body only stores references; no provider runs
   * here, so construction cannot fail inside a provider and all six singletons wait for their
   * first request.
   */
  private DaggerAppComponent(ApplicationContextModule contextModuleParam,
      AnalyticsModule cacheModuleParam, ChangerModule networkModuleParam,
      CommonClientModule storageModuleParam) {
    this.cacheModule = cacheModuleParam;
    this.contextModule = contextModuleParam;
    this.networkModule = networkModuleParam;
    this.storageModule = storageModuleParam;
  }

  /**
   * Each call gives a fresh builder; components from separate builders share nothing and each
   * builds its own singletons on demand.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Sets nothing on App, so this call builds none of the six singletons and cannot fail inside a
   * provider.
   */
  @Override
  public void inject(App app) {
  }

  /**
   * Returns the single BaseAnalytics for this component, built on first use from cacheModule and the
   * application context. If the provider throws, the field keeps its sentinel and the next call
   * tries again.
   */
  private BaseAnalytics apiClient() {
    // One volatile read into a local: after the first successful build, callers return from here
    // without ever taking the lock.
    Object local = apiClient;
    if (local instanceof MemoizedSentinel) {
      // The lock is the sentinel object itself, so each of the six fields has its own monitor and
      // building one singleton never blocks a first call to another.
      synchronized (local) {
        // Second read under the lock. Trace with two threads: both pass the outer check; thread A
        // locks, builds and stores the client; thread B then locks, re-reads, finds the
        // BaseAnalytics instead of the sentinel and skips building, so only one instance exists.
        local = apiClient;
        if (local instanceof MemoizedSentinel) {
          local = CommonClientProvider.provideCommonClient(cacheModule, ApplicationContextModule_ProvideContextFactory.provideContext(contextModule));
          // reentrantCheck keeps local when the field still holds the sentinel or already holds
          // this same object. If building the client recursively called apiClient() and stored a
          // different instance, it throws IllegalStateException rather than leaving two BaseAnalytics
          // objects alive.
          apiClient = DoubleCheck.reentrantCheck(this.apiClient, local);
        }
      }
    }
    // The cast on the fast path relies on the field holding only the sentinel or the value the
    // build step wrote.
    return (BaseAnalytics) local;
  }

  /**
   * Double-checked like apiClient(), but DataSourceProvider.provide() takes neither a module nor
   * the context, so the store does not depend on contextModule at all.
   */
  private CustomActivitySpecStore preferenceStore() {
    Object local = preferenceStore;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = preferenceStore;
        if (local instanceof MemoizedSentinel) {
          local = DataSourceProvider.provide();
          // Only the sentinel means unbuilt. If provide() returned null, the field would hold null
          // and both instanceof checks would fail on every later call, so null would be returned
          // without calling the provider again. The same holds for the other five getters.
          preferenceStore = DoubleCheck.reentrantCheck(this.preferenceStore, local);
        }
      }
    }
    return (CustomActivitySpecStore) local;
  }

  /**
   * Same lazy pattern as apiClient(). Built from networkModule and the application context, it
   * reaches every activity and every fragment that uses ChallengeMembersInjector.
   */
  private UserPreferences databaseStore() {
    Object local = databaseStore;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = databaseStore;
        if (local instanceof MemoizedSentinel) {
          // The provider runs while the lock is held, so another first caller of databaseStore()
          // waits here until it returns or throws, whereas callers of the other getters are not
          // held up.
          local = DataRepositoryProvider.provideDataRepository(networkModule, ApplicationContextModule_ProvideContextFactory.provideContext(contextModule));
          databaseStore = DoubleCheck.reentrantCheck(this.databaseStore, local);
        }
      }
    }
    return (UserPreferences) local;
  }

  /**
   * Same lazy pattern as apiClient(). This Translator is the most widely used singleton here: five
   * of the seven view models, every activity, every fragment and dialog injector, and ChallengeSeparatorView.
   */
  private Translator networkClient() {
    Object local = networkClient;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = networkClient;
        if (local instanceof MemoizedSentinel) {
          // A throw from provideCommonSettings unwinds through the synchronized block before the
          // field is written, so the sentinel stays and the next call, from any scope, tries the
          // build again.
          local = CommonSettingsProvider.provideCommonSettings(storageModule, ApplicationContextModule_ProvideContextFactory.provideContext(contextModule));
          networkClient = DoubleCheck.reentrantCheck(this.networkClient, local);
        }
      }
    }
    return (Translator) local;
  }

  /**
   * Double-checked ProfileRepository from UserRepositoryFactory.create(), which takes no
   * arguments; because only view model index 5 calls this, the repository is built the first time
   * that view model is requested.
   */
  private ProfileRepository userRepository() {
    Object local = userRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = userRepository;
        if (local instanceof MemoizedSentinel) {
          local = UserRepositoryFactory.create();
          userRepository = DoubleCheck.reentrantCheck(this.userRepository, local);
        }
      }
    }
    return (ProfileRepository) local;
  }

  /**
   * Double-checked HabitRepositories from ActivityRepositoryFactory.create(). For view model index
   * 3, Java evaluates constructor arguments left to right, so this getter runs before
   * preferenceStore(); if it throws, that request does not build the store.
   */
  private HabitRepositories trackingRepository() {
    Object local = trackingRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = trackingRepository;
        if (local instanceof MemoizedSentinel) {
          local = ActivityRepositoryFactory.create();
          trackingRepository = DoubleCheck.reentrantCheck(this.trackingRepository, local);
        }
      }
    }
    return (HabitRepositories) local;
  }

  /**
   * A new builder per call, and each of its build() calls yields a separate ActivityRetainedCImpl
   * with its own lifecycle object, while the root singletons stay shared.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedBuilder();
  }

  /**
   * Collects the modules for one root component. Only the context module has a setter; the other
   * three fields are filled in by build().
   */
  public static final class AppComponentBuilder {
    private AnalyticsModule cacheModule;

    private ChangerModule networkModule;

    private CommonClientModule storageModule;

    private ApplicationContextModule contextModule;

    private AppComponentBuilder() {
    }

    /**
     * Null is rejected here with a NullPointerException, before build(); calling this twice keeps
     * the second module.
     */
    public AppComponentBuilder applicationContextModule(ApplicationContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    /**
     * The requirement check runs first, so a builder without a context module throws
     * IllegalStateException before any default module is allocated. The defaults are written into
     * the builder's own fields, so a second build() on the same builder reuses those three module
     * objects but returns a new component with new singletons.
     */
    public SingletonAppBase build() {
      Preconditions.checkBuilderRequirement(contextModule, ApplicationContextModule.class);
      // With no setter for this module or the next two, the first build() always finds them null
      // and creates default instances.
      if (cacheModule == null) {
        this.cacheModule = new AnalyticsModule();
      }
      if (networkModule == null) {
        this.networkModule = new ChangerModule();
      }
      if (storageModule == null) {
        this.storageModule = new CommonClientModule();
      }
      return new DaggerAppComponent(contextModule, cacheModule, networkModule, storageModule);
    }
  }

  /**
   * Holds no state; each build() returns a new retained component.
   */
  private final class ActivityRetainedBuilder implements ActivityRetainedComponentBuilder {
    @Override
    public HiltAppBase build() {
      return new ActivityRetainedCImpl();
    }
  }

  /**
   * Retained scope: owns one lifecycle object and creates activity components. It holds nothing
   * else of its own; everything its activities need comes from the root through the outer
   * reference.
   */
  private final class ActivityRetainedCImpl extends HiltAppBase {
    /**
     * Sentinel until the first getActivityRetainedLifecycle() call, then the lifecycle object for
     * as long as this retained component lives.
     */
    private volatile Object activityRetainedComponentManager = new MemoizedSentinel();

    /**
     * Same double-checked locking as the root getters, but per retained component: each
     * ActivityRetainedCImpl builds its own lifecycle object, whereas the six root singletons are
     * shared among all of them.
     */
    private Object localComponentManager() {
      Object local = activityRetainedComponentManager;
      if (local instanceof MemoizedSentinel) {
        synchronized (local) {
          local = activityRetainedComponentManager;
          if (local instanceof MemoizedSentinel) {
            local = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            activityRetainedComponentManager = DoubleCheck.reentrantCheck(this.activityRetainedComponentManager, local);
          }
        }
      }
      return local;
    }

    /**
     * Returns a new builder every time; the caller must pass the Activity before build().
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder();
    }

    /**
     * Repeated calls return the same object, cast from the memoized Object field.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) localComponentManager();
    }

    /**
     * View model scope bound to one SavedStateHandle. getHiltViewModelMap exposes seven providers
     * keyed by class name. Each provider is created lazily and, through SwitchingProvider, builds
     * its view model from this handle and the root singletons.
     */
    private final class ViewModelC extends HiltComponentBase {
      /**
       * Read by indices 0, 1, 2 and 6; indices 3, 4 and 5 build their view models without it.
       */
      private final SavedStateHandle savedStateHandle;

      /**
       * Null until its getter first runs; all seven provider fields use this lock-free lazy scheme
       * instead of the sentinel scheme used for singletons.
       */
      private volatile Provider<AllianzWorldRunPromptViewModel> allianzWorldRunPromptViewModelProvider;

      private volatile Provider<AwrBannerViewModel> awrBannerViewModelProvider;

      private volatile Provider<DurationPickerViewModel> durationPickerViewModelProvider;

      private volatile Provider<HabitsViewModel> habitsViewModelProvider;

      private volatile Provider<HomeViewModel> homeViewModelProvider;

      private volatile Provider<ProfileViewModel> profileViewModelProvider;

      private volatile Provider<TrackingSourcesViewModel> trackingSourcesViewModelProvider;

      /**
       * Stores the handle as given; ViewModelCBuilder has already rejected both a null handle and
       * a missing one.
       */
      private ViewModelC(SavedStateHandle savedStateHandleParam) {
        this.savedStateHandle = savedStateHandleParam;
      }

      /**
       * Builds a new map on each call but reuses the memoized providers, so two calls map each
       * name to the same provider object. The raw (Provider) casts are needed because Java
       * generics are invariant: Provider<HomeViewModel> is not a Provider<ViewModel>. Iteration
       * order follows insertion order.
       */
      @Override
      public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
        // Seven is only a sizing hint; a further put still works. ImmutableMap.Builder.build()
        // throws IllegalArgumentException on a repeated key, so two entries with the same class
        // name would fail here at runtime rather than at compile time.
        return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(7)
            .put("com.zenrania.changers.view.allianzworldrun.AllianzWorldRunPromptViewModel", (Provider) getAllianzWorldRunPromptViewModelProvider())
            .put("com.zenrania.changers.view.allianzworldrun.AwrBannerViewModel", (Provider) getAwrBannerViewModelProvider())
            .put("com.zenrania.changers.view.shared.DurationPickerViewModel", (Provider) getDurationPickerViewModelProvider())
            .put("com.zenrania.changers.data.viewmodel.habittracker.HabitsViewModel", (Provider) getHabitsViewModelProvider())
            .put("com.zenrania.changers.view.home.HomeViewModel", (Provider) getHomeViewModelProvider())
            .put("com.zenrania.changers.data.viewmodel.ProfileViewModel", (Provider) getProfileViewModelProvider())
            .put("com.zenrania.changers.view.settings.TrackingSourcesViewModel", (Provider) getTrackingSourcesViewModelProvider())
            .build();
      }

      /**
       * Lock-free lazy init: two threads may both see null and each store a SwitchingProvider(0).
       * The last write wins, and since a provider holds only its index, either one builds the same
       * kind of view model.
       */
      private Provider<AllianzWorldRunPromptViewModel> getAllianzWorldRunPromptViewModelProvider() {
        Provider<AllianzWorldRunPromptViewModel> local = allianzWorldRunPromptViewModelProvider;
        if (local == null) {
          local = new SwitchingProvider<>(0);
          allianzWorldRunPromptViewModelProvider = local;
        }
        return local;
      }

      /**
       * The index passed here is the only link to case 1 in SwitchingProvider.get(); the getter,
       * the field type and the case must stay in step.
       */
      private Provider<AwrBannerViewModel> getAwrBannerViewModelProvider() {
        Provider<AwrBannerViewModel> local = awrBannerViewModelProvider;
        if (local == null) {
          local = new SwitchingProvider<>(1);
          awrBannerViewModelProvider = local;
        }
        return local;
      }

      /**
       * Because the casts in get() are unchecked, pairing index 2 with the wrong getter would
       * still compile and fail only later, as a ClassCastException where the view model is used as
       * its expected type.
       */
      private Provider<DurationPickerViewModel> getDurationPickerViewModelProvider() {
        Provider<DurationPickerViewModel> local = durationPickerViewModelProvider;
        if (local == null) {
          local = new SwitchingProvider<>(2);
          durationPickerViewModelProvider = local;
        }
        return local;
      }

      /**
       * Index 3 is the only view model that reads two root singletons, the HabitRepositories and
       * the CustomActivitySpecStore.
       */
      private Provider<HabitsViewModel> getHabitsViewModelProvider() {
        Provider<HabitsViewModel> local = habitsViewModelProvider;
        if (local == null) {
          local = new SwitchingProvider<>(3);
          habitsViewModelProvider = local;
        }
        return local;
      }

      /**
       * Index 4 needs only the Translator; it gets no SavedStateHandle even though this component
       * holds one.
       */
      private Provider<HomeViewModel> getHomeViewModelProvider() {
        Provider<HomeViewModel> local = homeViewModelProvider;
        if (local == null) {
          local = new SwitchingProvider<>(4);
          homeViewModelProvider = local;
        }
        return local;
      }

      /**
       * Index 5 needs only the ProfileRepository, so creating it never builds the Translator.
       */
      private Provider<ProfileViewModel> getProfileViewModelProvider() {
        Provider<ProfileViewModel> local = profileViewModelProvider;
        if (local == null) {
          local = new SwitchingProvider<>(5);
          profileViewModelProvider = local;
        }
        return local;
      }

      /**
       * Highest index in use. A new view model needs a field, a getter with the next index, a
       * matching case, a map entry and a key in getViewModelKeys. A getter using index 7 without a
       * case 7 would make get() throw AssertionError(7).
       */
      private Provider<TrackingSourcesViewModel> getTrackingSourcesViewModelProvider() {
        Provider<TrackingSourcesViewModel> local = trackingSourcesViewModelProvider;
        if (local == null) {
          local = new SwitchingProvider<>(6);
          trackingSourcesViewModelProvider = local;
        }
        return local;
      }

      // Creates a new view model instance for the index it was constructed with.
      private final class SwitchingProvider<T> implements Provider<T> {
        private final int id;

        SwitchingProvider(int idParam) {
          this.id = idParam;
        }

        /**
         * Nothing is cached here: every get() runs a constructor, so two calls on one provider
         * give two view models sharing the same singletons and SavedStateHandle. Trace for id 3:
         * trackingRepository() builds or returns the HabitRepositories, preferenceStore() does the
         * same for the store, then a new HabitsViewModel receives both.
         */
        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          switch (id) {
            // Argument order follows each constructor: the Translator comes first for index 0 but
            // second for indices 1, 2 and 6. The two types differ, so a swap would not compile.
            case 0: return (T) new AllianzWorldRunPromptViewModel(networkClient(), savedStateHandle);

            case 1: return (T) new AwrBannerViewModel(savedStateHandle, networkClient());

            case 2: return (T) new DurationPickerViewModel(savedStateHandle, networkClient());

            case 3: return (T) new HabitsViewModel(trackingRepository(), preferenceStore());

            case 4: return (T) new HomeViewModel(networkClient());

            case 5: return (T) new ProfileViewModel(userRepository());

            case 6: return (T) new TrackingSourcesViewModel(savedStateHandle, networkClient());

            // Only reachable with an index outside 0 to 6; the AssertionError's message is that
            // index.
            default: throw new AssertionError(id);
          }
        }
      }
    }

    /**
     * Holds the SavedStateHandle for one ViewModelC; getHiltInternalFactoryFactory passes a fresh
     * builder each time it runs.
     */
    private final class ViewModelCBuilder implements ViewModelComponentBuilder {
      private SavedStateHandle savedStateHandle;

      /**
       * Throws IllegalStateException when savedStateHandle() was never called. Building twice from
       * one builder gives two ViewModelC objects over the same handle, each with its own provider
       * fields.
       */
      @Override
      public HiltComponentBase build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        return new ViewModelC(savedStateHandle);
      }

      /**
       * A null handle fails here with NullPointerException, so the check in build() only catches
       * the never-set case.
       */
      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
        this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
        return this;
      }
    }

    /**
     * Activity scope. Every activity inject method sets the BaseAnalytics, the UserPreferences, the
     * Translator and a new AppLifecycle. Only SplashActivityAuto also receives a presenter.
     */
    private final class ActivityCImpl extends AppViewContracts {
      private ActivityCImpl(Activity activityParam) {
      }

      /**
       * Creates a new factory factory on every call, each with its own ViewModelCBuilder, and
       * takes the Application from the shared contextModule. Fragments under this activity call
       * back into this method, so both scopes use the same seven keys.
       */
      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            ApplicationContextModule_ProvideApplicationFactory.provideApplication(contextModule),
            getViewModelKeys(), new ViewModelCBuilder(), ImmutableSet.of(), ImmutableSet.of());
      }

      /**
       * Seven keys in the same order as the seven map entries. ImmutableSet.of has a form taking
       * six leading elements plus a varargs array, which is why the seventh key sits in a
       * String[]. The set drops duplicates silently, so two key methods returning the same string
       * would leave six keys with no error.
       */
      public Set<String> getViewModelKeys() {
        return ImmutableSet.of(AllianzWorldRunPromptViewModelKey.key(),
            AwrBannerViewModelKey.key(),
            DurationPickerViewModelKeyProvider.provideKey(),
            HabitsViewModelKey.getKey(),
            HomeViewModelKeyProvider.viewModelKey(), ProfileViewModelKey.getKey(),
            new String[]{TrackingSourcesViewModelKeyProvider.provideKey()});
      }

      /**
       * Public entry points like this are what callers invoke; each forwards to a private helper
       * and ignores the instance the helper returns.
       */
      @Override
      public void injectLogin(LoginActivity loginActivity) {
        injectLoginActivity(loginActivity);
      }

      /**
       * Order of the four steps matters on the first activity ever injected: apiClient() builds
       * the BaseAnalytics, then databaseStore() and networkClient() build theirs. If an earlier
       * getter throws, the later members stay unset and the later singletons stay unbuilt.
       */
      private LoginActivity injectLoginActivity(LoginActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        // getAppLifecycle() calls apiClient() again, which now takes the fast path and wraps the
        // same BaseAnalytics set two lines above.
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * The helper carries a 2 suffix because Java cannot overload on return type: a private
       * FuelTypeActivity injectFuelTypeActivity(FuelTypeActivity) would clash with this method.
       * The helpers for CarpoolingActivity, TitleAndWebActivity, ResetPasswordActivity and
       * MoreScreenActivity follow the same rule.
       */
      @Override
      public void injectFuelTypeActivity(FuelTypeActivity fuelTypeActivity) {
        injectFuelTypeActivity2(fuelTypeActivity);
      }

      private FuelTypeActivity injectFuelTypeActivity2(FuelTypeActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * Injecting the same activity twice sets its members twice: the three singletons are the
       * same objects both times, but the AppLifecycle is a new one.
       */
      @Override
      public void inject(ProfileActivity profileActivity) {
        injectProfileActivity(profileActivity);
      }

      private ProfileActivity injectProfileActivity(ProfileActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectEventLog(EventLogActivity eventLogActivity) {
        injectEventLogActivity(eventLogActivity);
      }

      /**
       * The helpers reach the singletons through chained implicit outer references, from
       * ActivityCImpl to ActivityRetainedCImpl to DaggerAppComponent, so no activity component
       * keeps a copy that could differ from the root's.
       */
      private EventLogActivity injectEventLogActivity(EventLogActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectCarpoolingActivity(CarpoolingActivity carpoolingActivity) {
        injectCarpoolingActivity2(carpoolingActivity);
      }

      private CarpoolingActivity injectCarpoolingActivity2(CarpoolingActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(AirportSearchActivity airportSearchActivity) {
        injectAirportSearchActivity(airportSearchActivity);
      }

      /**
       * Partial injection on failure: if databaseStore() throws, the BaseAnalytics is already set
       * on this activity while the Translator and AppLifecycle are not; a later successful inject
       * call sets all four.
       */
      private AirportSearchActivity injectAirportSearchActivity(AirportSearchActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * Several unrelated activity types share the name injectActivity; only the parameter type
       * selects the overload, and it does so at compile time.
       */
      @Override
      public void injectActivity(CustomActivityListActivity customActivityListActivity) {
        injectCustomActivityListActivity(customActivityListActivity);
      }

      /**
       * Each helper returns the very instance it was given, never a copy or wrapper.
       */
      private CustomActivityListActivity injectCustomActivityListActivity(
          CustomActivityListActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * If another thread is building the Translator for a view model at the same moment,
       * networkClient() here waits on that field's lock. It then returns the object the other
       * thread built rather than starting a second build.
       */
      @Override
      public void inject(JoinB2bChallengeActivity joinB2bChallengeActivity) {
        injectJoinB2bChallengeActivity(joinB2bChallengeActivity);
      }

      private JoinB2bChallengeActivity injectJoinB2bChallengeActivity(
          JoinB2bChallengeActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * EditEmailActivity here and EditEmailFragment in fragment scope are separate types with
       * separate injectors: the activity gets four members through ActivityMembersInjector, the
       * fragment three through ChallengeMembersInjector.
       */
      @Override
      public void inject(EditEmailActivity editEmailActivity) {
        injectEditEmailActivity(editEmailActivity);
      }

      private EditEmailActivity injectEditEmailActivity(EditEmailActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectActivity(ForceUpgradeActivity forceUpgradeActivity) {
        injectForceUpgradeActivity(forceUpgradeActivity);
      }

      /**
       * Every activity helper requests all three root singletons, so whichever activity is
       * injected first builds those of them that are still unbuilt.
       */
      private ForceUpgradeActivity injectForceUpgradeActivity(ForceUpgradeActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectActivity(OrganisationDetailsActivity organisationDetailsActivity) {
        injectOrganisationDetailsActivity(organisationDetailsActivity);
      }

      private OrganisationDetailsActivity injectOrganisationDetailsActivity(
          OrganisationDetailsActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * Takes a base type: any activity passed with static type BaseToolbarActivity lands here and
       * receives the same four members.
       */
      @Override
      public void injectChallengeActivity(BaseToolbarActivity baseToolbarActivity) {
        injectBaseToolbarActivity(baseToolbarActivity);
      }

      private BaseToolbarActivity injectBaseToolbarActivity(BaseToolbarActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(WhatsNewGarminCyclingPrompt whatsNewGarminCyclingPrompt) {
        injectWhatsNewGarminCyclingPrompt(whatsNewGarminCyclingPrompt);
      }

      private WhatsNewGarminCyclingPrompt injectWhatsNewGarminCyclingPrompt(
          WhatsNewGarminCyclingPrompt instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectAccountDeletedPrompt(AccountDeletedPromptActivity accountDeletedPromptActivity) {
        injectAccountDeletedPromptActivity(accountDeletedPromptActivity);
      }

      private AccountDeletedPromptActivity injectAccountDeletedPromptActivity(
          AccountDeletedPromptActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(TopLevelActivity topLevelActivity) {
        injectTopLevelActivity(topLevelActivity);
      }

      private TopLevelActivity injectTopLevelActivity(TopLevelActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectLoggedOutPrompt(LoggedOutPromptActivity loggedOutPromptActivity) {
        injectLoggedOutPromptActivity(loggedOutPromptActivity);
      }

      private LoggedOutPromptActivity injectLoggedOutPromptActivity(
          LoggedOutPromptActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(UndefinedListActivity undefinedListActivity) {
        injectUndefinedListActivity(undefinedListActivity);
      }

      private UndefinedListActivity injectUndefinedListActivity(
          UndefinedListActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectActivity(ActivitiesActivity activitiesActivity) {
        injectActivitiesActivity(activitiesActivity);
      }

      private ActivitiesActivity injectActivitiesActivity(ActivitiesActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(AllSetUpActivity allSetUpActivity) {
        injectAllSetUpActivity(allSetUpActivity);
      }

      private AllSetUpActivity injectAllSetUpActivity(AllSetUpActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(CarpoolingPromptActivity carpoolingPromptActivity) {
        injectCarpoolingPromptActivity(carpoolingPromptActivity);
      }

      private CarpoolingPromptActivity injectCarpoolingPromptActivity(CarpoolingPromptActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectTitleAndWebActivity(TitleAndWebActivity titleAndWebActivity) {
        injectTitleAndWebActivity2(titleAndWebActivity);
      }

      private TitleAndWebActivity injectTitleAndWebActivity2(TitleAndWebActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * Another base-type overload: any activity passed as TrackingBaseActivity comes here,
       * whatever its runtime class.
       */
      @Override
      public void injectActivity(TrackingBaseActivity trackingBaseActivity) {
        injectTrackingBaseActivity(trackingBaseActivity);
      }

      private TrackingBaseActivity injectTrackingBaseActivity(TrackingBaseActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(SplashActivityAuto splashActivityAuto) {
        injectSplashActivityAuto(splashActivityAuto);
      }

      private SplashActivityAuto injectSplashActivityAuto(SplashActivityAuto instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        // Runs after the four shared members, so it is reached only if none of the three getters
        // threw. createPresenter() is called on every injection, and nothing in this component
        // keeps its result, unlike the root singletons.
        SplashActivityAutoMembersInjector.injectPresenter(instance, OnboardingPresenterFactory.createPresenter());
        return instance;
      }

      @Override
      public void inject(TrackingActivity trackingActivity) {
        injectTrackingActivity(trackingActivity);
      }

      private TrackingActivity injectTrackingActivity(TrackingActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectPostDetails(PostDetailsActivity postDetailsActivity) {
        injectPostDetailsActivity(postDetailsActivity);
      }

      private PostDetailsActivity injectPostDetailsActivity(PostDetailsActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectResetPasswordActivity(ResetPasswordActivity resetPasswordActivity) {
        injectResetPasswordActivity2(resetPasswordActivity);
      }

      private ResetPasswordActivity injectResetPasswordActivity2(ResetPasswordActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(PassphraseActivity passphraseActivity) {
        injectPassphraseActivity(passphraseActivity);
      }

      private PassphraseActivity injectPassphraseActivity(PassphraseActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(MarketplaceActivity marketplaceActivity) {
        injectMarketplaceActivity(marketplaceActivity);
      }

      private MarketplaceActivity injectMarketplaceActivity(MarketplaceActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(PurchasedLotteryActivity purchasedLotteryActivity) {
        injectPurchasedLotteryActivity(purchasedLotteryActivity);
      }

      private PurchasedLotteryActivity injectPurchasedLotteryActivity(
          PurchasedLotteryActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(LotteryNotWonActivity lotteryNotWonActivity) {
        injectLotteryNotWonActivity(lotteryNotWonActivity);
      }

      private LotteryNotWonActivity injectLotteryNotWonActivity(LotteryNotWonActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectCommunityActivity(CommunityActivity communityActivity) {
        injectCommunityActivity2(communityActivity);
      }

      private CommunityActivity injectCommunityActivity2(CommunityActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectEditPost(EditPostActivity editPostActivity) {
        injectEditPostActivity(editPostActivity);
      }

      private EditPostActivity injectEditPostActivity(EditPostActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(LotteryWonActivity lotteryWonActivity) {
        injectLotteryWonActivity(lotteryWonActivity);
      }

      private LotteryWonActivity injectLotteryWonActivity(LotteryWonActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(LotteryPurchaseConfirmationActivity lotteryPurchaseConfirmationActivity) {
        injectLotteryPurchaseConfirmationActivity(lotteryPurchaseConfirmationActivity);
      }

      private LotteryPurchaseConfirmationActivity injectLotteryPurchaseConfirmationActivity(
          LotteryPurchaseConfirmationActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * HomeViewModel is not set here; it is reached only through the view model factory as index
       * 4.
       */
      @Override
      public void injectActivity(HomeActivity homeActivity) {
        injectHomeActivity(homeActivity);
      }

      private HomeActivity injectHomeActivity(HomeActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(StepCounterPromptActivity stepCounterPromptActivity) {
        injectStepCounterPromptActivity(stepCounterPromptActivity);
      }

      private StepCounterPromptActivity injectStepCounterPromptActivity(
          StepCounterPromptActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(GoogleFitPromptActivity googleFitPromptActivity) {
        injectGoogleFitPromptActivity(googleFitPromptActivity);
      }

      private GoogleFitPromptActivity injectGoogleFitPromptActivity(
          GoogleFitPromptActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectMoreScreenActivity(MoreScreenActivity moreScreenActivity) {
        injectMoreScreenActivity2(moreScreenActivity);
      }

      private MoreScreenActivity injectMoreScreenActivity2(MoreScreenActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(EnableSolvaRenActivity enableSolvaRenActivity) {
        injectEnableSolvaRenActivity(enableSolvaRenActivity);
      }

      private EnableSolvaRenActivity injectEnableSolvaRenActivity(
          EnableSolvaRenActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(PurchasedVoucherActivity purchasedVoucherActivity) {
        injectPurchasedVoucherActivity(purchasedVoucherActivity);
      }

      private PurchasedVoucherActivity injectPurchasedVoucherActivity(
          PurchasedVoucherActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectEnded(ChallengeEndedActivity challengeEndedActivity) {
        injectChallengeEndedActivity(challengeEndedActivity);
      }

      private ChallengeEndedActivity injectChallengeEndedActivity(
          ChallengeEndedActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectSettingsActivity(ChallengeSettingsActivity challengeSettingsActivity) {
        injectChallengeSettingsActivity(challengeSettingsActivity);
      }

      private ChallengeSettingsActivity injectChallengeSettingsActivity(
          ChallengeSettingsActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * Although its name lacks an Activity suffix, UndefinedJourneySettings takes the
       * activity-scope path and gets the same four members; UndefinedJourneySettingsFragment has
       * its own fragment-scope injector.
       */
      @Override
      public void inject(UndefinedJourneySettings undefinedJourneySettings) {
        injectUndefinedJourneySettings(undefinedJourneySettings);
      }

      private UndefinedJourneySettings injectUndefinedJourneySettings(
          UndefinedJourneySettings instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void injectResults(ChallengeResultsActivity challengeResultsActivity) {
        injectChallengeResultsActivity(challengeResultsActivity);
      }

      private ChallengeResultsActivity injectChallengeResultsActivity(
          ChallengeResultsActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(UndefinedJourneyDetailsActivity undefinedJourneyDetailsActivity) {
        injectUndefinedJourneyDetailsActivity(undefinedJourneyDetailsActivity);
      }

      private UndefinedJourneyDetailsActivity injectUndefinedJourneyDetailsActivity(
          UndefinedJourneyDetailsActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(StepsGoalSettingsActivity stepsGoalSettingsActivity) {
        injectStepsGoalSettingsActivity(stepsGoalSettingsActivity);
      }

      /**
       * StepsGoalSettingsActivity and StepsGoalSettingsFragment are injected in different scopes;
       * the activity's members include an AppLifecycle, the fragment's do not.
       */
      private StepsGoalSettingsActivity injectStepsGoalSettingsActivity(
          StepsGoalSettingsActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(LeaderboardActivity leaderboardActivity) {
        injectLeaderboardActivity(leaderboardActivity);
      }

      private LeaderboardActivity injectLeaderboardActivity(LeaderboardActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(LotteryDetailsActivity lotteryDetailsActivity) {
        injectLotteryDetailsActivity(lotteryDetailsActivity);
      }

      /**
       * None of the marketplace and lottery activities receives anything beyond the four shared
       * members.
       */
      private LotteryDetailsActivity injectLotteryDetailsActivity(
          LotteryDetailsActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      @Override
      public void inject(VoucherDetailsActivity voucherDetailsActivity) {
        injectVoucherDetailsActivity(voucherDetailsActivity);
      }

      /**
       * New activity types follow the same shape: a public override that forwards, and a private
       * helper making the four ActivityMembersInjector calls in the same order.
       */
      private VoucherDetailsActivity injectVoucherDetailsActivity(
          VoucherDetailsActivity instance) {
        ActivityMembersInjector.injectCommonClient(instance, apiClient());
        ActivityMembersInjector.injectDataRepository(instance, databaseStore());
        ActivityMembersInjector.injectCommonSettings(instance, networkClient());
        ActivityMembersInjector.injectLifecycle(instance, getAppLifecycle());
        return instance;
      }

      /**
       * Not cached. Each injected activity gets its own AppLifecycle, and all of them wrap the one
       * BaseAnalytics held by the root component.
       */
      private AppLifecycle getAppLifecycle() {
        return new AppLifecycle(apiClient());
      }

      /**
       * Each fragment component built from it is an inner object of this activity component, which
       * is how its view model factory can delegate to ActivityCImpl.this.
       */
      @Override
      public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentCBuilder();
      }

      /**
       * Views built through this builder belong to this activity component; FragmentCImpl has its
       * own ViewWithFragmentCBuilder, whose components set no members.
       */
      @Override
      public ViewComponentBuilder viewComponentBuilder() {
        return new ViewCBuilder();
      }

      /**
       * View scope. Only ChallengeSeparatorView receives a member; the other four inject methods set nothing.
       */
      private final class ViewCImpl extends WidgetContracts {
        /**
         * ChallengeSeparatorView receives the Translator from networkClient() through its setter.
         */
        private ChallengeSeparatorView injectChallengeSeparatorView(ChallengeSeparatorView instance) {
          BarWidgetMembersInjector.injectCommonClient(instance, networkClient());
          return instance;
        }

        /**
         * The only view overload that touches a singleton, so it is the only view injection that
         * can trigger the Translator's first build.
         */
        @Override
        public void inject(ChallengeSeparatorView challengeSeparatorView) {
          injectChallengeSeparatorView(challengeSeparatorView);
        }

        private ViewCImpl(View viewParam) {
        }

        /**
         * The empty overloads never call a getter, so they build nothing and cannot throw from a
         * provider.
         */
        @Override
        public void injectRankingsOverview(RankingsOverview rankingsOverview) {
        }

        @Override
        public void inject(RefreshableView refreshableView) {
        }

        @Override
        public void inject(MyVouchersView myVouchersView) {
        }

        @Override
        public void inject(MyLotsView myLotsView) {
        }
      }

      /**
       * view() must be called before build(), which otherwise throws IllegalStateException;
       * view(null) throws NullPointerException at once.
       */
      private final class ViewCBuilder implements ViewComponentBuilder {
        private View view;

        @Override
        public WidgetContracts build() {
          Preconditions.checkBuilderRequirement(view, View.class);
          return new ViewCImpl(view);
        }

        @Override
        public ViewCBuilder view(View view) {
          this.view = Preconditions.checkNotNull(view);
          return this;
        }
      }

      /**
       * Fragment scope. Most fragments get three members through ChallengeMembersInjector.
       * RateUsDialogFragment, AuthFragments, DurationPickerDialogFragment, ActivitiesFilterDialog,
       * TranslatedView and the manual tracking dialogs get only the Translator, each through its
       * own injector.
       */
      private final class FragmentCImpl extends ViewContractsExtended {
        private FragmentCImpl(Fragment fragmentParam) {
        }

        /**
         * Delegates through ActivityCImpl.this, so a fragment's view models use the same keys and
         * Application as its activity's; each call still returns a new factory with a new
         * ViewModelCBuilder.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
          return ActivityCImpl.this.getHiltInternalFactoryFactory();
        }

        /**
         * A new builder per call; the component it builds declares no inject methods.
         */
        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
          return new ViewWithFragmentCBuilder();
        }

        @Override
        public void inject(HomeWheelFragment homeWheelFragment) {
          injectHomeWheelFragment(homeWheelFragment);
        }

        /**
         * Pairs injectDataRepository with the Translator, injectRepository with the BaseAnalytics and
         * injectCommonClient with the UserPreferences. Every fragment injector below that uses
         * ChallengeMembersInjector repeats this exact pairing, so a change to one should be
         * made to all.
         */
        private HomeWheelFragment injectHomeWheelFragment(HomeWheelFragment instance) {
          // Every ChallengeMembersInjector helper in this scope gives injectResources the
          // Translator.
          ChallengeMembersInjector.injectResources(instance, networkClient());
          // injectSettings receives the BaseAnalytics.
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          // injectRepository receives the UserPreferences; unlike activity scope, no AppLifecycle
          // is created for fragments.
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Fragment helpers request the Translator first and the BaseAnalytics second, the reverse
         * of the activity helpers. The objects are the same either way; only the order of any
         * first-time builds differs.
         */
        @Override
        public void inject(OrganisationLeaderboardFragment organisationLeaderboardFragment) {
          injectOrganisationLeaderboardFragment(organisationLeaderboardFragment);
        }

        private OrganisationLeaderboardFragment injectOrganisationLeaderboardFragment(OrganisationLeaderboardFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * A throw from apiClient() leaves this fragment with the Translator set but no
         * BaseAnalytics or UserPreferences; nothing undoes the first setter.
         */
        @Override
        public void inject(MarketplaceFragment marketplaceFragment) {
          injectMarketplaceFragment(marketplaceFragment);
        }

        private MarketplaceFragment injectMarketplaceFragment(MarketplaceFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * As with activities, the public name, injectWidget here, comes from the overridden
         * superclass method, not from the fragment type.
         */
        @Override
        public void injectWidget(SendKudosFragment sendKudosFragment) {
          injectSendKudosFragment(sendKudosFragment);
        }

        private SendKudosFragment injectSendKudosFragment(SendKudosFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Name and parameter disagree here, as in injectChangePasswordFragment(LoginFragment)
         * further down: to find a fragment's injector, search by parameter type, not by method
         * name.
         */
        @Override
        public void injectChangeEmailFragment(RegisterFragment registerFragment) {
          injectRegisterFragment(registerFragment);
        }

        private RegisterFragment injectRegisterFragment(RegisterFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Any fragment passed with static type BaseLoginFragment comes here and gets the same
         * three members as the overloads for RegisterFragment and LoginFragment.
         */
        @Override
        public void injectResetPasswordFragment(BaseLoginFragment baseLoginFragment) {
          injectBaseLoginFragment(baseLoginFragment);
        }

        private BaseLoginFragment injectBaseLoginFragment(BaseLoginFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectFragment(WebContentFragment webContentFragment) {
          injectWebContentFragment(webContentFragment);
        }

        private WebContentFragment injectWebContentFragment(WebContentFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * The public name injectCommunityFragment takes CommunityBaseFragment, while the private
         * helper for CommunityFragment further down has the same name; they coexist as overloads
         * because their parameter types differ.
         */
        @Override
        public void injectCommunityFragment(CommunityBaseFragment communityBaseFragment) {
          injectCommunityBaseFragment(communityBaseFragment);
        }

        private CommunityBaseFragment injectCommunityBaseFragment(
            CommunityBaseFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(ExpandableFragment expandableFragment) {
          injectExpandableFragment(expandableFragment);
        }

        private ExpandableFragment injectExpandableFragment(ExpandableFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectTarget(OrganisationSetupFragment organisationSetupFragment) {
          injectOrganisationSetupFragment(organisationSetupFragment);
        }

        private OrganisationSetupFragment injectOrganisationSetupFragment(
            OrganisationSetupFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectDetail(ChallengeSettingsNoTeamsFragment challengeSettingsNoTeamsFragment) {
          injectChallengeSettingsNoTeamsFragment(challengeSettingsNoTeamsFragment);
        }

        private ChallengeSettingsNoTeamsFragment injectChallengeSettingsNoTeamsFragment(
            ChallengeSettingsNoTeamsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectChallenge(TeamSettingsFragment teamSettingsFragment) {
          injectTeamSettingsFragment(teamSettingsFragment);
        }

        private TeamSettingsFragment injectTeamSettingsFragment(TeamSettingsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Two classes here are called BaseChallengeFragment. The one from view.challenge is
         * imported, so this widget one must be written fully qualified; the imported one is
         * handled by injectChallengeFragment near the end.
         */
        @Override
        public void inject(com.zenrania.changers.view.challenge.widget.BaseChallengeFragment challengeWidgetFragment) {
          injectChallengeWidgetFragment(challengeWidgetFragment);
        }

        private com.zenrania.changers.view.challenge.widget.BaseChallengeFragment injectChallengeWidgetFragment(
            com.zenrania.changers.view.challenge.widget.BaseChallengeFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * As with activities, the overload is chosen by the argument's static type. A fragment
         * passed as TransitionFragment gets the three repository members even if its own overload would
         * set something else.
         */
        @Override
        public void inject(TransitionFragment transitionFragment) {
          injectTransitionFragment(transitionFragment);
        }

        private TransitionFragment injectTransitionFragment(TransitionFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(CashDonationFragment cashDonationFragment) {
          injectCashDonationFragment(cashDonationFragment);
        }

        private CashDonationFragment injectCashDonationFragment(CashDonationFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(LicensesFragment licensesFragment) {
          injectLicensesFragment(licensesFragment);
        }

        private LicensesFragment injectLicensesFragment(LicensesFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(CurrentChallengeFragment currentChallengeFragment) {
          injectCurrentChallengeFragment(currentChallengeFragment);
        }

        private CurrentChallengeFragment injectCurrentChallengeFragment(
            CurrentChallengeFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * injectDetailFragment is overloaded again below for CustomActivityListFragment; both set
         * the same three members.
         */
        @Override
        public void injectDetailFragment(KudosEmailFragment kudosEmailFragment) {
          injectKudosEmailFragment(kudosEmailFragment);
        }

        private KudosEmailFragment injectKudosEmailFragment(KudosEmailFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(EnableSolvaRenActivityFragment enableSolvaRenActivityFragment) {
          injectEnableSolvaRenActivityFragment(enableSolvaRenActivityFragment);
        }

        private EnableSolvaRenActivityFragment injectEnableSolvaRenActivityFragment(
            EnableSolvaRenActivityFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Only the Translator is set, through DialogMembersInjector, so injecting this dialog
         * never builds the BaseAnalytics or UserPreferences.
         */
        @Override
        public void injectDialog(RateUsDialogFragment rateUsDialogFragment) {
          injectRateUsDialogFragment(rateUsDialogFragment);
        }

        private RateUsDialogFragment injectRateUsDialogFragment(RateUsDialogFragment instance) {
          DialogMembersInjector.injectCommonSettings(instance, networkClient());
          return instance;
        }

        @Override
        public void inject(QrCodeScannerFragment qrCodeScannerFragment) {
          injectQrCodeScannerFragment(qrCodeScannerFragment);
        }

        private QrCodeScannerFragment injectQrCodeScannerFragment(QrCodeScannerFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * injectFragment has five overloads in this scope, for WebContentFragment,
         * CompanyEmailPendingFragment, MessageDialogFragment, ActivitiesFragment and
         * CustomActivityInfoFragment; all five apply the three-member set.
         */
        @Override
        public void injectFragment(CompanyEmailPendingFragment companyEmailPendingFragment) {
          injectCompanyEmailPendingFragment(companyEmailPendingFragment);
        }

        private CompanyEmailPendingFragment injectCompanyEmailPendingFragment(CompanyEmailPendingFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(NotificationSettingsFragment notificationSettingsFragment) {
          injectNotificationSettingsFragment(notificationSettingsFragment);
        }

        private NotificationSettingsFragment injectNotificationSettingsFragment(
            NotificationSettingsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(QrCodeInviteFragment qrCodeInviteFragment) {
          injectQrCodeInviteFragment(qrCodeInviteFragment);
        }

        private QrCodeInviteFragment injectQrCodeInviteFragment(
            QrCodeInviteFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * The helper's 2 suffix avoids a clash with this method's own name and parameter, as for
         * the activity helpers. The fragment's TrackingSourcesViewModel is index 6 of the view
         * model map and is not set here.
         */
        @Override
        public void injectTrackingSourcesFragment(TrackingSourcesFragment trackingSourcesFragment) {
          injectTrackingSourcesFragment2(trackingSourcesFragment);
        }

        private TrackingSourcesFragment injectTrackingSourcesFragment2(
            TrackingSourcesFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(UndefinedTutorialFragment undefinedTutorialFragment) {
          injectUndefinedTutorialFragment(undefinedTutorialFragment);
        }

        private UndefinedTutorialFragment injectUndefinedTutorialFragment(
            UndefinedTutorialFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(ManualEntrySavedDialog manualEntrySavedDialog) {
          injectManualEntrySavedDialog(manualEntrySavedDialog);
        }

        /**
         * ManualEntrySavedDialog, HoustonPromptFragment, PromptDialog, DefineJourneysDialog,
         * ManualTrackingDialog and ProgressDialogFragment all receive just the Translator
         * through ManualTrackingDialogMembersInjector.
         */
        private ManualEntrySavedDialog injectManualEntrySavedDialog(ManualEntrySavedDialog instance) {
          TrackingFragmentMembersInjector.injectTranslation(instance, networkClient());
          return instance;
        }

        /**
         * AuthFragments receives only the Translator, through
         * FlowActivityMembersInjector.injectClient, an injector used for no other type here.
         */
        @Override
        public void injectFlowDialog(AuthFragments authFragments) {
          injectAuthFragments(authFragments);
        }

        private AuthFragments injectAuthFragments(AuthFragments instance) {
          FlowActivityMembersInjector.injectClient(instance, networkClient());
          return instance;
        }

        /**
         * injectChallengeFragment is overloaded for InviteFriendsFragment, CarpoolingFragment and
         * the imported BaseChallengeFragment; each sets the three-member set.
         */
        @Override
        public void injectChallengeFragment(InviteFriendsFragment inviteFriendsFragment) {
          injectInviteFriendsFragment(inviteFriendsFragment);
        }

        private InviteFriendsFragment injectInviteFriendsFragment(InviteFriendsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Named onAction, yet it only injects: LocationPermissionInfoFragment gets the
         * three-member set. onValue(ProgressDialogFragment) further down is likewise an injection
         * method.
         */
        @Override
        public void onAction(LocationPermissionInfoFragment locationPermissionInfoFragment) {
          injectLocationPermissionInfoFragment(locationPermissionInfoFragment);
        }

        private LocationPermissionInfoFragment injectLocationPermissionInfoFragment(
            LocationPermissionInfoFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(CarpoolingPromptFragment carpoolingPromptFragment) {
          injectCarpoolingPromptFragment(carpoolingPromptFragment);
        }

        private CarpoolingPromptFragment injectCarpoolingPromptFragment(
            CarpoolingPromptFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * JoinChallengeBaseFragment and JoinChallengeFragment have separate methods, inject and
         * injectSub; both set the same three members.
         */
        @Override
        public void inject(JoinChallengeBaseFragment joinChallengeBaseFragment) {
          injectJoinChallengeBaseFragment(joinChallengeBaseFragment);
        }

        private JoinChallengeBaseFragment injectJoinChallengeBaseFragment(JoinChallengeBaseFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(LeaderboardFragment leaderboardFragment) {
          injectLeaderboardFragment(leaderboardFragment);
        }

        private LeaderboardFragment injectLeaderboardFragment(LeaderboardFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(TeamTypeLeaderboardFragment teamTypeLeaderboardFragment) {
          injectTeamTypeLeaderboardFragment(teamTypeLeaderboardFragment);
        }

        private TeamTypeLeaderboardFragment injectTeamTypeLeaderboardFragment(TeamTypeLeaderboardFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectSub(JoinChallengeFragment joinChallengeFragment) {
          injectJoinChallengeFragment(joinChallengeFragment);
        }

        private JoinChallengeFragment injectJoinChallengeFragment(
            JoinChallengeFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectItemDetail(NewPostFragment newPostFragment) {
          injectNewPostFragment(newPostFragment);
        }

        private NewPostFragment injectNewPostFragment(NewPostFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectDetailFragment(CustomActivityListFragment customActivityListFragment) {
          injectCustomActivityListFragment(customActivityListFragment);
        }

        private CustomActivityListFragment injectCustomActivityListFragment(
            CustomActivityListFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(HomeInfoFragment homeInfoFragment) {
          injectHomeInfoFragment(homeInfoFragment);
        }

        private HomeInfoFragment injectHomeInfoFragment(HomeInfoFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Sets only the Translator, through TranslatedViewMembersInjector, the same call used for
         * TranslatedView. Its DurationPickerViewModel is index 2 of the view model map and is not
         * set here.
         */
        @Override
        public void injectHiltFragment(DurationPickerDialogFragment durationPickerDialogFragment) {
          injectDurationPickerDialogFragment(durationPickerDialogFragment);
        }

        private DurationPickerDialogFragment injectDurationPickerDialogFragment(
            DurationPickerDialogFragment instance) {
          TranslatedViewMembersInjector.injectTranslation(instance, networkClient());
          return instance;
        }

        @Override
        public void inject(TeamLeaderboardFragment teamLeaderboardFragment) {
          injectTeamLeaderboardFragment(teamLeaderboardFragment);
        }

        private TeamLeaderboardFragment injectTeamLeaderboardFragment(TeamLeaderboardFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(HoustonPromptFragment houstonPromptFragment) {
          injectHoustonPromptFragment(houstonPromptFragment);
        }

        private HoustonPromptFragment injectHoustonPromptFragment(HoustonPromptFragment instance) {
          TrackingFragmentMembersInjector.injectTranslation(instance, networkClient());
          return instance;
        }

        @Override
        public void inject(PromptDialog promptDialog) {
          injectPromptDialog(promptDialog);
        }

        private PromptDialog injectPromptDialog(PromptDialog instance) {
          TrackingFragmentMembersInjector.injectTranslation(instance, networkClient());
          return instance;
        }

        @Override
        public void injectListItem(EditEmailFragment editEmailFragment) {
          injectEditEmailFragment(editEmailFragment);
        }

        private EditEmailFragment injectEditEmailFragment(
            EditEmailFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(StepsGoalFragment stepsGoalFragment) {
          injectStepsGoalFragment(stepsGoalFragment);
        }

        private StepsGoalFragment injectStepsGoalFragment(StepsGoalFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectChangePasswordFragment(LoginFragment loginFragment) {
          injectLoginFragment(loginFragment);
        }

        private LoginFragment injectLoginFragment(LoginFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectCommentItem(PostDetailsFragment postDetailsFragment) {
          injectPostDetailsFragment(postDetailsFragment);
        }

        private PostDetailsFragment injectPostDetailsFragment(PostDetailsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(ProfileFragment profileFragment) {
          injectProfileFragment(profileFragment);
        }

        private ProfileFragment injectProfileFragment(ProfileFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectEntry(KudosThemeFragment kudosThemeFragment) {
          injectKudosThemeFragment(kudosThemeFragment);
        }

        private KudosThemeFragment injectKudosThemeFragment(KudosThemeFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(AllSetUpFragment allSetUpFragment) {
          injectAllSetUpFragment(allSetUpFragment);
        }

        private AllSetUpFragment injectAllSetUpFragment(AllSetUpFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(DefineJourneysDialog defineJourneysDialog) {
          injectDefineJourneysDialog(defineJourneysDialog);
        }

        private DefineJourneysDialog injectDefineJourneysDialog(DefineJourneysDialog instance) {
          TrackingFragmentMembersInjector.injectTranslation(instance, networkClient());
          return instance;
        }

        /**
         * Although a dialog, MessageDialogFragment gets the full three-member set, unlike
         * RateUsDialogFragment, ActivitiesFilterDialog and the tracking dialogs.
         */
        @Override
        public void injectFragment(MessageDialogFragment messageDialogFragment) {
          injectMessageDialogFragment(messageDialogFragment);
        }

        private MessageDialogFragment injectMessageDialogFragment(MessageDialogFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(ManualTrackingDialog manualTrackingDialog) {
          injectManualTrackingDialog(manualTrackingDialog);
        }

        private ManualTrackingDialog injectManualTrackingDialog(
            ManualTrackingDialog instance) {
          TrackingFragmentMembersInjector.injectTranslation(instance, networkClient());
          return instance;
        }

        @Override
        public void inject(QrCodeFragment qrCodeFragment) {
          injectQrCodeFragment(qrCodeFragment);
        }

        private QrCodeFragment injectQrCodeFragment(QrCodeFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * ActivitiesFilterDialog receives the Translator alone, through
         * ActivitiesDialogMembersInjector.injectHelper; the name injectDialog is shared with the
         * RateUsDialogFragment overload.
         */
        @Override
        public void injectDialog(ActivitiesFilterDialog activitiesFilterDialog) {
          injectActivitiesFilterDialog(activitiesFilterDialog);
        }

        private ActivitiesFilterDialog injectActivitiesFilterDialog(
            ActivitiesFilterDialog instance) {
          ActivitiesDialogMembersInjector.injectHelper(instance, networkClient());
          return instance;
        }

        /**
         * This public method is named injectSettings, like
         * ChallengeMembersInjector.injectSettings. The calls inside the helper are qualified with
         * the class name, so they resolve to that static method and not back to this one.
         */
        @Override
        public void injectSettings(OrganisationDetailsFragment organisationDetailsFragment) {
          injectOrganisationDetailsFragment(organisationDetailsFragment);
        }

        private OrganisationDetailsFragment injectOrganisationDetailsFragment(
            OrganisationDetailsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Suffix 2 on the helper for the same reason as injectFuelTypeActivity2.
         */
        @Override
        public void injectPedometerInfoFragment(PedometerInfoFragment pedometerInfoFragment) {
          injectPedometerInfoFragment2(pedometerInfoFragment);
        }

        private PedometerInfoFragment injectPedometerInfoFragment2(
            PedometerInfoFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectGlobalFragment(AutoRefreshFragment autoRefreshFragment) {
          injectAutoRefreshFragment(autoRefreshFragment);
        }

        private AutoRefreshFragment injectAutoRefreshFragment(AutoRefreshFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(TreePlantingFragment treePlantingFragment) {
          injectTreePlantingFragment(treePlantingFragment);
        }

        private TreePlantingFragment injectTreePlantingFragment(TreePlantingFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * TranslatedView is injected in fragment scope with the Translator only; the view scope
         * has no overload for it.
         */
        @Override
        public void injectInto(TranslatedView translatedView) {
          injectTranslatedView(translatedView);
        }

        private TranslatedView injectTranslatedView(TranslatedView instance) {
          TranslatedViewMembersInjector.injectTranslation(instance, networkClient());
          return instance;
        }

        @Override
        public void injectChallengeFragment(CarpoolingFragment carpoolingFragment) {
          injectCarpoolingFragment(carpoolingFragment);
        }

        private CarpoolingFragment injectCarpoolingFragment(CarpoolingFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectFragment(ActivitiesFragment activitiesFragment) {
          injectActivitiesFragment(activitiesFragment);
        }

        private ActivitiesFragment injectActivitiesFragment(ActivitiesFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(UndefinedJourneySettingsFragment undefinedJourneySettingsFragment) {
          injectUndefinedJourneySettingsFragment(undefinedJourneySettingsFragment);
        }

        private UndefinedJourneySettingsFragment injectUndefinedJourneySettingsFragment(
            UndefinedJourneySettingsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectGroup(CommunityFragment communityFragment) {
          injectCommunityFragment(communityFragment);
        }

        private CommunityFragment injectCommunityFragment(CommunityFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectChildView(CommunityNotificationsFragment communityNotificationsFragment) {
          injectCommunityNotificationsFragment(communityNotificationsFragment);
        }

        private CommunityNotificationsFragment injectCommunityNotificationsFragment(CommunityNotificationsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(StepsGoalSettingsFragment stepsGoalSettingsFragment) {
          injectStepsGoalSettingsFragment(stepsGoalSettingsFragment);
        }

        private StepsGoalSettingsFragment injectStepsGoalSettingsFragment(
            StepsGoalSettingsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(UndefinedJourneyFragment undefinedJourneyFragment) {
          injectUndefinedJourneyFragment(undefinedJourneyFragment);
        }

        private UndefinedJourneyFragment injectUndefinedJourneyFragment(
            UndefinedJourneyFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(ManualEntryFragment manualEntryFragment) {
          injectManualEntryFragment(manualEntryFragment);
        }

        private ManualEntryFragment injectManualEntryFragment(ManualEntryFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void onValue(ProgressDialogFragment progressDialogFragment) {
          injectProgressDialogFragment(progressDialogFragment);
        }

        private ProgressDialogFragment injectProgressDialogFragment(
            ProgressDialogFragment instance) {
          TrackingFragmentMembersInjector.injectTranslation(instance, networkClient());
          return instance;
        }

        @Override
        public void injectComponent(CarSettingsFragment carSettingsFragment) {
          injectCarSettingsFragment(carSettingsFragment);
        }

        private CarSettingsFragment injectCarSettingsFragment(CarSettingsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectEventData(KudosSelectRecipientsFragment kudosSelectRecipientsFragment) {
          injectKudosSelectRecipientsFragment(kudosSelectRecipientsFragment);
        }

        private KudosSelectRecipientsFragment injectKudosSelectRecipientsFragment(
            KudosSelectRecipientsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void inject(UnitSettingsFragment unitSettingsFragment) {
          injectUnitSettingsFragment(unitSettingsFragment);
        }

        private UnitSettingsFragment injectUnitSettingsFragment(UnitSettingsFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * The imported view.challenge BaseChallengeFragment, as opposed to the widget one injected
         * by inject earlier; both get the same three members.
         */
        @Override
        public void injectChallengeFragment(BaseChallengeFragment baseChallengeFragment) {
          injectBaseChallengeFragment(baseChallengeFragment);
        }

        private BaseChallengeFragment injectBaseChallengeFragment(BaseChallengeFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        @Override
        public void injectFragment(CustomActivityInfoFragment customActivityInfoFragment) {
          injectCustomActivityInfoFragment(customActivityInfoFragment);
        }

        private CustomActivityInfoFragment injectCustomActivityInfoFragment(
            CustomActivityInfoFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * MoreScreenFragment, reached as injectSharedFragment, is the last fragment injector. A
         * new fragment type needs an override here plus a helper making the three calls in the
         * Translator, BaseAnalytics, UserPreferences order.
         */
        @Override
        public void injectSharedFragment(MoreScreenFragment moreScreenFragment) {
          injectMoreScreenFragment(moreScreenFragment);
        }

        private MoreScreenFragment injectMoreScreenFragment(MoreScreenFragment instance) {
          ChallengeMembersInjector.injectResources(instance, networkClient());
          ChallengeMembersInjector.injectSettings(instance, apiClient());
          ChallengeMembersInjector.injectRepository(instance, databaseStore());
          return instance;
        }

        /**
         * Declares no inject methods and keeps no state, so building one gives access to nothing.
         */
        private final class ViewWithFragmentCImpl extends HiltMarkerBase {
          private ViewWithFragmentCImpl(View viewParam) {
          }
        }

        /**
         * Same contract as ViewCBuilder: view() must come first, and null is rejected with
         * NullPointerException.
         */
        private final class ViewWithFragmentCBuilder implements ViewWithFragmentComponentBuilder {
          private View view;

          @Override
          public HiltMarkerBase build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(view);
          }

          @Override
          public ViewWithFragmentCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
          }
        }
      }

      /**
       * fragment() must be called before build(), which otherwise throws IllegalStateException;
       * each build() returns a new FragmentCImpl.
       */
      private final class FragmentCBuilder implements FragmentComponentBuilder {
        private Fragment fragment;

        @Override
        public ViewContractsExtended build() {
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentCImpl(fragment);
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
          this.fragment = Preconditions.checkNotNull(fragment);
          return this;
        }
      }
    }

    /**
     * activity() must precede build(), which otherwise throws IllegalStateException. Each build()
     * makes a new ActivityCImpl, so two activities share only the root singletons, never an
     * AppLifecycle.
     */
    private final class ActivityCBuilder implements ActivityComponentBuilder {
      private Activity activity;

      @Override
      public ActivityCBuilder activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public AppViewContracts build() {
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityCImpl(activity);
      }
    }
  }
}
