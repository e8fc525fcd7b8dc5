package com.velreren.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named command channel inside the app: one listener per name, a later registration replaces
 * the earlier, and a command nobody registered is dropped.
 */
public class SimpleCmd {
    public interface SimpleCmdListener {
        void onCmd(Object[] args);
    }

    private static final SimpleCmd sInstance = new SimpleCmd();
    private final Map<String, SimpleCmdListener> mListeners = new ConcurrentHashMap<>();

    public static SimpleCmd getsInstane() {
        return sInstance;
    }

    public void registerCmd(String name, SimpleCmdListener listener) {
        mListeners.put(name, listener);
    }

    public void sendCmd(String name, Object[] args) {
        SimpleCmdListener listener = mListeners.get(name);
        if (listener != null) {
            listener.onCmd(args);
        }
    }
}
