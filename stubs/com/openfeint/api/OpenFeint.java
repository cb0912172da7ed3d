// Stand-in for the outside sign-in/leaderboard/achievement service: the public view of the
// current sign-in, read from the in-memory service state.
package com.openfeint.api;

import com.openfeint.api.resource.User;
import com.openfeint.internal.OpenFeintInternal;

public final class OpenFeint {

    private OpenFeint() {
    }

    /** True while a player is signed in. */
    public static boolean isUserLoggedIn() {
        return OpenFeintInternal.getInstance().isUserLoggedIn();
    }

    /** The signed-in player, or null when signed out. */
    public static User getCurrentUser() {
        return OpenFeintInternal.getInstance().getCurrentUser();
    }
}
