package net.quaritor.securecontentlibrary;

import android.app.Application;

import net.quaritor.securecontentlibrary.bootstrapper.AppBootstrapper;

/**
 * The application: creates the injector before any screen, service or receiver asks for it.
 */
public class HubApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrapper.initialize(this);
    }
}
