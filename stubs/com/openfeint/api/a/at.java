// Stand-in for the outside sign-in/leaderboard/achievement service: a player, held in memory
// with a display name and an id.
package com.openfeint.api.a;

public final class at {

    /** Display name. */
    public String a;

    private final String id;

    public at(String name, String id) {
        this.a = name;
        this.id = id;
    }

    /** The player's id. */
    public String d() {
        return id;
    }
}
