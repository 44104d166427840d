/*
 * Configures the single Guice injector that AppBootstrapper builds. It binds the Context that
 * every injected class receives, and it scopes settings, state, storage DAOs, managers and timers
 * as singletons. Each of these is created once per injector on first request, and
 * AppBootstrapper.reset builds a new injector, which makes new instances. It also registers the
 * device-management agent's commands in a map keyed by command name and qualified by McCommandMap.
 */
package net.quaritor.securecontentlibrary.bootstrapper;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.config.McCommandMap;
import net.quaritor.securecontentlibrary.common.ApplicationState;
import net.quaritor.securecontentlibrary.common.SharedContentEntityList;
import net.quaritor.securecontentlibrary.common.TaskScheduler;
import net.quaritor.securecontentlibrary.controller.ConfigurationController;
import net.quaritor.securecontentlibrary.managers.CredentialsResolver;
import net.quaritor.securecontentlibrary.managers.DefaultRepositoryManager;
import net.quaritor.securecontentlibrary.managers.DownloadManager;
import net.quaritor.securecontentlibrary.managers.FileEventRecordManager;
import net.quaritor.securecontentlibrary.managers.FilePush.FilePushManager;
import net.quaritor.securecontentlibrary.managers.FilePushScheduleManager;
import net.quaritor.securecontentlibrary.managers.FolderStackManager;
import net.quaritor.securecontentlibrary.managers.InactivityManager;
import net.quaritor.securecontentlibrary.managers.TaskGroupManager;
import net.quaritor.securecontentlibrary.managers.checkin.CheckInManager;
import net.quaritor.securecontentlibrary.managers.checkin.UploadManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentCreationManager;
import net.quaritor.securecontentlibrary.managers.contentcreation.ContentUpdationManager;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.BlockCommand;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.ClearCacheCommand;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.Command;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.LoadConfigurationsCommand;
import net.quaritor.securecontentlibrary.mccommunication.mccommands.UnblockCommand;
import net.quaritor.securecontentlibrary.models.AppSettings;
import net.quaritor.securecontentlibrary.models.HubApplicationSettings;
import net.quaritor.securecontentlibrary.modules.FileFilterModule;
import net.quaritor.securecontentlibrary.modules.SortModule;
import net.quaritor.securecontentlibrary.repository.storage.AppStoredPreferences;
import net.quaritor.securecontentlibrary.repository.storage.ContentDbWrapper;
import net.quaritor.securecontentlibrary.repository.storage.EventLogDao;
import net.quaritor.securecontentlibrary.repository.storage.FavoriteDao;
import net.quaritor.securecontentlibrary.repository.storage.FileDao;
import net.quaritor.securecontentlibrary.repository.storage.FileEventsRecordDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderDao;
import net.quaritor.securecontentlibrary.repository.storage.FolderRepositoryDao;
import net.quaritor.securecontentlibrary.repository.storage.RepositoryDao;
import net.quaritor.securecontentlibrary.repository.storage.RequestDigestDao;
import net.quaritor.securecontentlibrary.repository.storage.SearchOnServerResultDao;
import net.quaritor.securecontentlibrary.repository.storage.SearchSuggestionDao;

/**
 * The application's one Guice module. Classes with an {@code @Inject} constructor or a no-argument
 * constructor are created by Guice as they are asked for; this module adds the application
 * context, keeps one instance of each class whose state the whole application shares, and binds
 * the map of the device-management agent's commands.
 */
public class AppModule extends AbstractModule {

    /**
     * Supplied by AppBootstrapper.createInjector, which passes getApplicationContext(), so
     * injected classes get a context that outlives any single screen.
     */
    private final Context context;

    /**
     * Only stores the context; Guice calls configure when the injector is created.
     */
    public AppModule(final Context context) {
        this.context = context;
    }

