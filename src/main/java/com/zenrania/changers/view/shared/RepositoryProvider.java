/*
 * Factory for the app's data repositories, reached through the single static instance because the
 * constructor is private. Each provide method constructs a new repository from shared singletons:
 * the AuthTokenCache instance, App's Couchbase database or preferences for local storage, and one
 * of two Retrofit clients from RetrofitProvider, the Sst client or the Activity client, for remote
 * calls. Nothing is stored between calls, so each call returns a separate object;
 * ActivityRepositoryFactory and UserRepositoryFactory reach these methods through instance.
 */
package com.zenrania.changers.view.shared;

import com.zenrania.changers.app.App;
import com.zenrania.changers.storage.Storage;
import com.zenrania.changers.auth.AuthTokenCache;
import com.zenrania.changers.data.couchbase.customactivity.CustomActivitySpecStore;
import com.zenrania.changers.data.couchbase.customactivity.HabitBuilderMapper;
import com.zenrania.changers.data.repository.activity.ActivityRepository;
import com.zenrania.changers.data.repository.activity.CustomActivityCategoryRepo;
import com.zenrania.changers.data.repository.activity.CustomActivitySpecRepo;
import com.zenrania.changers.data.repository.allianzworldrun.AllianzWorldRunRepo;
import com.zenrania.changers.data.repository.community.OwnPostsRepository;
import com.zenrania.changers.data.repository.community.PostsRepository;
import com.zenrania.changers.data.repository.statistics.ChallengeRepository;
import com.zenrania.changers.data.repository.statistics.CharityRepository;
import com.zenrania.changers.data.repository.statistics.LeaderboardRepository;
import com.zenrania.changers.data.repository.statistics.OrganisationStatisticsRepository;
import com.zenrania.changers.data.repository.statistics.UserStatisticsRepository;
import com.zenrania.changers.data.repository.habit.HabitRepositories;
import com.zenrania.changers.data.repository.kudos.KudosThemeRepository;
import com.zenrania.changers.data.repository.kudos.OrganisationRepository;
import com.zenrania.changers.data.repository.notification.NotificationPrefsRepository;
import com.zenrania.changers.data.repository.notification.NotificationRepository;
import com.zenrania.changers.data.repository.notification.NotificationStatsRepository;
import com.zenrania.changers.data.repository.notification.UserPromptsRepository;
import com.zenrania.changers.data.repository.profile.OrganisationEditorialsRepository;
import com.zenrania.changers.data.repository.profile.ProfileRepository;
import com.zenrania.changers.data.repository.profile.UserReferralRepository;
import com.zenrania.changers.data.repository.settings.FuelTypeRepository;
import com.zenrania.changers.data.repository.settings.MobilitySettingsRepository;
import com.zenrania.changers.data.repository.settings.TrackingSolvaRenRepository;
import com.zenrania.changers.data.repository.settings.TrackingStatusRepository;
import com.zenrania.changers.data.repository.team.TeamTypeRepository;
import com.zenrania.changers.data.repository.team.UserTeamRepository;
import com.zenrania.changers.data.repository.tracking.ActivityCountRepository;
import com.zenrania.changers.data.repository.tracking.UndefinedJourneyRepository;
import com.zenrania.changers.domain.model.activity.CustomActivityCategory;
import com.zenrania.changers.domain.model.allianzworldrun.AllianzWorldRunInfo;
import com.zenrania.changers.domain.model.challenge.TeamType;
import com.zenrania.changers.domain.model.kudos.KudosTheme;
import com.zenrania.changers.domain.model.notification.Notification;
import com.zenrania.changers.domain.model.notification.NotificationStats;
import com.zenrania.changers.domain.model.notification.UserPrompts;
import com.zenrania.changers.domain.model.profile.UserReferral;
import com.zenrania.changers.domain.model.statistics.OrganisationStatistics;
import com.zenrania.changers.domain.model.tracking.ReadUndefinedJourneys;
import com.zenrania.changers.domain.model.tracking.TrackingStatus;
import com.zenrania.changers.domain.usecase.ReadUserTeams;
import com.zenrania.changers.domain.usecase.community.ReadOwnPosts;
import com.zenrania.changers.domain.usecase.community.ReadPosts;
import com.zenrania.changers.domain.usecase.kudos.ReadOrganisationEntities;
import com.zenrania.changers.service.webapi.RetrofitProvider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

