/*
 * Stand-in for the TG-Viewer document engine (com.entwrx.tgv), which no registry serves. Only the
 * members the app calls; the engine is a renderer and this stand-in renders nothing.
 */
package com.entwrx.tgv.lib.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's settings. When the engine starts it asks its listeners for the settings
 * (onConfigReady) and then reads the values they set.
 */
public class TGVConfig {

    private static TGVConfig instance;
    private final Map<String, Object> values = new HashMap<>();
    private final List<TGVConfigEventListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized TGVConfig getInstance() {
        if (instance == null) {
            instance = new TGVConfig();
        }
        return instance;
    }

    public void addConfigEventListener(TGVConfigEventListener listener) {
        listeners.add(listener);
    }

    public void removeConfigEventListener(TGVConfigEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setInt(String key, int value) {
        values.put(key, value);
    }

    public synchronized void setString(String key, String value) {
        values.put(key, value);
    }

    /** Engine side: the value set for the key, or the default when none was set. */
    public synchronized int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** Engine side: the value set for the key, or null. */
    public synchronized String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    /** Engine side: asks the listeners for the settings. */
    public void notifyConfigReady() {
        for (TGVConfigEventListener listener : listeners) {
            listener.onConfigReady();
        }
    }
}
