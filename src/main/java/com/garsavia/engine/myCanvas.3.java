package com.garsavia.engine;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

public class myCanvas extends ArcadeCanvas implements SensorEventListener, SurfaceHolder.Callback {
   private static Bitmap backBuffer;
   private static Bitmap backgroundBitmap;
   private static Bitmap helpImage;
   private static Bitmap uiUnitsBitmap;
   private static Bitmap barImage;
   private static Bitmap bannerBitmap;
   private static int fieldWidth;
   private static int fieldHeight;
   private static Bitmap controlSheet;
   private static int baseLevel;
   private static int currentPage;
   private static int helpPageCount;
   static int gameMode;
   private static Unit[] units;
   private static int unitCount;
   private static int rocketCount;
   private static TileMap map;
   private static LinkedList drawQueue;
   private static Matrix scaleMatrix = new Matrix();
   boolean adShown;
   private int fadeStep;
   private int hudY;
   private SaveData save;
   public String versionText;
   private int shakeTimer;
   private float zoomScale;
   private int fadeAlpha2;
   private Long startTime2;
   private Long currentTime;
   private int frameCount;
   private Handler handler = new Handler();
   private Runnable sceneTask = new AdHideTask(this);
   private Runnable drawTask = new AdShowTask(this);
   private Rect destRect = new Rect();
   private Rect srcRect = new Rect();
   private Calendar calendar = Calendar.getInstance();
   private static int explosions;
   private static Bitmap[] fontBitmaps;
   private static int landSound = -1;

