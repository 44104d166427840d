package net.quaritor.securecontentlibrary.bootstrapper;

import android.content.Context;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Holds the application's Guice injector. The application creates it once at start-up with
 * {@link #initialize(Context)}; every other class reaches it through {@link #getInstance()} (or
 * {@link #getComponent()}) and has its {@code @Inject} members filled with
 * {@code getInjector().injectMembers(this)}.
 */
public final class AppBootstrapper {

    private static AppBootstrapper instance;

    private volatile Injector injector;

    private AppBootstrapper(final Context context) {
        injector = createInjector(context);
    }

    /**
     * Creates the bootstrapper and its injector for the given context; called by the application
     * when it starts. Later calls keep the injector that exists.
     *
     * @param context any context of the application, its application context is used
     * @return the bootstrapper
     */
    public static synchronized AppBootstrapper initialize(final Context context) {
        if (instance == null) {
            instance = new AppBootstrapper(context);
        }
        return instance;
    }

    /**
     * @return the bootstrapper made by {@link #initialize(Context)}
     */
    public static synchronized AppBootstrapper getInstance() {
        return instance;
    }

    /**
     * Same as {@link #getInstance()}.
     *
     * @return the bootstrapper made by {@link #initialize(Context)}
     */
    public static AppBootstrapper getComponent() {
        return getInstance();
    }

    /**
     * @return the injector that creates the application's objects and injects their members
     */
    public Injector getInjector() {
        return injector;
    }

    /**
     * Replaces the injector with a new one, so that every singleton (settings, managers, task
     * groups, timers) starts fresh, as after a logout.
     *
     * @param context any context of the application, its application context is used
     */
    public void reset(final Context context) {
        injector = createInjector(context);
    }

    private static Injector createInjector(final Context context) {
        return Guice.createInjector(new AppModule(context.getApplicationContext()));
    }
}