    /**
     * Runs once per injector. A class bound twice in here, or a command name added twice to the
     * map, makes Guice fail when the injector is created.
     */
    @Override
    protected void configure() {
        // Any @Inject Context parameter receives this instance rather than an Activity, so the
        // singletons below hold no reference to a screen.
        bind(Context.class).toInstance(context);

        // settings and application state
        bind(AppSettings.class).in(Singleton.class);
        // Singleton scope means every class that injects these settings shares one instance, so a
        // change made by one screen is seen by the others.
        bind(HubApplicationSettings.class).in(Singleton.class);
        // ApplicationState is also annotated @Singleton; this binding gives the same per-injector
        // scope.
        bind(ApplicationState.class).in(Singleton.class);
        bind(SharedContentEntityList.class).in(Singleton.class);
        bind(AppStoredPreferences.class).in(Singleton.class);
        // the filter and the sort the user chose apply to every listing
        bind(FileFilterModule.class).in(Singleton.class);
        bind(SortModule.class).in(Singleton.class);

        // storage
        bind(ContentDbWrapper.class).in(Singleton.class);
        // One instance of each DAO per injector, shared by every manager that injects it.
        bind(RepositoryDao.class).in(Singleton.class);
        bind(FolderDao.class).in(Singleton.class);
        bind(FileDao.class).in(Singleton.class);
        bind(FolderRepositoryDao.class).in(Singleton.class);
        bind(FavoriteDao.class).in(Singleton.class);
        bind(EventLogDao.class).in(Singleton.class);
        bind(FileEventsRecordDao.class).in(Singleton.class);
        bind(RequestDigestDao.class).in(Singleton.class);
        bind(SearchSuggestionDao.class).in(Singleton.class);
        bind(SearchOnServerResultDao.class).in(Singleton.class);

        // managers, timers and the task groups
        bind(TaskGroupManager.class).in(Singleton.class);
        // Timers and schedulers must be singletons, or each injection point would start its own
        // schedule.
        bind(TaskScheduler.class).in(Singleton.class);
        bind(ConfigurationController.class).in(Singleton.class);
        bind(InactivityManager.class).in(Singleton.class);
        bind(DownloadManager.class).in(Singleton.class);
        bind(FilePushManager.class).in(Singleton.class);
        bind(FilePushScheduleManager.class).in(Singleton.class);
        bind(CheckInManager.class).in(Singleton.class);
        bind(UploadManager.class).in(Singleton.class);
        bind(ContentCreationManager.class).in(Singleton.class);
        bind(ContentUpdationManager.class).in(Singleton.class);
        bind(FolderStackManager.class).in(Singleton.class);
        bind(FileEventRecordManager.class).in(Singleton.class);
        bind(DefaultRepositoryManager.class).in(Singleton.class);
        // Everything bound from the task groups to here is rebuilt from scratch when the injector
        // is reset.
        bind(CredentialsResolver.class).in(Singleton.class);

        // commands of the device-management agent, by the name the agent sends
        final MapBinder<String, Command> commands =
                MapBinder.newMapBinder(binder(), String.class, Command.class, McCommandMap.class);
        // Each command is a singleton inside the map, so every lookup of a name returns the same
        // command object. For example, injecting Map<String, Command> annotated @McCommandMap and
        // calling get(BlockCommand.COMMAND_NAME) gives the one BlockCommand; an unknown name gives
        // null.
        commands.addBinding(BlockCommand.COMMAND_NAME).to(BlockCommand.class).in(Singleton.class);
        commands.addBinding(UnblockCommand.COMMAND_NAME).to(UnblockCommand.class).in(Singleton.class);
        commands.addBinding(ClearCacheCommand.COMMAND_NAME).to(ClearCacheCommand.class).in(Singleton.class);
        // Adding a new agent command takes a binding like these four, with its own distinct
        // COMMAND_NAME.
        commands.addBinding(LoadConfigurationsCommand.COMMAND_NAME).to(LoadConfigurationsCommand.class).in(Singleton.class);
    }
}
