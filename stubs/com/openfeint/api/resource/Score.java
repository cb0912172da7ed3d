// Stand-in for the outside sign-in/leaderboard/achievement service: a score. Submitting it
// records it in memory on the board for the signed-in player (keeping each player's best).
package com.openfeint.api.resource;

import com.openfeint.internal.OpenFeintInternal;

public class Score {

    /** The player the score belongs to. */
    public User user;
    /** The score. */
    public long score;
    /** Display text; when null, the score's decimal is shown. */
    public String displayText;

    public Score(long score) {
        this.score = score;
    }

    /** Submits to the board when signed in, then calls the callback (may be null). */
    public void submitTo(Leaderboard board, DoneCallback callback) {
        User player = OpenFeintInternal.getInstance().getCurrentUser();
        if (player != null) {
            Score entry = new Score(score);
            entry.user = player;
            entry.displayText = displayText != null ? displayText : Long.toString(score);
            board.submit(entry);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
