/*
 * Keeps objects in memory for the life of one instance, keyed by string, and writes nothing to
 * disk. Put replaces any value under the key, fetch returns null for both a missing key and a
 * stored null, and no synchronization is done around the map.
 */
package eu.valvolix.web.service;

import android.util.Log;

import eu.valvolix.web.baseactivity.Settings;

import java.util.HashMap;

public class RuntimeStorage {

    private HashMap<String, Object> mainStorage;

    public RuntimeStorage() {
        mainStorage = new HashMap<>(5);
    }

    /**
     * Removing first gives the same result as a plain put, which already replaces the old value.
     */
    public void putToMainStorage(String key, Object object) {
        if (!mainStorage.isEmpty()) {
            if (mainStorage.containsKey(key))
                mainStorage.remove(key);
        }
        mainStorage.put(key, object);
    }
    public void deleteFromMainStorage(String key) {
        if (Settings.useLogger) Log.w("Lotto:", "deleteFromMainStorage(String key) ---> Called with key: " + key);
        if (!mainStorage.isEmpty()) {
            if (mainStorage.containsKey(key))
                mainStorage.remove(key);

            // Logged whenever the map is non-empty, even when the key was absent and nothing was
            // removed.
            if (Settings.useLogger) Log.w("Lotto:", "deleteFromMainStorage(String key): Deleted");
        }
    }
    public Object fetchFromMainStorage(String key) {
        if (Settings.useLogger) Log.w("Lotto:", "fetchFromMainStorage(String key): Called with key: " + key);
        Object object = null;
        if (!mainStorage.isEmpty()) {
            if (mainStorage.containsKey(key))
                object = mainStorage.get(key);
            if (object != null) {
                if (Settings.useLogger) Log.w("Lotto:", "fetchFromMainStorage(String key): " + key + " " + object.toString());
            }
            else {
                if (Settings.useLogger) Log.w("Lotto:", "fetchFromMainStorage(String key): " + key + " " + null);
            }
        }
        return object;
    }
}
