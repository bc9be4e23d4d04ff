package com.ss.android.common;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands commands the server sends for this device to the registered handlers. No command channel
 * is rebuilt here, so a resume finds no pending commands.
 */
public class CommandDispatcher {
    private static final CommandDispatcher sInstance = new CommandDispatcher();

    private final List<ICommandHandler> mHandlers = new ArrayList<>();

    public interface ICommandHandler {
        void handleCommand(long serial, String command, JSONObject msg);
    }

    public static CommandDispatcher getInstance() {
        return sInstance;
    }

    public synchronized void addCommandHandler(ICommandHandler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    /**
     * Checks for pending commands when the app comes to the front.
     */
    public void onResume() {
    }
}
