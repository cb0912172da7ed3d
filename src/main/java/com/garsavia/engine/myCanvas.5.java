package com.garsavia.engine;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import com.openfeint.api.a.az;
import com.openfeint.api.ui.Dashboard;
import com.galsaria.game.ArcadeCanvas;
import java.util.List;

public class myCanvas extends ArcadeCanvas implements SensorEventListener, SurfaceHolder.Callback {
    static int gameMode;
    private static int bgScrollX;
    private static Bitmap[] fontBitmaps;
    static boolean arcadeMode;
    private static Bitmap backgroundBitmap;
    private static Bitmap helpImage;
    private static Bitmap uiUnitsBitmap;
    private static Bitmap barImage;
    private static Bitmap bannerBitmap;
    private static Bitmap controlSheet;
    private static int cameraX;
    private static int spawnBudget;
    private static int dragX;
    private static int dragY;
    private static int fireCooldown;
    private static int ammo;
    private static int crateBudget;
    private static int cash;
    private static int bonusSpawn;
    private static boolean drawGrid;
    private static int cursorX;
    private static int stageCounter;
    private static int stageProgress;
    private static int baseLevel;
    private static int budget;
    private static int enemiesLeft;
    private static int soldiersKilled;
    private static int frameCount2;
    private static int lastWave;
    private static int currentPage;
    private static int helpPageCount;
    private static int currentLevel;
    private static int cameraX2;
    private static int cameraY;
    private static Soldier[] units;
    private static int unitCount;
    private static int explosions;
    private static int selectedUnit;
    private static int rocketCount;
    private static int heliKills;
    private static int comboTimer;
    private static int clockTimer;
    private static int bonusTick;
    private static TileMap map;
    private static Matrix scaleMatrix = new Matrix();
    private static Handler uiHandler = new Handler();
    private static int clickSound = -1;
    private static int landSound = -1;
    private static int buySound = -1;
    boolean adShown;
    private int shakeTimer;
    private float zoomScale;
    private int fadeAlpha;
    private int fadeStep;
    private int hudY;
    private Typeface typeface;
    List leaderboardEntries;
    int messageResId;
    String messageText;
    String buyMessage;
    private Long startTime2;
    private int frameCount;
    private long currentWeek;
    private Handler handler = new Handler();
    private Runnable drawTask = new AdShowTask(this);
    private Rect destRect = new Rect();
    private Rect srcRect = new Rect();
    /**
     * Coin price of each shop item, by item index 0 to 2.
     */
    private int[] rewardThresholds = {120, 200, 1000};
    /**
     * Highest level each shop item can be bought to, by the same index as rewardThresholds.
     */
    private int[] rewardValues = {9, 9, 9};
    private Runnable newInfoTask = new NewInfoTask(this);
    private Runnable shopMessageTask = new ShopMessageTask(this);
    private Runnable boughtTask = new BoughtTask(this);
    private SaveData save;

