// Stand-in for the outside sign-in/leaderboard/achievement service: the service's core.
// Here it only remembers, in memory, the delegate it was started with and which local
// player (if any) is signed in. Nothing leaves the machine.
package com.openfeint.internal;

import android.content.Context;

import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.User;

public final class OpenFeintInternal {

    private static OpenFeintInternal instance;

    private OpenFeintDelegate delegate;
    private User player;

    private OpenFeintInternal() {
    }

    /** The one instance, created on first use. */
    public static synchronized OpenFeintInternal getInstance() {
        if (instance == null) {
            instance = new OpenFeintInternal();
        }
        return instance;
    }

    /** Starts the service: keeps the delegate; nobody is signed in at start. */
    public static void initialize(Context ctx, OpenFeintDelegate delegate) {
        OpenFeintInternal service = getInstance();
        synchronized (service) {
            service.delegate = delegate;
            service.player = null;
        }
    }

    /** True while a player is signed in. */
    public synchronized boolean isUserLoggedIn() {
        return player != null;
    }

    /** The signed-in player, or null. */
    public synchronized User getCurrentUser() {
        return player;
    }

    /** Signs the given player in. */
    public synchronized void signIn(User p) {
        player = p;
    }
}
