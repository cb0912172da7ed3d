package com.garsavia.engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's progress and settings, kept in the SharedPreferences named by the profile. A new
 * profile starts with sound on and the first army and battlefield unlocked and chosen.
 */
public final class SaveData {
  public boolean soundEnabled = true;
  public boolean unlocksChanged;
  public boolean showIntro = true;
  public int playSeconds;
  public int lastSeconds;
  public int coins;
  public int newInfoCount;
  public int controlScheme;
  public int campaignsWon;
  public int soldierKills;
  public int jeepKills;
  public int tankKills;
  public int heliKills;
  // best score of game modes 0, 1 and 2
  public int bestNormal;
  public int bestTimed;
  public int bestMode2;
  public int selectedArmy = 1;
  public int selectedField = 1;
  public long scoreWeek;
  public int weeklyScore;
  public int achievementId;
  public float achievementProgress;
  // armies 1 to 5 and battlefields 1 to 8
  public boolean[] armyUnlocked = new boolean[6];
  public boolean[] fieldUnlocked = new boolean[9];
  // per item slot: charges owned, whether the slot is in play, frames until it can be used again
  public int[] charges = new int[9];
  public boolean[] upgradeUnlocked = new boolean[9];
  public int[] cooldowns = new int[9];
  // digits the HUD draws: the best score, the coins just earned, the coin balance
  public int[] bestDigits = new int[9];
  public int[] earnedDigits = new int[9];
  public int[] coinDigits = new int[9];

  public final void load(Context context, String profile) {
    SharedPreferences p = context.getSharedPreferences(profile, Context.MODE_PRIVATE);
    soundEnabled = p.getBoolean("soundEnabled", true);
    showIntro = p.getBoolean("showIntro", true);
    playSeconds = p.getInt("playSeconds", 0);
    coins = p.getInt("coins", 0);
    newInfoCount = p.getInt("newInfoCount", 0);
    controlScheme = p.getInt("controlScheme", 0);
    campaignsWon = p.getInt("campaignsWon", 0);
    soldierKills = p.getInt("soldierKills", 0);
    jeepKills = p.getInt("jeepKills", 0);
    tankKills = p.getInt("tankKills", 0);
    heliKills = p.getInt("heliKills", 0);
    bestNormal = p.getInt("bestNormal", 0);
    bestTimed = p.getInt("bestTimed", 0);
    bestMode2 = p.getInt("bestMode2", 0);
    selectedArmy = p.getInt("selectedWeapon", 1);
    selectedField = p.getInt("selectedVehicle", 1);
    scoreWeek = p.getLong("scoreWeek", 0);
    weeklyScore = p.getInt("weeklyScore", 0);
    for (int i = 0; i < 9; i++) {
      if (i < 6) {
        armyUnlocked[i] = p.getBoolean("weaponUnlocked" + i, i == 1);
      }
      fieldUnlocked[i] = p.getBoolean("vehicleUnlocked" + i, i == 1);
      charges[i] = p.getInt("charges" + i, 0);
    }
  }

  public final void persist(Context context, String profile) {
    SharedPreferences.Editor e = context.getSharedPreferences(profile, Context.MODE_PRIVATE).edit();
    e.putBoolean("soundEnabled", soundEnabled);
    e.putBoolean("showIntro", showIntro);
    e.putInt("playSeconds", playSeconds);
    e.putInt("coins", coins);
    e.putInt("newInfoCount", newInfoCount);
    e.putInt("controlScheme", controlScheme);
    e.putInt("campaignsWon", campaignsWon);
    e.putInt("soldierKills", soldierKills);
    e.putInt("jeepKills", jeepKills);
    e.putInt("tankKills", tankKills);
    e.putInt("heliKills", heliKills);
    e.putInt("bestNormal", bestNormal);
    e.putInt("bestTimed", bestTimed);
    e.putInt("bestMode2", bestMode2);
    e.putInt("selectedWeapon", selectedArmy);
    e.putInt("selectedVehicle", selectedField);
    e.putLong("scoreWeek", scoreWeek);
    e.putInt("weeklyScore", weeklyScore);
    for (int i = 0; i < 9; i++) {
      if (i < 6) {
        e.putBoolean("weaponUnlocked" + i, armyUnlocked[i]);
      }
      e.putBoolean("vehicleUnlocked" + i, fieldUnlocked[i]);
      e.putInt("charges" + i, charges[i]);
    }
    e.commit();
    unlocksChanged = false;
  }
}
