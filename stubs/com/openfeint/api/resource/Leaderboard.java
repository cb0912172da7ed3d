// Stand-in for the outside sign-in/leaderboard/achievement service: a leaderboard. Boards live
// in a static in-memory map by id; each holds one entry per player, that player's best.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard {

    /** Board id -> (player id -> best entry). */
    private static final Map<String, Map<String, Score>> BOARDS = new HashMap<>();

    private final String id;

    public Leaderboard(String id) {
        this.id = id;
    }

    /** Hands the board's scores, best first, to the listener. */
    public void getScores(ScoresCallback listener) {
        List<Score> entries = new ArrayList<>();
        synchronized (BOARDS) {
            Map<String, Score> board = BOARDS.get(id);
            if (board != null) {
                for (Score kept : board.values()) {
                    Score copy = new Score(kept.score);
                    copy.user = kept.user;
                    copy.displayText = kept.displayText;
                    entries.add(copy);
                }
            }
        }
        entries.sort((x, y) -> Long.compare(y.score, x.score));
        listener.onSuccess(entries);
    }

    /** Keeps the entry unless its player already has an equal or higher one here. */
    void submit(Score entry) {
        synchronized (BOARDS) {
            Map<String, Score> board = BOARDS.computeIfAbsent(id, k -> new LinkedHashMap<String, Score>());
            Score old = board.get(entry.user.userID());
            if (old == null || entry.score > old.score) {
                board.put(entry.user.userID(), entry);
            }
        }
    }
}
