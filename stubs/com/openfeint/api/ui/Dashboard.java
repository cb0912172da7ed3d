// Stand-in for the outside sign-in/leaderboard/achievement service: its dashboard screen.
// Here opening it just signs a local player in, if nobody is signed in yet; no UI is shown.
package com.openfeint.api.ui;

import com.openfeint.api.a.at;
import com.openfeint.internal.w;

public final class Dashboard {

    private Dashboard() {
    }

    /** Opens the dashboard: signs the local player in if nobody is signed in. */
    public static void a() {
        w service = w.a();
        synchronized (service) {
            if (!service.f()) {
                service.signIn(new at("Player", "local"));
            }
        }
    }
}
