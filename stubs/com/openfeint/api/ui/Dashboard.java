// Stand-in for the outside sign-in/leaderboard/achievement service: its dashboard screen.
// Here opening it just signs a local player in, if nobody is signed in yet; no UI is shown.
package com.openfeint.api.ui;

import com.openfeint.api.resource.User;
import com.openfeint.internal.OpenFeintInternal;

public final class Dashboard {

    private Dashboard() {
    }

    /** Opens the dashboard: signs the local player in if nobody is signed in. */
    public static void open() {
        OpenFeintInternal service = OpenFeintInternal.getInstance();
        synchronized (service) {
            if (!service.isUserLoggedIn()) {
                service.signIn(new User("Player", "local"));
            }
        }
    }
}
