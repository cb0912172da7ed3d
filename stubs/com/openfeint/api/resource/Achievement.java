// Stand-in for the outside sign-in/leaderboard/achievement service: an achievement. Its
// state (unlocked, progress percent) lives in a static in-memory store keyed by id.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class Achievement {

    /** Achievement id -> {unlocked (0/1), progress percent}. */
    private static final Map<String, float[]> STORE = new HashMap<>();

    private final String id;
    /** Unlocked, as of the last load or change. */
    public boolean isUnlocked;
    /** Progress percent, as of the last load or change. */
    public float percentComplete;

    public Achievement(String id) {
        this.id = id;
    }

    /** Loads the state from the store, then calls loaded.onSuccess(). */
    public void load(DoneCallback loaded) {
        synchronized (STORE) {
            copyFrom(state());
        }
        if (loaded != null) {
            loaded.onSuccess();
        }
    }

    /** Unlocks it for good. */
    public void unlock() {
        updateProgression(100.0F);
    }

    /** Reports progress (0..100); the store keeps the highest; 100 or more unlocks. */
    public void updateProgression(float percent) {
        float p = Math.max(0.0F, Math.min(100.0F, percent));
        synchronized (STORE) {
            float[] s = state();
            if (p > s[1]) {
                s[1] = p;
            }
            if (p >= 100.0F) {
                s[0] = 1.0F;
            }
            copyFrom(s);
        }
    }

    private float[] state() {
        return STORE.computeIfAbsent(id, k -> new float[2]);
    }

    private void copyFrom(float[] s) {
        isUnlocked = s[0] != 0.0F;
        percentComplete = s[1];
    }
}