    /**
     * Runs each frame for every non-gameplay state chosen by gameState and handles that screen's
     * touches and back key.
     */
    @Override
    public final void onOtherState() {
        paint.setTypeface(this.typeface);
        switch (gameState) {
            case 1: {
                drawLogo();
                // Page 2 puts the shop label at the top right, so these icons are left out there
                // to keep their hit boxes from overlapping it.
                if (this.frameCount != 2) {
                    paint.setAlpha(255);
                    int tempXpos = surfaceWidth - 52;
                    this.destRect.set(tempXpos, 8, tempXpos + 48, 56);
                    if (save.musicOn) {
                        this.srcRect.set(0, 0, 48, 48);
                    } else {
                        this.srcRect.set(48, 0, 96, 48);
                    }
                    canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                    // Buttons act on a release and clear touchReleased, so one release triggers at
                    // most one button per frame.
                    if (touchX >= tempXpos && touchY >= 8.0F && touchX < tempXpos + 48 && touchY < 56.0F && touchReleased) {
                        touchReleased = false;
                        save.musicOn = !save.musicOn;
                        playSound(clickSound);
                    }
                    // Icons sit 80 px apart, going leftward from surfaceWidth - 52.
                    tempXpos -= 80;
                    this.destRect.set(tempXpos, 8, tempXpos + 48, 56);
                    this.srcRect.set(96, 0, 144, 48);
                    canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                    if (touchX >= tempXpos && touchY >= 8.0F && touchX < tempXpos + 48 && touchY < 56.0F && touchReleased) {
                        touchReleased = false;
                        playSound(clickSound);
                        showPadsScreen();
                    }
                    tempXpos -= 80;
                    this.destRect.set(tempXpos, 8, tempXpos + 48, 56);
                    this.srcRect.set(144, 0, 192, 48);
                    canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                    if (touchX >= tempXpos && touchY >= 8.0F && touchX < tempXpos + 48 && touchY < 56.0F && touchReleased) {
                        touchReleased = false;
                        playSound(clickSound);
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse("http://twitter.com/examplestudio"));
                        getActivity().startActivity(i);
                    }
                }
                int panelY = surfaceHeight - 100;
                // A REPLACE clip limits drawPaint to a 34 px band. The full-surface clip must be
                // restored right after, or the rest of the frame would be clipped to this band.
                canvas.clipRect(0.0F, panelY, surfaceWidth, panelY + 34, Region.Op.REPLACE);
                paint.setARGB(160, 0, 0, 0);
                canvas.drawPaint(paint);
                canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
                paint.setAlpha(255);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                switch (this.frameCount) {
                    case 0: {
                        // Text baselines sit 30 px below baseY and hit boxes cover baseY to baseY
                        // + 32, inside the dark band, which starts one pixel lower.
                        int baseY = surfaceHeight - 101;
                        canvas.drawText(getResources().getString(R.string.menu_play), 35.0F, baseY + 30, paint);
                        if (touchX >= 35.0F && touchY >= baseY && touchX < 91.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            // Every page change rearms this zoom-in and clears the shake.
                            this.zoomScale = 2.8F;
                            this.shakeTimer = 0;
                            this.frameCount = 2;
                        }
                        canvas.drawText(getResources().getString(R.string.menu_howto), 135.0F, baseY + 30, paint);
                        if (touchX >= 135.0F && touchY >= baseY && touchX < 225.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            this.hudY = 1;
                            showHelp();
                            return;
                        }
                        canvas.drawText(getResources().getString(R.string.menu_hq), 257.0F, baseY + 30, paint);
                        if (touchX >= 257.0F && touchY >= baseY && touchX < 301.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            this.zoomScale = 2.8F;
                            this.shakeTimer = 0;
                            this.frameCount = 1;
                            save.showIntro = false;
                        }
                        canvas.drawText(getResources().getString(R.string.menu_profile), 337.0F, baseY + 30, paint);
                        if (touchX >= 337.0F && touchY >= baseY && touchX < 381.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            Dashboard.a();
                        }
                        break;
                    }
                    case 1: {
                        int baseY = surfaceHeight - 101;
                        canvas.drawText(getResources().getString(R.string.menu_stats), 35.0F, baseY + 30, paint);
                        if (touchX >= 35.0F && touchY >= baseY && touchX < 83.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            showStatsScreen();
                        }
                        canvas.drawText(getResources().getString(R.string.menu_blog), 155.0F, baseY + 30, paint);
                        if (touchX >= 155.0F && touchY >= baseY && touchX < 231.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            Intent r = new Intent("android.intent.action.VIEW");
                            r.setData(Uri.parse("http://studio.example/miniarmy/"));
                            getActivity().startActivity(r);
                        }
                        canvas.drawText(getResources().getString(R.string.menu_more), 265.0F, baseY + 30, paint);
                        if (touchX >= 265.0F && touchY >= baseY && touchX < 341.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            Intent internalIntent = new Intent("android.intent.action.VIEW");
                            internalIntent.setData(Uri.parse("market://search?q=pub:ExampleStudio"));
                            getActivity().startActivity(internalIntent);
                        }
                        break;
                    }
                    case 2: {
                        int baseY = surfaceHeight - 101;
                        canvas.drawText(getResources().getString(R.string.menu_classic), 35.0F, baseY + 30, paint);
                        if (touchX >= 35.0F && touchY >= baseY && touchX < 91.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            startNormalGame();
                        }
                        baseY = surfaceHeight - 101;
                        canvas.drawText(getResources().getString(R.string.menu_arcade), 155.0F, baseY + 30, paint);
                        if (touchX >= 155.0F && touchY >= baseY && touchX < 219.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            // arcadeMode is set before both calls below.
                            arcadeMode = true;
                            submitStats();
                            startArcadeGame();
                        }
                        canvas.drawText(getResources().getString(R.string.menu_moremodes), 265.0F, baseY + 30, paint);
                        if (touchX >= 265.0F && touchY >= baseY && touchX < 341.0F && touchY < baseY + 32 && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            Intent o = new Intent("android.intent.action.VIEW");
                            o.setData(Uri.parse("market://details?id=com.miniarmy.engine"));
                            getActivity().startActivity(o);
                        }
                        int shopX = surfaceWidth - 70;
                        canvas.drawText(getResources().getString(R.string.menu_shop), shopX, 38.0F, paint);
                        if (touchX >= shopX && touchY >= 8.0F && touchX < shopX + 56 && touchY < 40.0F && touchReleased) {
                            touchReleased = false;
                            playSound(clickSound);
                            loadBitmaps();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // backLatched turns a held key into a single press. It has to be cleared elsewhere
                // before back works again.
                if (backHeld && !backLatched) {
                    backLatched = true;
                    // back from a sub menu returns to the main menu, else leaves the game
                    if (this.frameCount > 0) {
                        playSound(clickSound);
                        this.zoomScale = 2.8F;
                        this.shakeTimer = 0;
                        this.frameCount = 0;
                        // This break leaves the gameState switch, so finishWithResult runs only
                        // when the back key is pressed on page 0.
                        break;
                    }
                    finishWithResult();
                }
                break;
            }
            case 3: {
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(24.0F);
                canvas.getWidth();
                canvas.getHeight();
                barImage = BitmapFactory.decodeResource(resources, R.drawable.uidigits);
                fontBitmaps[3] = BitmapFactory.decodeResource(resources, R.drawable.fx);
                fontBitmaps[12] = BitmapFactory.decodeResource(resources, R.drawable.o01);
                fontBitmaps[13] = BitmapFactory.decodeResource(resources, R.drawable.clouds);
                fontBitmaps[14] = BitmapFactory.decodeResource(resources, R.drawable.pu);
                // Tiles are 24 px. The top 48 px is left out of the row count and one row is added
                // back, e.g. 480x320 gives 20 columns and 272/24 + 1 = 12 rows.
                map = new TileMap(surfaceWidth / 24, (surfaceHeight - 48) / 24 + 1);
                // The newinfo string must parse as an integer, or Integer.valueOf throws
                // NumberFormatException.
                int version = Integer.valueOf(getResources().getString(R.string.newinfo));
                // A stored count above 99 is treated as out of range and the info is shown again.
                // Storing the version afterwards keeps it from showing on every start.
                if (save.newInfoCount < version || save.newInfoCount > 99) {
                    uiHandler.post(this.newInfoTask);
                    save.newInfoCount = version;
                }
                startPlay();
                break;
            }
            case 50: {
                canvas.clipRect(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
                paint.setAlpha(255);
                canvas.drawRGB(255, 255, 255);
                // The two clip bands together cover everything below h/2 - 100. Each draws the
                // same image at the same spot.
                canvas.clipRect(0.0F, (canvas.getHeight() >> 1) - 100, canvas.getWidth(), (canvas.getHeight() >> 1) - 100 + 155, Region.Op.REPLACE);
                canvas.drawBitmap(helpImage, (canvas.getWidth() >> 1) - 126, (canvas.getHeight() >> 1) - 100, paint);
                canvas.clipRect(0.0F, (canvas.getHeight() >> 1) + 55, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
                canvas.drawBitmap(helpImage, (canvas.getWidth() >> 1) - 126, (canvas.getHeight() >> 1) - 100, paint);
                // helpImage is recycled on leaving this state, so it has to be decoded again
                // before anything draws it.
                if (getFrameTick() > 72) {
                    gameState = 3;
                    helpImage.recycle();
                }
                break;
            }
            case 51: {
                paint.setAntiAlias(true);
                drawLogo();
                // scroll the list towards the target entry
                if (cameraX2 != currentLevel) {
                    // The shift binds after the subtraction, so each frame moves half the
                    // remaining distance to 78, at least 4: from 0 it goes 39, 58, 68, 73, 77, and
                    // the switch happens on the fifth frame, once past 76. The 78 matches the row
                    // pitch added to baseY below.
                    int step = 78 - cameraY >> 1;
                    cameraY += step < 4 ? 4 : step;
                    if (cameraY > 76) {
                        currentLevel = cameraX2;
                        cameraY = 0;
                    }
                }
                int baseY = 10;
                // Moving forward slides rows up by cameraY and moving back slides them down. Once
                // currentLevel catches up the list rests at 10.
                if (cameraX2 > currentLevel) {
                    baseY = 10 - cameraY;
                } else if (cameraX2 < currentLevel) {
                    baseY = cameraY + 10;
                }
                int currentUpgrade = currentLevel - 1;
                for (int i = 0; i < 5; i++) {
                    // Rows outside 1 to 13 stay blank but still advance baseY, so the highlighted
                    // centre row (i == 1) keeps its place at either end of the list.
                    if (currentUpgrade > 0 && currentUpgrade < 14) {
                        int locked = 1;
                        // Indices below 6 read weaponUnlocked and the left 220 px column. The rest
                        // read vehicleUnlocked at index - 5 and the right column, e.g. index 8
                        // draws from (220, 192) to (440, 256).
                        if (currentUpgrade < 6) {
                            if (save.weaponUnlocked[currentUpgrade]) {
                                locked = 0;
                            }
                        } else if (save.vehicleUnlocked[currentUpgrade - 5]) {
                            locked = 0;
                        }
                        if (i == 1 && currentLevel == cameraX2 && locked == 0) {
                            paint.setAlpha(255);
                        } else {
                            paint.setAlpha(80);
                        }
                        this.destRect.set(16, baseY, 236, baseY + 64);
                        if (locked != 0) {
                            // A locked entry shows row 0 of its column instead of its own row.
                            if (currentUpgrade < 6) {
                                this.srcRect.set(0, 0, 220, 64);
                            } else {
                                this.srcRect.set(220, 0, 440, 64);
                            }
                        } else if (currentUpgrade < 6) {
                            this.srcRect.set(0, currentUpgrade * 64, 220, currentUpgrade * 64 + 64);
                        } else {
                            this.srcRect.set(220, (currentUpgrade - 5) * 64, 440, (currentUpgrade - 5) * 64 + 64);
                        }
                        canvas.drawBitmap(fontBitmaps[0], this.srcRect, this.destRect, paint);
                        if (i == 1) {
                            if (locked != 0) {
                                paint.setARGB(255, 255, 255, 255);
                                paint.setTextSize(32.0F);
                                canvas.drawText(getResources().getString(R.string.locked), 270.0F, 102.0F, paint);
                                paint.setTextSize(24.0F);
                                // String ids are consecutive from this base, one per entry index.
                                canvas.drawText(getResources().getString(2131099730 + (currentUpgrade - 1)), 270.0F, 128.0F, paint);
                            } else if ((currentUpgrade >= 6 || save.selectedWeapon != currentUpgrade) && (currentUpgrade <= 5 || save.selectedVehicle != currentUpgrade - 5)) {
                                paint.setARGB(255, 255, 255, 255);
                                paint.setTextSize(32.0F);
                                canvas.drawText(getResources().getString(R.string.unlocked), 270.0F, 102.0F, paint);
                                paint.setTextSize(20.0F);
                                canvas.drawText(getResources().getString(R.string.presstosel), 270.0F, 128.0F, paint);
                                // The select button sits at a different spot on surfaces narrower
                                // than 480 px, and its hit box moves with it.
                                if (surfaceWidth < 480) {
                                    this.destRect.set(270, 130, 296, 156);
                                    this.srcRect.set(104, 0, 130, 26);
                                    canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                                    if (touchX >= 270.0F && touchY >= 130.0F && touchX <= 300.0F && touchY <= 156.0F && touchReleased) {
                                        touchReleased = false;
                                        playSound(clickSound);
                                        if (currentUpgrade < 6) {
                                            save.selectedWeapon = currentUpgrade;
                                        } else {
                                            save.selectedVehicle = currentUpgrade - 5;
                                        }
                                    }
                                } else {
                                    this.destRect.set(430, 125, 456, 151);
                                    this.srcRect.set(104, 0, 130, 26);
                                    canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                                    if (touchX >= 430.0F && touchY >= 125.0F && touchX <= 476.0F && touchY <= 151.0F && touchReleased) {
                                        touchReleased = false;
                                        playSound(clickSound);
                                        if (currentUpgrade < 6) {
                                            save.selectedWeapon = currentUpgrade;
                                        } else {
                                            save.selectedVehicle = currentUpgrade - 5;
                                        }
                                    }
                                }
                            } else {
                                paint.setARGB(255, 255, 255, 255);
                                paint.setTextSize(32.0F);
                                canvas.drawText(getResources().getString(R.string.selected), 270.0F, 102.0F, paint);
                            }
                        }
                    }
                    baseY += 78;
                    currentUpgrade++;
                }
                paint.setAlpha(255);
                int arrowY = surfaceHeight - 48;
                this.destRect.set(16, arrowY, 42, arrowY + 26);
                if (cameraX2 > 1) {
                    this.srcRect.set(26, 0, 52, 26);
                } else {
                    this.srcRect.set(0, 0, 26, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                // cameraX2 stays within 1 to 13. Each step reloads the selection art.
                if (cameraX2 > 1 && touchX >= 16.0F && touchY >= arrowY && touchX < 64.0F && touchY < arrowY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    cameraX2--;
                    loadSelectionImage();
                }
                int baseX = surfaceWidth - 51;
                int nextY = surfaceHeight - 48;
                this.destRect.set(baseX, nextY, baseX + 26, nextY + 26);
                if (cameraX2 < 13) {
                    this.srcRect.set(78, 0, 104, 26);
                } else {
                    this.srcRect.set(52, 0, 78, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (cameraX2 < 13 && touchX >= baseX && touchY >= nextY && touchX < baseX + 48 && touchY < nextY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    cameraX2++;
                    loadSelectionImage();
                }
                // No backLatched check here: this acts on every frame the key is held.
                if (backHeld) {
                    playSound(clickSound);
                    startPlay();
                    this.frameCount = 1;
                }
                break;
            }
            case 52: {
                resetGame();
                setFrameTick(99);
                int i2 = 9;
                // Counts 8 down to 0 over nine entries. An upgrade is unlocked only when its level
                // is above 0, and every timer restarts at 0.
                while (--i2 >= 0) {
                    if (save.upgradeLevels[i2] > 0) {
                        save.upgradeUnlocked[i2] = true;
                    } else {
                        save.upgradeUnlocked[i2] = false;
                    }
                    save.upgradeTimers[i2] = 0;
                }
                stageCounter = 0;
                stageProgress = 0;
                int tileX = map.width;
                while (--tileX >= 0) {
                    int tileY = map.height;
                    while (--tileY >= 0) {
                        map.setTile(tileX, tileY, 0);
                    }
                }
                unitCount = 1;
                if (gameMode == 0) {
                    explosions = baseLevel;
                } else {
                    explosions = 2;
                }
                rocketCount = 1;
                budget = baseLevel * 10;
                units[0] = new Soldier();
                // The start tile lies in the middle half of the map: it is offset from a quarter
                // of the width or height by randomInt of half of it.
                int baseX = (map.width >> 2) + randomInt(map.width >> 1);
                int baseY = (map.height >> 2) + randomInt(map.height >> 1);
                units[0].spawn(baseX * 24, baseY * 24, true);
                selectedUnit = 0;
                units[0].speed = baseLevel + 2;
                // This compares pixel x against half the surface width, picking direction 3 on the
                // right half and 1 on the left.
                if (units[0].x > surfaceWidth >> 1) {
                    units[0].pendingDir = 3;
                } else {
                    units[0].pendingDir = 1;
                }
                units[0].emerge();
                enemiesLeft = 0;
                soldiersKilled = 0;
                frameCount2 = 0;
                lastWave = 0;
                heliKills = 0;
                loadLevelGraphics();
                this.fadeAlpha = 255;
                this.fadeStep = -16;
                this.hudY = -1;
                // place obstacles away from the starting unit and off occupied tiles
                if (gameMode == 1) {
                    int count = 6;
                    while (--count >= 0) {
                        // randomInt(map.width - 6) + 3 keeps obstacles out of a 3-tile border on
                        // every side.
                        int tempXpos = randomInt(map.width - 6) + 3;
                        int tempYpos = randomInt(map.height - 6) + 3;
                        // The retry loop has no cap, so the map must keep free tiles with a
                        // Manhattan distance of 8 or more from the start tile, inside the 3-tile
                        // margin. Otherwise this loop never ends.
                        while (Math.abs(tempXpos - baseX) + Math.abs(tempYpos - baseY) < 8 || map.getTile(tempXpos, tempYpos) > 0) {
                            tempXpos = randomInt(map.width - 6) + 3;
                            tempYpos = randomInt(map.height - 6) + 3;
                        }
                        spawnActor(1, tempXpos * 24, tempYpos * 24, 2, randomInt(4));
                        // Marks the tile as taken so later picks reject it through the getTile
                        // check.
                        map.setTile(tempXpos, tempYpos, 2);
                    }
                } else {
                    // Outside mode 1 the obstacle count is twice baseLevel, so baseLevel 0 places
                    // none.
                    int count = baseLevel << 1;
                    while (--count >= 0) {
                        int tempXpos = randomInt(map.width - 6) + 3;
                        int tempYpos = randomInt(map.height - 6) + 3;
                        while (Math.abs(tempXpos - baseX) + Math.abs(tempYpos - baseY) < 8 || map.getTile(tempXpos, tempYpos) > 0) {
                            tempXpos = randomInt(map.width - 6) + 3;
                            tempYpos = randomInt(map.height - 6) + 3;
                        }
                        spawnActor(1, tempXpos * 24, tempYpos * 24, 2, randomInt(4));
                        map.setTile(tempXpos, tempYpos, 2);
                    }
                }
                cameraX = 0;
                ammo = 512;
                crateBudget = 24;
                cash = 1024;
                // Per-mode tuning. Mode 2 also raises cash to 4800, lowers ammo to 480 and sets
                // bonusSpawn; modes 0 and 1 keep ammo 512 and cash 1024.
                if (gameMode == 0) {
                    spawnBudget = 32;
                    dragY = 10;
                } else if (gameMode == 1) {
                    spawnBudget = 12;
                    dragY = 20;
                } else if (gameMode == 2) {
                    spawnBudget = 8;
                    dragY = 25;
                    ammo = 480;
                    cash = 4800;
                    bonusSpawn = 128;
                }
                dragX = 0;
                fireCooldown = 0;
                drawGrid = false;
                cursorX = randomInt(16);
                resetInputState();
                this.shakeTimer = 0;
                this.zoomScale = 2.8F;
                bonusTick = 1;
                clockTimer = 0;
                comboTimer = 0;
                // The mode picks which stored best score is loaded into scoreDigits: 1 timed, 2
                // bonus, and anything else normal. The restart button maps modes the same way.
                if (gameMode == 1) {
                    setDigits(save.timedScore, save.scoreDigits);
                } else if (gameMode == 2) {
                    setDigits(save.bonusScore, save.scoreDigits);
                } else {
                    setDigits(save.normalScore, save.scoreDigits);
                }
                this.adShown = true;
                this.handler.post(this.drawTask);
                // Switched last, so play starts only after every field above is reset.
                gameState = 2;
                break;
            }
            case 53: {
                paint.setARGB(255, 206, 227, 90);
                this.destRect.set(0, 0, surfaceWidth, surfaceHeight);
                // The source is capped at 569x320 and scaled onto the whole surface. Narrower
                // surfaces take only the left surfaceWidth pixels.
                if (surfaceWidth > 569) {
                    this.srcRect.set(0, 0, 569, 320);
                } else {
                    this.srcRect.set(0, 0, surfaceWidth, 320);
                }
                canvas.drawBitmap(helpImage, this.srcRect, this.destRect, paint);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                int baseY = surfaceHeight - 22;
                canvas.drawText(currentPage + " / " + helpPageCount, 48.0F, baseY, paint);
                baseY = surfaceHeight - 48;
                this.destRect.set(16, baseY, 42, baseY + 26);
                if (currentPage > 1) {
                    this.srcRect.set(26, 0, 52, 26);
                } else {
                    this.srcRect.set(0, 0, 26, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                // Hit boxes are 48 px square, larger than the 26 px arrow icon. Arrows are greyed
                // and ignored at page 1 and at helpPageCount.
                if (currentPage > 1 && touchX >= 16.0F && touchY >= baseY && touchX < 64.0F && touchY < baseY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    currentPage--;
                    loadHelpImage();
                }
                int baseX = surfaceWidth - 51;
                int nextY = surfaceHeight - 48;
                this.destRect.set(baseX, nextY, baseX + 26, nextY + 26);
                if (currentPage < helpPageCount) {
                    this.srcRect.set(78, 0, 104, 26);
                } else {
                    this.srcRect.set(52, 0, 78, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (currentPage < helpPageCount && touchX >= baseX && touchY >= nextY && touchX < baseX + 48 && touchY < nextY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    currentPage++;
                    loadHelpImage();
                }
                if (backHeld) {
                    backLatched = true;
                    playSound(clickSound);
                    startPlay();
                }
                break;
            }
            case 60: {
                drawScene();
                int originX = (surfaceWidth >> 1) - 113;
                int originY = (surfaceHeight >> 1) - 120;
                if (this.shakeTimer > 0) {
                    this.shakeTimer--;
                    // While shaking, the banner origin is jittered by randomInt(8) - 4 on each
                    // axis.
                    originX += randomInt(8) - 4;
                    originY += randomInt(8) - 4;
                }
                // Shrinks 0.6 per frame from 2.8. The <= 1.0 check clamps float drift, so the
                // landing sound and six frames of shake fire exactly once.
                if (this.zoomScale > 1.0F) {
                    this.zoomScale -= 0.6F;
                    scaleMatrix.setScale(this.zoomScale, this.zoomScale, originX, originY);
                    canvas.save();
                    canvas.setMatrix(scaleMatrix);
                    canvas.drawBitmap(bannerBitmap, originX, originY, paint);
                    canvas.restore();
                    if (this.zoomScale <= 1.0F) {
                        this.zoomScale = 1.0F;
                        this.shakeTimer = 6;
                        playSound(landSound);
                    }
                } else {
                    canvas.drawBitmap(bannerBitmap, originX, originY, paint);
                }
                paint.setAlpha(255);
                int baseX = surfaceWidth - 54;
                this.destRect.set(baseX, 6, baseX + 48, 54);
                if (save.musicOn) {
                    this.srcRect.set(0, 0, 48, 48);
                } else {
                    this.srcRect.set(48, 0, 96, 48);
                }
                canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                if (touchX >= baseX && touchY >= 6.0F && touchX < baseX + 48 && touchY < 54.0F && touchReleased) {
                    touchReleased = false;
                    save.musicOn = !save.musicOn;
                    playSound(clickSound);
                }
                canvas.clipRect(0.0F, 220.0F, surfaceWidth, 254.0F, Region.Op.REPLACE);
                paint.setARGB(160, 0, 0, 0);
                canvas.drawPaint(paint);
                canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                canvas.drawText(getResources().getString(R.string.menu_play), 35.0F, 251.0F, paint);
                if (touchX >= 35.0F && touchY >= 221.0F && touchX < 91.0F && touchY < 253.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uiunits);
                    // Resuming resets startTime2 to now, so time spent paused is not counted from
                    // the old start.
                    this.startTime2 = System.currentTimeMillis();
                    gameState = 2;
                    this.adShown = true;
                    this.handler.post(this.drawTask);
                    this.hudY = -1;
                }
                canvas.drawText(getResources().getString(R.string.menu_quit), 155.0F, 251.0F, paint);
                if (touchX >= 155.0F && touchY >= 221.0F && touchX < 211.0F && touchY < 253.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    // Progress is written to storage before leaving for the menus.
                    save.persist(getContext(), "miniarmy");
                    startPlay();
                }
                canvas.drawText(getResources().getString(R.string.menu_restart), 275.0F, 251.0F, paint);
                if (touchX >= 275.0F && touchY >= 221.0F && touchX < 331.0F && touchY < 253.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    // Each break leaves the state switch after the restart for the current mode.
                    if (gameMode == 1) {
                        startTimedGame();
                        break;
                    }
                    if (gameMode == 0) {
                        startNormalGame();
                        break;
                    }
                    if (gameMode == 2) {
                        startBonusGame();
                    }
                }
                break;
            }
            case 61: {
                this.destRect.set(0, 0, surfaceWidth, surfaceHeight);
                if (surfaceWidth > 569) {
                    this.srcRect.set(0, 0, 569, 320);
                } else {
                    this.srcRect.set(0, 0, surfaceWidth, 320);
                }
                canvas.drawBitmap(backgroundBitmap, this.srcRect, this.destRect, paint);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                int baseX = (surfaceWidth >> 1) - (int) (paint.measureText(getResources().getString(R.string.stats_title)) / 2.0F);
                canvas.drawText(getResources().getString(R.string.stats_title), baseX, 34.0F, paint);
                paint.setTextSize(24.0F);
                canvas.drawText(getResources().getString(R.string.stats_playtime), 80.0F, 66.0F, paint);
                // playSeconds is split into hours and leftover minutes, e.g. 7384 gives 2 and 3.
                baseX = surfaceWidth - 80 - (int) paint.measureText(String.format(getResources().getString(R.string.stats_playtime02),
                        Integer.valueOf(save.playSeconds / 60 / 60), Integer.valueOf(save.playSeconds / 60 % 60)));
                canvas.drawText(String.format(getResources().getString(R.string.stats_playtime02),
                        Integer.valueOf(save.playSeconds / 60 / 60), Integer.valueOf(save.playSeconds / 60 % 60)), baseX, 66.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_coins), 80.0F, 98.0F, paint);
                // Values are right-aligned so they end 80 px from the right edge.
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.coins));
                canvas.drawText(Integer.toString(save.coins), baseX, 98.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_mission4), 80.0F, 130.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.missionCount));
                canvas.drawText(Integer.toString(save.missionCount), baseX, 130.0F, paint);
                baseX = (surfaceWidth >> 1) - (int) (paint.measureText(getResources().getString(R.string.stats_kills)) / 2.0F);
                canvas.drawText(getResources().getString(R.string.stats_kills), baseX, 162.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_soldiers), 80.0F, 194.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.soldierKills));
                canvas.drawText(Integer.toString(save.soldierKills), baseX, 194.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_jeeps), 80.0F, 226.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.jeepKills));
                canvas.drawText(Integer.toString(save.jeepKills), baseX, 226.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_tanks), 80.0F, 258.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.tankKills));
                canvas.drawText(Integer.toString(save.tankKills), baseX, 258.0F, paint);
                canvas.drawText(getResources().getString(R.string.stats_helis), 80.0F, 290.0F, paint);
                baseX = surfaceWidth - 80 - (int) paint.measureText(Integer.toString(save.heliKills));
                canvas.drawText(Integer.toString(save.heliKills), baseX, 290.0F, paint);
                if (backHeld) {
                    backLatched = true;
                    playSound(clickSound);
                    startPlay();
                    this.frameCount = 1;
                }
                break;
            }
            case 62: {
                drawLogo();
                paint.setARGB(160, 0, 0, 0);
                canvas.drawPaint(paint);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(24.0F);
                int baseX = (surfaceWidth >> 1) - 128;
                int baseY = (surfaceHeight >> 1) - 108;
                this.destRect.set(baseX, baseY, baseX + 256, baseY + 148);
                // Schemes 0 to 3 and 6 to 7 take 256x148 cells from the sheet. Schemes 4, 5, 8 and
                // 9 take smaller icons recentred on the screen.
                switch (save.controlScheme) {
                    case 0:
                        this.srcRect.set(0, 0, 256, 148);
                        break;
                    case 1:
                        this.srcRect.set(256, 0, 512, 148);
                        break;
                    case 2:
                        this.srcRect.set(0, 148, 256, 296);
                        break;
                    case 3:
                        this.srcRect.set(256, 148, 512, 296);
                        break;
                    case 4: {
                        int iconX = (surfaceWidth >> 1) - 32;
                        int iconY = (surfaceHeight >> 1) - 24;
                        this.destRect.set(iconX, iconY, iconX + 64, iconY + 64);
                        this.srcRect.set(512, 0, 578, 64);
                        baseY = (surfaceHeight >> 1) - 108;
                        break;
                    }
                    case 5: {
                        int iconX = (surfaceWidth >> 1) - 48;
                        int iconY = (surfaceHeight >> 1) - 16;
                        this.destRect.set(iconX, iconY, iconX + 96, iconY + 55);
                        this.srcRect.set(0, 296, 96, 351);
                        baseY = (surfaceHeight >> 1) - 108;
                        break;
                    }
                    case 6:
                        this.srcRect.set(256, 296, 512, 444);
                        break;
                    case 7:
                        this.srcRect.set(256, 444, 512, 592);
                        break;
                    case 8: {
                        int iconX = (surfaceWidth >> 1) - 62;
                        int iconY = (surfaceHeight >> 1) - 16;
                        this.destRect.set(iconX, iconY, iconX + 124, iconY + 32);
                        this.srcRect.set(0, 352, 124, 384);
                        baseY = (surfaceHeight >> 1) - 108;
                        break;
                    }
                    case 9: {
                        int iconX = (surfaceWidth >> 1) - 104;
                        int iconY = (surfaceHeight >> 1) - 24;
                        this.destRect.set(iconX, iconY, iconX + 208, iconY + 48);
                        this.srcRect.set(0, 384, 208, 432);
                        baseY = (surfaceHeight >> 1) - 108;
                        break;
                    }
                    default:
                        break;
                }
                canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                drawCenteredText(getResources().getString(R.string.controls), baseY - 16);
                // One caption string per scheme, consecutive from this base id, for schemes 0 to
                // 9.
                String schemeText = getResources().getString(2131099762 + save.controlScheme);
                baseY += 180;
                drawCenteredText(schemeText, baseY);
                int arrowY = surfaceHeight - 48;
                this.destRect.set(16, arrowY, 42, arrowY + 26);
                if (save.controlScheme > 0) {
                    this.srcRect.set(26, 0, 52, 26);
                } else {
                    this.srcRect.set(0, 0, 26, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (save.controlScheme > 0 && touchX >= 16.0F && touchY >= arrowY && touchX < 64.0F && touchY < arrowY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    save.controlScheme--;
                    if (save.controlScheme < 0) {
                        save.controlScheme = 0;
                    }
                }
                int nextX = surfaceWidth - 51;
                int nextY = surfaceHeight - 48;
                this.destRect.set(nextX, nextY, nextX + 26, nextY + 26);
                if (save.controlScheme < 9) {
                    this.srcRect.set(78, 0, 104, 26);
                } else {
                    this.srcRect.set(52, 0, 78, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (save.controlScheme < 9 && touchX >= nextX && touchY >= nextY && touchX < nextX + 48 && touchY < nextY + 48 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    // No upper clamp here: the press is only accepted while the scheme is below 9.
                    save.controlScheme++;
                }
                if (backHeld) {
                    playSound(clickSound);
                    startPlay();
                }
                break;
            }
            case 63: {
                paint.setAntiAlias(true);
                drawLogo();
                // scroll the list towards the target entry
                if (cameraX2 != currentLevel) {
                    // Same easing as the upgrade list: half the remaining distance to 78 per
                    // frame, at least 4, so 0 goes 39, 58, 68, 73, 77 and the switch happens on
                    // the fifth frame.
                    int step = 78 - cameraY >> 1;
                    cameraY += step < 4 ? 4 : step;
                    if (cameraY > 76) {
                        currentLevel = cameraX2;
                        cameraY = 0;
                    }
                }
                int baseY = 10;
                if (cameraX2 > currentLevel) {
                    baseY = 10 - cameraY;
                } else if (cameraX2 < currentLevel) {
                    baseY = cameraY + 10;
                }
                paint.setAlpha(255);
                int coinY = surfaceHeight - 32;
                this.destRect.set(292, coinY, 312, coinY + 22);
                this.srcRect.set(176, 116, 196, 138);
                canvas.drawBitmap(barImage, this.srcRect, this.destRect, paint);
                int digitX = 292 + 24;
                int digitY = coinY + 2;
                // skip leading zeros, always draw the last digit
                int digitStarted = 0;
                // coinDigits holds nine digits, most significant first. Leading zeros are skipped,
                // and d == 8 forces the last one so a zero balance still shows "0".
                for (int d = 0; d < 9; d++) {
                    if (save.coinDigits[d] != 0 || digitStarted != 0 || d == 8) {
                        this.destRect.set(digitX, digitY, digitX + 13, digitY + 20);
                        // Each glyph is 13 px wide at x = digit * 13 in the sheet. Only 10 px is
                        // advanced per digit, so neighbours overlap by 3 px.
                        this.srcRect.set(save.coinDigits[d] * 13, 118, save.coinDigits[d] * 13 + 13, 138);
                        canvas.drawBitmap(barImage, this.srcRect, this.destRect, paint);
                        digitX += 10;
                        digitStarted = 1;
                    }
                }
                int currentUpgrade = currentLevel - 1;
                int i = 0;
                while (i < 3) {
                    if (currentUpgrade > 0 && currentUpgrade < 14) {
                        if (i == 1 && currentLevel == cameraX2) {
                            paint.setAlpha(255);
                        } else {
                            paint.setAlpha(80);
                        }
                        this.destRect.set(16, baseY, 237, baseY + 64);
                        this.srcRect.set(0, (currentUpgrade - 1) * 64, 221, (currentUpgrade - 1) * 64 + 64);
                        canvas.clipRect(14.0F, 12.0F, 236.0F, 278.0F, Region.Op.REPLACE);
                        canvas.drawBitmap(fontBitmaps[0], this.srcRect, this.destRect, paint);
                        canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
                        if (i == 1) {
                            paint.setARGB(255, 255, 255, 255);
                            paint.setTextSize(20.0F);
                            this.destRect.set(256, 23, 288, 55);
                            this.srcRect.set((currentUpgrade - 1) * 32, 7, (currentUpgrade - 1) * 32 + 32, 39);
                            canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                            this.destRect.set(277, 46, 283, 53);
                            // Level icons are 6 px wide: level n is taken from x = n * 6.
                            this.srcRect.set(save.upgradeLevels[currentUpgrade - 1] * 6, 0, save.upgradeLevels[currentUpgrade - 1] * 6 + 6, 7);
                            canvas.drawBitmap(uiUnitsBitmap, this.srcRect, this.destRect, paint);
                            // Four consecutive string ids per shop item, starting from this base
                            // plus four times the item index.
                            canvas.drawText(getResources().getString(2131099749 + (currentUpgrade - 1) * 4), 256.0F, 72.0F, paint);
                            canvas.drawText(getResources().getString(2131099750 + (currentUpgrade - 1) * 4), 256.0F, 102.0F, paint);
                            canvas.drawText(getResources().getString(2131099751 + (currentUpgrade - 1) * 4), 256.0F, 132.0F, paint);
                            canvas.drawText(getResources().getString(2131099752 + (currentUpgrade - 1) * 4), 256.0F, 162.0F, paint);
                            this.destRect.set(254, 184, 280, 210);
                            this.srcRect.set(104, 0, 130, 26);
                            canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                            canvas.drawText(getResources().getString(R.string.shop_buy), 285.0F, 204.0F, paint);
                            if (touchX >= 255.0F && touchY >= 184.0F && touchX <= 455.0F && touchY <= 232.0F && touchReleased) {
                                touchReleased = false;
                                // Price and level cap come from two arrays sharing one index. The
                                // price check runs first, so a player short of coins sees the
                                // funds message even when the item is at its cap.
                                if (save.coins < this.rewardThresholds[currentUpgrade - 1]) {
                                    this.messageResId = R.string.shop_funds;
                                    this.messageText = new String(getResources().getString(R.string.shop_notenough));
                                    uiHandler.post(this.shopMessageTask);
                                    playSound(clickSound);
                                } else if (save.upgradeLevels[currentUpgrade - 1] >= this.rewardValues[currentUpgrade - 1]) {
                                    this.messageResId = R.string.shop_max;
                                    this.messageText = new String(getResources().getString(R.string.shop_maxunit));
                                    uiHandler.post(this.shopMessageTask);
                                    playSound(clickSound);
                                } else {
                                    // Coins are taken and the level raised before setDigits, so
                                    // coinDigits shows the new balance on the next frame.
                                    save.coins -= this.rewardThresholds[currentUpgrade - 1];
                                    save.upgradeLevels[currentUpgrade - 1]++;
                                    setDigits(save.coins, save.coinDigits);
                                    playSound(buySound);
                                    this.buyMessage = getResources().getString(R.string.shop_bought);
                                    uiHandler.post(this.boughtTask);
                                }
                            }
                        }
                    }
                    i++;
                    baseY += 78;
                    currentUpgrade++;
                }
                paint.setAlpha(255);
                this.destRect.set(12, 235, 38, 261);
                if (cameraX2 > 1) {
                    this.srcRect.set(26, 0, 52, 26);
                } else {
                    this.srcRect.set(0, 0, 26, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                if (cameraX2 > 1 && touchX >= 12.0F && touchY >= 235.0F && touchX < 60.0F && touchY < 283.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    cameraX2--;
                }
                this.destRect.set(200, 235, 226, 261);
                if (cameraX2 < 13) {
                    this.srcRect.set(78, 0, 104, 26);
                } else {
                    this.srcRect.set(52, 0, 78, 26);
                }
                canvas.drawBitmap(controlSheet, this.srcRect, this.destRect, paint);
                // Only the centre row indexes rewardThresholds and rewardValues, at currentUpgrade
                // - 1. Both hold three entries, so cameraX2 may not grow past 3.
                if (cameraX2 < 3 && touchX >= 200.0F && touchY >= 235.0F && touchX < 248.0F && touchY < 283.0F && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    cameraX2++;
                }
                if (backHeld) {
                    playSound(clickSound);
                    startPlay();
                    this.frameCount = 2;
                }
                break;
            }
            case 65: {
                this.destRect.set(0, 0, surfaceWidth, surfaceHeight);
                if (surfaceWidth > 569) {
                    this.srcRect.set(0, 0, 569, 320);
                } else {
                    this.srcRect.set(0, 0, surfaceWidth, 320);
                }
                canvas.drawBitmap(backgroundBitmap, this.srcRect, this.destRect, paint);
                int panelY = surfaceHeight - 85;
                canvas.clipRect(0.0F, panelY, surfaceWidth, panelY + 34, Region.Op.REPLACE);
                paint.setARGB(160, 0, 0, 0);
                canvas.drawPaint(paint);
                canvas.clipRect(0.0F, 0.0F, surfaceWidth, surfaceHeight, Region.Op.REPLACE);
                paint.setAlpha(255);
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                // Despite its name, baseX holds a y position: the top of the button band.
                int baseX = surfaceHeight - 84;
                canvas.drawText(getResources().getString(R.string.menu_play), 35.0F, baseX + 30, paint);
                if (touchX >= 35.0F && touchY >= baseX && touchX < 91.0F && touchY < baseX + 32 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    startBonusGame();
                }
                canvas.drawText(getResources().getString(R.string.menu_back), 155.0F, baseX + 30, paint);
                if (touchX >= 155.0F && touchY >= baseX && touchX < 211.0F && touchY < baseX + 32 && touchReleased) {
                    touchReleased = false;
                    playSound(clickSound);
                    startPlay();
                }
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(32.0F);
                int titleX = (surfaceWidth >> 1) - (int) (paint.measureText(getResources().getString(R.string.weekly_title)) / 2.0F);
                canvas.drawText(getResources().getString(R.string.weekly_title), titleX, 34.0F, paint);
                paint.setTextSize(20.0F);
                int baseY = 34 + 24;
                // While com.openfeint.api.a_2.b() is false, only a prompt is shown, and tapping
                // its row opens Dashboard.a().
                if (!com.openfeint.api.a_2.b()) {
                    int loginX = (surfaceWidth >> 1) - (int) (paint.measureText(getResources().getString(R.string.menu_loginprofile)) / 2.0F);
                    int loginY = surfaceHeight >> 1;
                    paint.setARGB(255, 255, 255, 255);
                    canvas.drawText(getResources().getString(R.string.menu_loginprofile), loginX, loginY, paint);
                    if (touchX >= 4.0F && touchY >= loginY - 24 && touchX <= surfaceWidth - 8 && touchY <= loginY && touchReleased) {
                        touchReleased = false;
                        playSound(clickSound);
                        Dashboard.a();
                    }
                } else if (!arcadeMode) {
                    int rank = 1;
                    // entries of the current week first, ranked
                    for (int entry = 0; entry < leaderboardEntries.size(); entry++) {
                        // First pass: only entries whose b shifted right by 32 equals currentWeek
                        // get a rank. Rows stop before the button band at surfaceHeight - 84.
                        if (baseY < surfaceHeight - 84 && ((az) leaderboardEntries.get(entry)).b >> 32 == this.currentWeek) {
                            // Rows whose a.d() equals that of com.openfeint.api.a_2.a() are drawn
                            // yellow.
                            if (((az) leaderboardEntries.get(entry)).a.d().equals(com.openfeint.api.a_2.a().d())) {
                                paint.setARGB(255, 255, 240, 0);
                            } else {
                                paint.setARGB(255, 255, 255, 255);
                            }
                            canvas.drawText(Integer.toString(rank), 80.0F, baseY, paint);
                            canvas.drawText(((az) leaderboardEntries.get(entry)).a.a, 128.0F, baseY, paint);
                            int scoreX = surfaceWidth - 100 - (int) paint.measureText(((az) leaderboardEntries.get(entry)).e_3);
                            canvas.drawText(((az) leaderboardEntries.get(entry)).e_3, scoreX, baseY, paint);
                            rank++;
                            baseY += 22;
                        }
                    }
                    // then the others, without a score for this week
                    for (int entry = 0; entry < leaderboardEntries.size(); entry++) {
                        if (baseY < surfaceHeight - 84 && ((az) leaderboardEntries.get(entry)).b >> 32 != this.currentWeek) {
                            if (((az) leaderboardEntries.get(entry)).a.d().equals(com.openfeint.api.a_2.a().d())) {
                                paint.setARGB(255, 255, 240, 0);
                            } else {
                                paint.setARGB(255, 255, 255, 255);
                            }
                            canvas.drawText(((az) leaderboardEntries.get(entry)).a.a, 128.0F, baseY, paint);
                            int scoreX = surfaceWidth - 100 - (int) paint.measureText(getResources().getString(R.string.weekly_none));
                            canvas.drawText(getResources().getString(R.string.weekly_none), scoreX, baseY, paint);
                            baseY += 22;
                        }
                    }
                } else if (frameTick % 16 < 8) {
                    int iconX = (surfaceWidth >> 1) - 12;
                    int iconY = (surfaceHeight >> 1) - 13;
                    this.destRect.set(iconX, iconY, iconX + 24, iconY + 26);
                    this.srcRect.set(212, 96, 236, 122);
                    canvas.drawBitmap(barImage, this.srcRect, this.destRect, paint);
                }
                if (backHeld && !backLatched) {
                    backLatched = true;
                    playSound(clickSound);
                    startPlay();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the splash image over white at getFadeAlpha(), clipped to two bands as in state 50.
     */
    @Override
    public final void onGameState() {
        canvas.clipRect(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
        paint.setAlpha(255);
        canvas.drawRGB(255, 255, 255);
        paint.setAlpha(getFadeAlpha());
        // Eases the offset toward 0 by a quarter per frame, e.g. 100, 75, 57, 43. The shift rounds
        // toward minus infinity, so negative values reach 0 (-3, -2, -1, 0) while positive ones
        // stop at 1 to 3.
        bgScrollX -= bgScrollX >> 2;
        canvas.clipRect(0.0F, (canvas.getHeight() >> 1) - 100, canvas.getWidth(), (canvas.getHeight() >> 1) - 100 + 155, Region.Op.REPLACE);
        canvas.drawBitmap(helpImage, (canvas.getWidth() >> 1) - 126, (canvas.getHeight() >> 1) - 100, paint);
        canvas.clipRect(0.0F, (canvas.getHeight() >> 1) + 55, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
        // Only the lower band is drawn with the scroll offset; the upper band above stays fixed.
        canvas.drawBitmap(helpImage, (canvas.getWidth() >> 1) - 126 + bgScrollX, (canvas.getHeight() >> 1) - 100, paint);
    }
}
