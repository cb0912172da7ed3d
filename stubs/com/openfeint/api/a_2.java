// Stand-in for the outside sign-in/leaderboard/achievement service: the public view of the
// current sign-in, read from the in-memory service state.
package com.openfeint.api;

import com.openfeint.api.a.at;
import com.openfeint.internal.w;

public final class a_2 {

    private a_2() {
    }

    /** True while a player is signed in. */
    public static boolean b() {
        return w.a().f();
    }

    /** The signed-in player, or null when signed out. */
    public static at a() {
        return w.a().currentPlayer();
    }
}
