package net.quaritor.securecontentlibrary;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;

/**
 * The application: creates the injector before any screen, service or receiver asks for it.
 * WorkManager (file-event record sync) initialises on demand from the configuration given here,
 * as the manifest carries no initialisation provider for it.
 */
public class HubApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrapper.initialize(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