public final class RepositoryProvider {
    /**
     * Sole instance; both Dagger factories in this package call the provider through it.
     */
    public static final RepositoryProvider instance = new RepositoryProvider();

    private RepositoryProvider() {
    }

    /**
     * Combines Couchbase storage with the Activity Retrofit client.
     */
    public final UserStatisticsRepository provideGroupRepository() {
        return new UserStatisticsRepository(AuthTokenCache.instance, App.Companion.getCouchbase(), RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    /**
     * Each call builds a fresh HabitRepositories with its own HabitBuilderMapper and
     * CustomActivitySpecStore over the same Couchbase database, backed by the Sst client.
     */
    @Singleton
    public final HabitRepositories provideChallengeRepository() {
        return new HabitRepositories(AuthTokenCache.instance, new HabitBuilderMapper(App.Companion.getCouchbase()), new CustomActivitySpecStore(App.Companion.getCouchbase()),
                RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    /**
     * Remote only: token cache plus the Activity client, with no local store.
     */
    public final MobilitySettingsRepository provideSettingsRepository() {
        return new MobilitySettingsRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    /**
     * Returned as the generic Storage interface, so callers see Storage<AllianzWorldRunInfo>
     * rather than the AllianzWorldRunRepo type.
     */
    public final Storage<AllianzWorldRunInfo> provideAllianzWorldRunRepository() {
        return new AllianzWorldRunRepo(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final FuelTypeRepository provideSettingsPrefsRepository() {
        return new FuelTypeRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    /**
     * Same dependency set as provideGroupRepository: Couchbase plus the Activity client.
     */
    public final ChallengeRepository provideGroupStatsRepository() {
        return new ChallengeRepository(AuthTokenCache.instance, App.Companion.getCouchbase(), RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    /**
     * Calls provideUserRepository, so each CharityRepository gets its own new ProfileRepository
     * rather than one shared with other callers.
     */
    public final CharityRepository provideGroupMembersRepository() {
        return new CharityRepository(AuthTokenCache.instance, provideUserRepository(), App.Companion.getCouchbase(),
                RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    public final Storage<List<CustomActivityCategory>> provideActivityCategoriesRepository() {
        // Casting through the raw Storage type lets the repository be returned as
        // Storage<List<CustomActivityCategory>>; the conversion is unchecked, so element types are
        // not verified at runtime.
        return (Storage<List<CustomActivityCategory>>) (Storage) new CustomActivityCategoryRepo(AuthTokenCache.instance, App.Companion.getCouchbase(), RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    /**
     * Takes the same two Couchbase helpers as provideChallengeRepository but in the opposite
     * order, store first and then mapper.
     */
    public final CustomActivitySpecRepo provideActivityRepository() {
        return new CustomActivitySpecRepo(AuthTokenCache.instance, new CustomActivitySpecStore(App.Companion.getCouchbase()), new HabitBuilderMapper(App.Companion.getCouchbase()),
                RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    /**
     * Declared as Storage<ArrayList<KudosTheme>>, so unlike the list-returning methods it needs no
     * raw cast.
     */
    public final Storage<ArrayList<KudosTheme>> provideKudosThemesRepository() {
        return new KudosThemeRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final LeaderboardRepository provideGroupTeamsRepository() {
        return new LeaderboardRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    /**
     * Reads App preferences instead of Couchbase, alongside the Activity client.
     */
    public final TrackingSolvaRenRepository provideSettingsSyncRepository() {
        return new TrackingSolvaRenRepository(AuthTokenCache.instance, App.Companion.getPrefs(), RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    public final NotificationPrefsRepository provideNotificationRepository() {
        return new NotificationPrefsRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final Storage<NotificationStats> provideNotificationStatsRepository() {
        return new NotificationStatsRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final Storage<List<Notification>> provideNotificationListRepository() {
        // Same unchecked raw-type cast as provideActivityCategoriesRepository, here to
        // Storage<List<Notification>>.
        return (Storage<List<Notification>>) (Storage) new NotificationRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    /**
     * The only repository built without the AuthTokenCache; it receives just the Sst client.
     */
    @Singleton
    public final OrganisationEditorialsRepository provideProfileRepository() {
        return new OrganisationEditorialsRepository(RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    /**
     * Exposes the concrete OrganisationRepository only through the interface nested in
     * ReadOrganisationEntities.
     */
    public final ReadOrganisationEntities.OrganisationRepository provideKudosEntitiesReader() {
        return new OrganisationRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final Storage<OrganisationStatistics> provideOrganisationStatsRepository() {
        return new OrganisationStatisticsRepository(AuthTokenCache.instance, App.Companion.getCouchbase(), RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    /**
     * Like the other reader methods, callers depend only on the interface nested in the use case,
     * which keeps the concrete repository class out of their signatures.
     */
    public final ReadOwnPosts.OwnPostsRepository provideOwnPostsReader() {
        return new OwnPostsRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final ReadPosts.PostsRepository providePostsReader() {
        return new PostsRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    @Singleton
    public final ProfileRepository provideUserRepository() {
        // Each call builds a new ProfileRepository over Couchbase and the Sst client;
        // UserRepositoryFactory and provideGroupMembersRepository both obtain theirs here.
        return new ProfileRepository(AuthTokenCache.instance, App.Companion.getCouchbase(), RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final ReadUserTeams.UserTeamsRepository provideUserTeamsReader() {
        return new UserTeamRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final Storage<List<TeamType>> provideTeamTypesRepository() {
        // Unchecked raw-type cast, as above, to present the repository as Storage<List<TeamType>>.
        return (Storage<List<TeamType>>) (Storage) new TeamTypeRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final Storage<List<TrackingStatus>> provideTrackingStatusRepository() {
        // Raw cast again; this repository pairs Couchbase with the Activity client.
        return (Storage<List<TrackingStatus>>) (Storage) new TrackingStatusRepository(AuthTokenCache.instance, App.Companion.getCouchbase(), RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    public final ActivityRepository provideActivityCacheRepository() {
        // Argument order differs from the neighbouring methods: the Retrofit client comes before
        // the Couchbase database.
        return new ActivityRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getActivityRetrofit(), App.Companion.getCouchbase());
    }

    public final Storage<Integer> provideGoalRepository() {
        // Exposed as Storage<Integer>, backed by preferences and the Activity client.
        return new ActivityCountRepository(AuthTokenCache.instance, App.Companion.getPrefs(), RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    public final ReadUndefinedJourneys.UndefinedJourneyRepository provideUndefinedJourneysReader() {
        return new UndefinedJourneyRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getActivityRetrofit());
    }

    public final Storage<List<UserPrompts>> provideUserPromptsRepository() {
        // Raw-type cast to Storage<List<UserPrompts>>, unchecked like the others.
        return (Storage<List<UserPrompts>>) (Storage) new UserPromptsRepository(AuthTokenCache.instance, RetrofitProvider.INSTANCE.getSstRetrofit());
    }

    public final Storage<UserReferral> provideUserReferralRepository() {
        // Couchbase plus the Sst client, returned as Storage<UserReferral>.
        return new UserReferralRepository(AuthTokenCache.instance, App.Companion.getCouchbase(), RetrofitProvider.INSTANCE.getSstRetrofit());
    }
}
