// Stand-in for the outside sign-in/leaderboard/achievement service: the listener that receives
// a leaderboard's scores (a List of az, best first).
package com.openfeint.api.a;

import java.util.List;

public abstract class i {

    public abstract void a(List entries);
}
