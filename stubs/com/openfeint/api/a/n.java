// Stand-in for the outside sign-in/leaderboard/achievement service: a leaderboard. Boards live
// in a static in-memory map by id; each holds one entry per player, that player's best.
package com.openfeint.api.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class n {

    /** Board id -> (player id -> best entry). */
    private static final Map<String, Map<String, az>> BOARDS = new HashMap<>();

    private final String id;

    public n(String id) {
        this.id = id;
    }

    /** Hands the board's scores, best first, to the listener. */
    public void a(i listener) {
        List<az> entries = new ArrayList<>();
        synchronized (BOARDS) {
            Map<String, az> board = BOARDS.get(id);
            if (board != null) {
                for (az kept : board.values()) {
                    az copy = new az(kept.b);
                    copy.a = kept.a;
                    copy.e_3 = kept.e_3;
                    entries.add(copy);
                }
            }
        }
        entries.sort((x, y) -> Long.compare(y.b, x.b));
        listener.a(entries);
    }

    /** Keeps the entry unless its player already has an equal or higher one here. */
    void submit(az entry) {
        synchronized (BOARDS) {
            Map<String, az> board = BOARDS.computeIfAbsent(id, k -> new LinkedHashMap<String, az>());
            az old = board.get(entry.a.d());
            if (old == null || entry.b > old.b) {
                board.put(entry.a.d(), entry);
            }
        }
    }
}
