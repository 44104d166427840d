package net.quaritor.securecontentlibrary.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.function.Consumer;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;

/**
 * The binding to the device-management agent's service that ContentLibraryServiceManager and
 * McAgentClient use: an explicit Intent (ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION in the
 * package McPackageNames.MOBICONTROL_PACKAGE) bound with BIND_AUTO_CREATE. It logs under its owner's
 * name and tells the owner when the service is connected (its binder) and when it goes away: true when
 * the binding died or has no binder, so the owner releases it; false after a plain disconnect, from
 * which the system reconnects by itself.
 */
final class AgentServiceConnection implements ServiceConnection {

    private final Context context;
    private final String owner;
    private final Consumer<IBinder> connected;
    private final Consumer<Boolean> disconnected;

    AgentServiceConnection(final Context context, final String owner, final Consumer<IBinder> connected,
                           final Consumer<Boolean> disconnected) {
        this.context = context;
        this.owner = owner;
        this.connected = connected;
        this.disconnected = disconnected;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info("[" + owner + "][onServiceConnected] : " + name);
        connected.accept(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.warn("[" + owner + "][onServiceDisconnected] : " + name);
        disconnected.accept(false);
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Logger.warn("[" + owner + "][onBindingDied] : " + name);
        disconnected.accept(true);
    }

    @Override
    public void onNullBinding(ComponentName name) {
        Logger.error("[" + owner + "][onNullBinding] : " + name);
        disconnected.accept(true);
    }

    /**
     * Binds the service; when it cannot be bound, logs that (as the owner's method, with the
     * message unavailable), releases the binding and returns false.
     */
    boolean bind(final String method, final String unavailable) {
        final Intent intent = new Intent(ContentLibraryConstants.CONTENT_LIBRARY_SERVICE_ACTION)
                .setPackage(ContentLibraryConstants.McPackageNames.MOBICONTROL_PACKAGE);
        boolean bound;
        try {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.error("[" + owner + "][" + method + "] : SecurityException: ", e);
            bound = false;
        }
        if (!bound) {
            Logger.error("[" + owner + "][" + method + "] : " + unavailable);
            unbind();
        }
        return bound;
    }

    void unbind() {
        try {
            context.unbindService(this);
        } catch (IllegalArgumentException e) {
            Logger.warn("[" + owner + "][unbind] : " + e.getMessage());
        }
    }
}
