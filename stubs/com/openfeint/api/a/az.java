// Stand-in for the outside sign-in/leaderboard/achievement service: a score. Submitting it
// records it in memory on the board for the signed-in player (keeping each player's best).
package com.openfeint.api.a;

import com.openfeint.internal.w;

public class az {

    /** The player the score belongs to. */
    public at a;
    /** The score. */
    public long b;
    /** Display text; when null, the score's decimal is shown. */
    public String e_3;

    public az(long score) {
        this.b = score;
    }

    /** Submits to the board when signed in, then calls the callback (may be null). */
    public void a(n board, l callback) {
        at player = w.a().currentPlayer();
        if (player != null) {
            az entry = new az(b);
            entry.a = player;
            entry.e_3 = e_3 != null ? e_3 : Long.toString(b);
            board.submit(entry);
        }
        if (callback != null) {
            callback.a();
        }
    }
}
