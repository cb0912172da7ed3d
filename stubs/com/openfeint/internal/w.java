// Stand-in for the outside sign-in/leaderboard/achievement service: the service's core.
// Here it only remembers, in memory, the delegate it was started with and which local
// player (if any) is signed in. Nothing leaves the machine.
package com.openfeint.internal;

import android.content.Context;

import com.openfeint.api.a.at;
import com.openfeint.api.d;

public final class w {

    private static w instance;

    private d delegate;
    private at player;

    private w() {
    }

    /** The one instance, created on first use. */
    public static synchronized w a() {
        if (instance == null) {
            instance = new w();
        }
        return instance;
    }

    /** Starts the service: keeps the delegate; nobody is signed in at start. */
    public static void a(Context ctx, d delegate) {
        w service = a();
        synchronized (service) {
            service.delegate = delegate;
            service.player = null;
        }
    }

    /** True while a player is signed in. */
    public synchronized boolean f() {
        return player != null;
    }

    /** Stand-in wiring: the signed-in player, or null. */
    public synchronized at currentPlayer() {
        return player;
    }

    /** Stand-in wiring: signs the given player in. */
    public synchronized void signIn(at p) {
        player = p;
    }
}
