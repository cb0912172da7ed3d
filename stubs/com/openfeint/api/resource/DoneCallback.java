// Stand-in for the outside sign-in/leaderboard/achievement service: a plain "done" callback,
// called after a score submission or an achievement load.
package com.openfeint.api.resource;

public abstract class DoneCallback {

    public abstract void onSuccess();
}
