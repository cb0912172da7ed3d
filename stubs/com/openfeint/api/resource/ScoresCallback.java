// Stand-in for the outside sign-in/leaderboard/achievement service: the listener that receives
// a leaderboard's scores (a List of Score, best first).
package com.openfeint.api.resource;

import java.util.List;

public abstract class ScoresCallback {

    public abstract void onSuccess(List entries);
}
