import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
   public static int viewWidth;
   public static int viewHeight;
   public int[] mapDims = new int[2];
   public static int cameraX;
   public static int cameraY;
   public static byte[] tiles;
   public static byte[] tileLayer2;
   public static byte[] tileMeta;
   public byte levelIndex;
   public short[] animTileIds;
   public static Image[] tileImages;
   public static int marginX = 68;
   public static int marginY = 114;
   public static boolean smoothScroll = false;
   public static int animFrame;
   public static int scrollOffset;
   public int mapHeight;
   public int mapWidth;
   public static short repaintCount;

   public TileMap(int var1, int var2) {
      this.animTileIds = new short[]{15, 16, 17, 18, 19, 20};
      viewWidth = var1;
      viewHeight = var2;
   }

   public void selectLevel(int var1) {
      this.levelIndex = (byte)var1;
      this.loadMap("/res/mapedit.map", this.levelIndex);
      repaintCanvas();
      this.centerOnStart(this.levelIndex);
      repaintCanvas();
   }

   public void paint(Graphics var1, GameScreen var2) {
      this.drawPlayer(var1, cameraX, cameraY, var2);
      this.tick();
   }

   public void drawTiles() {
      // Tiles are stored column by column, so index = column * mapHeight + row. For example,
      // camera (40, 20) with mapHeight 30 gives 2 * 30 + 1 = 61.
      int var2 = cameraX / 16 * this.mapHeight + cameraY / 16;
      // Two extra columns and rows cover the partly visible tiles at both edges of the view.
      int var3 = viewWidth / 16 + 2;
      int var4 = viewHeight / 16 + 2;

      for(int var5 = 0; var5 < var3; ++var5) {
         for(int var6 = var2 + var5 * this.mapHeight; var6 < var2 + var5 * this.mapHeight + var4; ++var6) {
            // A negative entry marks an empty cell; loadMap stores -1 for a zero byte.
            if(var6 < tiles.length && var6 >= 0 && tiles[var6] >= 0) {
               // tileSpriteIds holds two entries per tile, and the sprite id is the first of each
               // pair.
               short var7 = Resources.tileSpriteIds[2 * tiles[var6]];
               short var8 = 10;

               for(int var9 = 0; var9 < this.animTileIds.length; ++var9) {
                  if(this.animTileIds[var9] == var7) {
                     var8 = Resources.drawDepths[2];
                  }
               }

               // These two lines turn the column-major index back into pixel x and y.
               int var12 = var6 / this.mapHeight * 16;
               int var10 = var6 % this.mapHeight * 16;
               // Sprites 21 and 22 always use depth 15, even over the animated-tile depth.
               if(var7 == 21 || var7 == 22) {
                  var8 = 15;
               }

               GameGraphics.addSlot(var7, var12, var10, 0, 0, 16, 16, 20, (byte)0, var8, Controller.screen == 17);
            }
         }
      }

   }

   public void render(Graphics var1, GameScreen var2) {
      this.paint(var1, var2);
      if(tiles != null) {
         this.drawTiles();
      }

   }

   public static void allocImages() {
      if(tileImages == null) {
         // This allocates only once, and later calls keep the loaded images. releaseImages needs
         // this array.
         tileImages = new Image[Resources.imageTable.length];
      }

   }

   public void centerOnStart(byte var1) {
      GameGraphics.loadMapTiles("/res/mapedit.level.bin", var1);
      GameGraphics.loadSprites(var1);
      if(this.levelIndex == 0) {
         // levelStarts holds tile pairs. The start is placed 35 px from the left and viewHeight -
         // 10 px below the camera top, for example 20 * 16 - 208 + 10 = 122.
         cameraX = (short)(Resources.levelStarts[2 * this.levelIndex] * 16 - 35);
         cameraY = (short)(Resources.levelStarts[2 * this.levelIndex + 1] * 16 - viewHeight + 10);
      } else if(this.levelIndex != 1 && this.levelIndex != 2) {
         cameraX = (short)(Resources.levelStarts[2 * this.levelIndex] * 16 - 35);
         cameraY = (short)(Resources.levelStarts[2 * this.levelIndex + 1] * 16 - viewHeight + 30);
      } else {
         cameraX = (short)(Resources.levelStarts[2 * this.levelIndex] * 16 - 35);
         cameraY = (short)(Resources.levelStarts[2 * this.levelIndex + 1] * 16 - viewHeight + 60);
      }

   }

   public static void releaseImages() {
      for(int var0 = 0; var0 < tileImages.length; ++var0) {
         tileImages[var0] = null;
      }

      System.gc();
   }

   public void tick() {
   }

   public void moveCamera(int var1, int var2, boolean var3, boolean var4, short var5, short var6, byte var7, byte var8) {
      // var3 freezes horizontal follow and var4 freezes vertical.
      if(!var3) {
         int var9 = cameraX;
         // The camera moves 5 px per call toward the player's x minus marginX. It moves backward
         // only when smoothScroll is set.
         if(var1 - cameraX - marginX > 5) {
            cameraX += 5;
         } else if(marginX - (var1 - cameraX) > 5 && smoothScroll) {
            cameraX -= 5;
         } else if(var1 - cameraX - marginX > 0 || smoothScroll) {
            cameraX = var1 - marginX;
         }

         cameraX = (short)Math.max(cameraX, var5);
         // The max bound is applied last, so it wins if var6 - viewWidth < var5.
         cameraX = (short)Math.min(cameraX, var6 - viewWidth);
         scrollOffset += cameraX - var9;
         if(cameraX - var9 != 0) {
            // The parallax offset trails the camera by 2 px per moving call. A +5 px move adds 3.
            scrollOffset = cameraX - var9 > 0?scrollOffset - 2:scrollOffset + 2;
         }

         if(scrollOffset >= 176 || scrollOffset <= -176) {
            scrollOffset = 0;
         }
      }

      if(!var4) {
         // Downward follow is 6 px and upward is 5. The listed var8 values stop vertical follow,
         // and var7 == 3 stops only the downward step.
         if(var2 - cameraY - marginY > 6 && var7 != 3 && var8 != 4 && var8 != 5 && var8 != 18 && var8 != 14 && var8 != 37 && var8 != 30 && var8 != 38) {
            cameraY += 6;
         } else if(marginY - (var2 - cameraY) > 5 && var8 != 4 && var8 != 5 && var8 != 18 && var8 != 14 && var8 != 37 && var8 != 30 && var8 != 38) {
            cameraY -= 5;
         } else if(var2 - cameraY - marginY < 0 && var8 != 4 && var8 != 5 && var8 != 18 && var8 != 14 && var8 != 37 && var8 != 30 && var8 != 38) {
            cameraY = var2 - marginY;
         }

         cameraY = (short)Math.max(cameraY, 0);
         cameraY = (short)Math.min(cameraY, this.mapDims[1] * 16 - viewHeight);
      }

   }

   public boolean isClear(int var1, int var2) {
      return tiles != null && this.tileAt(var1, var2) != 1;
   }

   public boolean isWalkable(int var1, int var2) {
      if(tiles == null) {
         return false;
      } else if(this.tileAt(var1, var2) != 1 && this.tileAt(var1, var2) != 2) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isSwimmable(int var1, int var2) {
      if(tiles == null) {
         return false;
      } else if(this.tileAt(var1, var2) != 1 && this.tileAt(var1, var2) != 3) {
         return true;
      } else {
         return false;
      }
   }

   public byte tileAt(int var1, int var2) {
      // Pixel coordinates map to the same column-major index as tiles. Cells outside the map give
      // -1.
      int var3 = var1 / 16 * this.mapDims[1] + var2 / 16;
      return var3 >= 0 && var3 < tileMeta.length?tileMeta[var3]:-1;
   }

   public static void drawPlayer(Graphics var0, int var1, int var2, GameScreen var3) {
      Image var5 = null;
      Image var4;
      if(var3.gameRank == 4) {
         if(Stdio.alternateBackground) {
            GameGraphics.releaseImage((byte)12);
            var4 = GameGraphics.getImage((byte)13);
         } else {
            var4 = GameGraphics.getImage((byte)12);
         }
      } else if(var3.gameRank == 3) {
         // Rank 3 draws a second image 48 px right on every other frame.
         var4 = GameGraphics.getImage((byte)(7 + var3.gameRank));
         var5 = GameGraphics.getImage((byte)(7 + var3.gameRank + 1));
      } else {
         var4 = GameGraphics.getImage((byte)(7 + var3.gameRank));
      }

      if(var3.gameRank != 0 && var3.gameRank != 1) {
         if(var3.gameRank == 3) {
            var0.drawImage(var4, var1, var2, 0);
            if(animFrame % 2 == 0) {
               var0.drawImage(var5, var1 + 48, var2, 0);
            }

            ++animFrame;
            if(animFrame >= Integer.MAX_VALUE) {
               animFrame = 0;
            }
         } else if(Stdio.alternateBackground) {
            var0.drawImage(var4, var1, var2, 0);
         } else {
            var0.drawImage(var4, var1 - scrollOffset, var2, 0);
            // A second copy fills the gap left by the shifted image.
            if(scrollOffset > 0) {
               var0.drawImage(var4, var1 + viewWidth - scrollOffset, var2, 0);
            } else if(scrollOffset < 0) {
               var0.drawImage(var4, var1 - viewWidth - scrollOffset, var2, 0);
            }
         }
      } else {
         var0.drawImage(var4, var1, var2, 0);
      }

   }

   public void loadMap(String var1, int var2) {
      InputStream var3 = TileMap.class.getResourceAsStream(var1);
      this.mapWidth = Resources.mapSizes[2 * var2];
      this.mapHeight = Resources.mapSizes[2 * var2 + 1];
      this.mapDims[0] = this.mapWidth;
      this.mapDims[1] = this.mapHeight;
      tiles = new byte[this.mapDims[0] * this.mapDims[1]];
      tileLayer2 = new byte[this.mapDims[0] * this.mapDims[1]];
      tileMeta = new byte[this.mapDims[0] * this.mapDims[1]];
      long var4 = 0L;

      // each earlier level holds three layers of width * height bytes
      for(int var11 = 1; var11 <= var2; ++var11) {
         // The file holds a header of 1 + mapSizes.length bytes, then three width * height layers
         // per level. Level 2 skips both of its predecessors' layers.
         var4 += (long)(3 * Resources.mapSizes[2 * (var11 - 1)] * Resources.mapSizes[2 * (var11 - 1) + 1]);
      }

      long var6 = var4 + (long)(1 + Resources.mapSizes.length);

      try {
         while(var6 > 0L) {
            long var13 = var3.skip(var6);
            // skip may pass fewer bytes than asked, even none; then one byte is read, and the end stops it
            var6 -= var13 > 0L ? var13 : var3.read() < 0 ? var6 : 1L;
         }
      } catch (IOException var10) {
         System.out.println("loadMap-1" + var10);
      }

      for(int var8 = 0; var8 < 3 * tiles.length; ++var8) {
         try {
            byte var9 = (byte)var3.read();
            if(var8 < tiles.length) {
               // A stored 0 means empty (-1). Other values in the first two layers are shifted
               // down by one. A read past the end also yields -1.
               tiles[var8] = var9 < 1?(byte)-1:(byte)(var9 - 1);
            } else if(var8 < 2 * tiles.length) {
               tileLayer2[var8 - tiles.length] = var9 < 1?(byte)-1:(byte)(var9 - 1);
            } else {
               // Meta values keep their raw value. Only 0 becomes -1.
               tileMeta[var8 - 2 * tiles.length] = var9 < 1?(byte)-1:var9;
            }
         } catch (Exception var12) {
            var12.printStackTrace();
         }
      }

      try {
         var3.close();
      } catch (IOException var14) {
      }
   }

   public static final void repaintCanvas() {
      ++repaintCount;
      GameMidlet.canvas.repaint();
      GameMidlet.canvas.serviceRepaints();
   }
}