   private void startPlay() {
      this.adShown = false;
      this.handler.post(this.drawTask);
      resetGame();
      menuPressed = false;
      // Control mode 8 swaps the direction keys and mode 9 enables the extra keys. Every other
      // mode clears both flags.
      if (this.save.controlMode == 8) {
         swapDirectionKeys = true;
      } else {
         swapDirectionKeys = false;
      }

      if (this.save.controlMode == 9) {
         extraKeysEnabled = true;
      } else {
         extraKeysEnabled = false;
      }

      backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.logo);
      uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uimenu);
      fontBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.logob);
      this.zoomScale = 2.8F;
      this.shakeTimer = 0;
      this.frameCount = 0;
      // seasonal logo from October 23 on
      if (this.calendar.get(2) == 9 && this.calendar.get(5) >= 23) {
         backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.logoh);
         fontBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.logobh);
      }

      // seasonal unlocks from October 23 to November 6
      if ((this.calendar.get(2) == 9 && this.calendar.get(5) >= 23 || this.calendar.get(2) == 10 && this.calendar.get(5) < 7)
         && !this.save.unlockFlags[5]) {
         this.save.unlockFlags[5] = true;
         this.save.unlocksChanged = true;
      }

      if ((this.calendar.get(2) == 9 && this.calendar.get(5) >= 23 || this.calendar.get(2) == 10 && this.calendar.get(5) < 7)
         && !this.save.bonusFlags[8]) {
         this.save.bonusFlags[8] = true;
         this.save.unlocksChanged = true;
      }

      // Partial progress toward each target is sent only while that target is unmet. playSeconds /
      // 60 is whole minutes, truncated: 450 seconds is 7 minutes, which reports 70 against the 10
      // minute target.
      if (gameState == 2 || gameState == 60) {
         if (this.save.playSeconds / 60 < 10) {
            submitScore(600152, 10.0F * (float)(this.save.playSeconds / 60));
         }

         if (this.save.playSeconds / 60 < 20) {
            submitScore(600162, 5.0F * (float)(this.save.playSeconds / 60));
         }

         if (this.save.playSeconds / 60 < 30) {
            submitScore(600172, 3.3333333F * (float)(this.save.playSeconds / 60));
         }

         if (this.save.playSeconds / 60 < 60) {
            submitScore(635582, 1.6666666F * (float)(this.save.playSeconds / 60));
         }

         if (this.save.playSeconds / 60 < 120) {
            submitScore(637834, 0.8333333F * (float)(this.save.playSeconds / 60));
         }

         if (this.save.campaignsWon < 10) {
            submitScore(604242, this.save.campaignsWon * 10.0F);
         }

         if (this.save.campaignsWon < 50) {
            submitScore(604232, this.save.campaignsWon * 2.0F);
         }

         // A factor of 0.2 turns a count toward 500 into a percentage, so 250 reports 50.
         if (this.save.progressCount < 500) {
            submitScore(604252, (float)this.save.progressCount * 0.2F);
         }

         if (this.save.secondProgressCount < 500) {
            submitScore(604262, (float)this.save.secondProgressCount * 0.2F);
         }
      }

      // Saved before entering state 1, so any seasonal unlocks set above are kept.
      this.save.write(this.getContext(), "miniarmy");
      gameState = 1;
   }

   private void removeUnit() {
      // A single remaining unit is never removed. It dies in place and is marked blocked instead.
      if (unitCount != 1) {
         if (gameMode == 0) {
            rocketCount--;
         } else if (gameMode == 1) {
            rocketCount--;
         }

         // shift every unit one slot down the list
         for (int i = 0; i < unitCount - 1; i++) {
            Unit deadUnit = units[i];
            Unit replacement = units[i + 1];
            TileMap currentMap = map;
            deadUnit.clearWall(currentMap);
            if (!deadUnit.breaker) {
               deadUnit.pendingDir = replacement.pendingDir;
               deadUnit.dir = replacement.dir;
               deadUnit.targetX = replacement.targetX;
               deadUnit.targetY = replacement.targetY;
            } else {
               // This is set before x and y are overwritten below, so a breaker's target becomes
               // the position it held before the shift and it keeps its own direction.
               deadUnit.targetX = deadUnit.x;
               deadUnit.targetY = deadUnit.y;
            }

            deadUnit.x = replacement.x;
            deadUnit.y = replacement.y;
            deadUnit.lastX = replacement.lastX;
            deadUnit.lastY = replacement.lastY;
            deadUnit.mode = replacement.mode;
            deadUnit.type = replacement.type;
            deadUnit.health = replacement.health;
            deadUnit.maxHealth = replacement.maxHealth;
            deadUnit.speed = replacement.speed;
            deadUnit.dead = false;
            deadUnit.blocked = replacement.blocked;
            deadUnit.exploding = false;
            deadUnit.occupyTile(currentMap);
            deadUnit.cooldown = replacement.cooldown;
         }

         // The last slot now duplicates its predecessor, so it is cleared from the map and
         // emptied.
         Unit lastDeadUnit = units[unitCount - 1];
         TileMap mapRef = map;
         lastDeadUnit.clearWall(mapRef);
         units[unitCount - 1] = null;
         unitCount--;
         explosions--;
         this.playRandomOuch();
      } else {
         units[0].die();
         units[0].blocked = true;
      }
   }

   private void drawLogo() {
      int offsetX = 0;
      int offsetY = 0;
      // Only this method counts the shake down. drawScene reads the timer without changing it.
      if (this.shakeTimer > 0) {
         this.shakeTimer--;
         offsetX += this.randomInt(8) - 4;
         offsetY += this.randomInt(8) - 4;
      }

      paint.setARGB(255, 0, 0, 0);
      this.destRect.set(0 + offsetX, 0 + offsetY, surfaceWidth + offsetX, surfaceHeight + offsetY);
      // The source is at most 569 by 320 pixels of the background, and narrower surfaces take only
      // their own width of it.
      if (surfaceWidth > 569) {
         this.srcRect.set(0, 0, 569, 320);
      } else {
         this.srcRect.set(0, 0, surfaceWidth, 320);
      }

      canvas.drawBitmap(backgroundBitmap, this.srcRect, this.destRect, paint);
      if (gameState != 51 && gameState != 62 && gameState != 63) {
         offsetX += 8;
         offsetY += 8;
         if (this.zoomScale > 1.0F) {
            // The scale falls by 0.6 per frame from the 2.8 set in startPlay and showTimeout. Once
            // it reaches 1.0 or below it is pinned at 1.0, a 6 frame shake starts, and the landing
            // sound plays once.
            this.zoomScale -= 0.6F;
            scaleMatrix.setScale(this.zoomScale, this.zoomScale, (float)offsetX, (float)offsetY);
            canvas.save();
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(fontBitmaps[0], (float)offsetX, (float)offsetY, paint);
            canvas.restore();
            if (this.zoomScale <= 1.0F) {
               this.zoomScale = 1.0F;
               this.shakeTimer = 6;
               this.playSound(landSound);
            }
         } else {
            canvas.drawBitmap(fontBitmaps[0], (float)offsetX, (float)offsetY, paint);
         }
      }

      paint.setTextSize(12.0F);
      paint.setARGB(164, 255, 255, 255);
      canvas.drawText(this.versionText, 0.0F, (float)(surfaceHeight - 1), paint);
      // Restores the 20 point text size that the version label changed.
      paint.setTextSize(20.0F);
   }

   private void drawScene() {
      // REPLACE resets the clip to the full surface, so any earlier clip is discarded.
      canvas.clipRect(0.0F, 0.0F, (float)surfaceWidth, (float)surfaceHeight, Region.Op.REPLACE);
      paint.setAntiAlias(true);
      int offsetX = 0;
      int offsetY = 0;
      if (this.shakeTimer > 0) {
         offsetX += this.randomInt(8) - 4;
         offsetY += this.randomInt(8) - 4;
      }

      this.destRect.set(0 + offsetX, 0 + offsetY, surfaceWidth + offsetX, surfaceHeight + offsetY);
      this.srcRect.set(0, 0, fieldWidth, fieldHeight);
      canvas.drawBitmap(backBuffer, this.srcRect, this.destRect, paint);
      Collections.sort(drawQueue);
      // Walks the sorted queue from its end, so items that sort last are drawn first and those
      // that sort first end up on top.
      int queueIndex = drawQueue.size();

      while (true) {
         queueIndex--;
         if (queueIndex < 0) {
            return ;
         }

         DrawItem item = (DrawItem)drawQueue.get(queueIndex);
         // fontBitmaps is indexed by the item's id, so every queued id must be a valid index into
         // that array.
         Bitmap spriteSheet = fontBitmaps[((DrawItem)drawQueue.get(queueIndex)).id];
         Canvas graphics = canvas;
         Paint renderPaint = paint;
         renderPaint.setAlpha(item.alpha);
         graphics.drawBitmap(spriteSheet, item.srcRect, item.destRect, renderPaint);
         // Alpha goes back to full so the bar and later draws are opaque.
         renderPaint.setAlpha(255);
         // bar above the item: frame, then the filled part
         if (item.flag > 0) {
            int filledAmount = item.ammo;
            int capacity = item.flag;
            int barX = item.x;
            int barY = item.y - 8;
            // The item's own rects are reused for the bar, so after this they hold bar
            // coordinates, not the sprite's.
            item.destRect.set(barX, barY, barX + 24, barY + 7);
            item.srcRect.set(212, 85, 236, 92);
            graphics.drawBitmap(barImage, item.srcRect, item.destRect, renderPaint);
            barX++;
            barY++;
            // The width divides before it multiplies, so it grows in whole pixels per unit:
            // capacity 4 with 3 filled gives 22 / 4 = 5, times 3 = 15 pixels, not 16. The flag > 0
            // check keeps the divisor nonzero.
            item.destRect.set(barX, barY, barX + 22 / capacity * filledAmount, barY + 5);
            item.srcRect.set(212, 91, 234, 95);
            graphics.drawBitmap(barImage, item.srcRect, item.destRect, renderPaint);
         }
      }
   }

   private void showStatsScreen() {
      paint.setARGB(255, 255, 255, 255);
      backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.logostat);
      this.handler.post(this.sceneTask);
      gameState = 61;
   }

   private void showPadsScreen() {
      uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uipads);
      controlSheet = BitmapFactory.decodeResource(resources, R.drawable.panel);
      this.handler.post(this.sceneTask);
      gameState = 62;
   }

   private void showHelp() {
      paint.setTextSize(16.0F);
      paint.setARGB(255, 255, 255, 255);
      controlSheet = BitmapFactory.decodeResource(resources, R.drawable.panel);
      currentPage = 1;
      helpPageCount = 3;
      this.loadHelpImage();
      this.handler.post(this.sceneTask);
      gameState = 53;
   }

   private void loadHelpImage() {
      switch (currentPage) {
         case 1:
            helpImage = BitmapFactory.decodeResource(resources, R.drawable.help);
            break;
         case 2:
            helpImage = BitmapFactory.decodeResource(resources, R.drawable.help2);
            break;
         case 3:
            helpImage = BitmapFactory.decodeResource(resources, R.drawable.credits);
      }
   }

   private void showStatsLogo() {
      paint.setARGB(255, 255, 255, 255);
      backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.logostat);
      this.adShown = false;
      this.handler.post(this.drawTask);
      gameState = 65;
   }

   private void showTimeout() {
      bannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.wrdtimeout);
      uiUnitsBitmap = BitmapFactory.decodeResource(resources, R.drawable.uimenu);
      this.zoomScale = 2.8F;
      this.shakeTimer = 0;
      menuPressed = false;
      // hudY holds the state to act on when a fade ends. Here it keeps the state that the timeout
      // interrupted.
      this.hudY = gameState;
      gameState = 60;
      this.currentTime = System.currentTimeMillis();
      // Adds only the whole seconds since startTime2, and the remainder is dropped.
      this.save.playSeconds = (int)((long)this.save.playSeconds + (this.currentTime - this.startTime2) / 1000L);
      this.adShown = false;
      this.handler.post(this.drawTask);
   }

   private void loadSelectionImage() {
      // frameCount picks the image, but only page 0 loads one. Other pages leave fontBitmaps[0]
      // unchanged.
      switch (this.frameCount) {
         case 0:
            switch (currentPage) {
               case 0:
                  fontBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.selarmy);
            }
            break;
         case 1:
            switch (currentPage) {
               case 0:
                  fontBitmaps[0] = BitmapFactory.decodeResource(resources, R.drawable.seltop);
            }
            break;
         default:
            break;
      }
   }

   private void updateState() {
      if (this.fadeStep != 0) {
         paint.setARGB(this.fadeAlpha2, 0, 0, 0);
         canvas.clipRect(0.0F, 0.0F, (float)canvas.getWidth(), (float)canvas.getHeight(), Region.Op.REPLACE);
         canvas.drawPaint(paint);
      }

      // fadeStep moves the overlay alpha each frame. Passing 0 or 255 clamps the alpha and ends
      // the fade.
      this.fadeAlpha2 += this.fadeStep;
      if (this.fadeAlpha2 > 255) {
         this.fadeAlpha2 = 255;
         this.fadeStep = 0;
      } else if (this.fadeAlpha2 < 0) {
         this.fadeAlpha2 = 0;
         this.fadeStep = 0;
      }

      // fade finished: switch to the pending state
      if (this.fadeStep == 0) {
         // This runs on every call while no fade is running, not once per fade.
         switch (this.hudY) {
            case 1:
               this.startPlay();
               break;
            case 52:
               baseLevel++;
               this.save.write(this.getContext(), "miniarmy");
               if (baseLevel == 3) {
                  this.unlockAchievement(600202);
                  if (!this.save.bonusFlags[2]) {
                     this.save.bonusFlags[2] = true;
                     this.save.unlocksChanged = true;
                  }
               }

               if (baseLevel == 4) {
                  this.unlockAchievement(600212);
                  if (!this.save.bonusFlags[5]) {
                     this.save.bonusFlags[5] = true;
                     this.save.unlocksChanged = true;
                  }
               }

               if (baseLevel == 5) {
                  // Reaching level 5 counts as one won campaign. The 10 and 50 checks below then
                  // unlock those achievements.
                  this.save.campaignsWon++;
                  this.save.unlockFlags[4] = true;
                  this.unlockAchievement(600182);
                  if (!this.save.unlockFlags[4]) {
                     this.save.unlockFlags[4] = true;
                     this.save.unlocksChanged = true;
                  }

                  if (this.save.campaignsWon >= 10) {
                     this.unlockAchievement(604242);
                  }

                  if (this.save.campaignsWon >= 50) {
                     this.unlockAchievement(604232);
                  }
               }

               gameState = 52;
               break;
            case 64:
               baseLevel++;
               gameState = 64;
               break;
            case 65:
               this.showStatsLogo();
         }
      }

      paint.setAlpha(255);
   }

}
