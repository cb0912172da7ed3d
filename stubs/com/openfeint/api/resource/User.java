// Stand-in for the outside sign-in/leaderboard/achievement service: a player, held in memory
// with a display name and an id.
package com.openfeint.api.resource;

public final class User {

    /** Display name. */
    public String name;

    private final String id;

    public User(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /** The player's id. */
    public String userID() {
        return id;
    }
}
