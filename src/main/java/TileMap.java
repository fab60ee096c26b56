/*
 * Loads one level's three tile layers from a packed resource, positions a shared camera at the
 * level's start, follows the player within margins and bounds, and queues visible tiles for
 * drawing. Most state is static, so one map is live at a time, and the collision queries, the
 * background parallax and the tile pass all read the same arrays and camera. selectLevel must run
 * before the others, because it fills mapDims, tiles and tileMeta, which tileAt, drawTiles and
 * moveCamera index. Each frame, render draws the background and then queues the tiles.
 */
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

   /**
    * The view size is stored in static fields, so a second instance replaces the first's values.
    * The listed ids mark animated tiles, which drawTiles gives a different depth.
    */
   public TileMap(int width, int height) {
      this.animTileIds = new short[]{15, 16, 17, 18, 19, 20};
      viewWidth = width;
      viewHeight = height;
   }

   public void selectLevel(int level) {
      this.levelIndex = (byte)level;
      // Loading comes first because centerOnStart and the camera bounds read mapDims. Each repaint
      // forces a synchronous paint between the two loading steps.
      this.loadMap("/res/mapedit.map", this.levelIndex);
      repaintCanvas();
      this.centerOnStart(this.levelIndex);
      repaintCanvas();
   }

   public void paint(Graphics g, GameScreen game) {
      this.drawBackground(g, cameraX, cameraY, game);
      this.tick();
   }

   public void drawTiles() {
      // Tiles are stored column-major, so cell = column * mapHeight + row. With mapHeight 20 and
      // the camera at (40, 50), start is 2 * 20 + 3 = 43.
      int start = cameraX / 16 * this.mapHeight + cameraY / 16;
      // Two extra columns and rows cover partial tiles at both edges when the camera is not
      // tile-aligned. A 176 px wide view gives 176 / 16 + 2 = 13 columns.
      int columns = viewWidth / 16 + 2;
      int rows = viewHeight / 16 + 2;

      for(int column = 0; column < columns; ++column) {
         for(int cell = start + column * this.mapHeight; cell < start + column * this.mapHeight + rows; ++cell) {
            // Cells outside the array are skipped, and so are empty tiles, which are stored as -1.
            if(cell < tiles.length && cell >= 0 && tiles[cell] >= 0) {
               short spriteId = Resources.tileSpriteIds[2 * tiles[cell]];
               short depth = 10;

               for(int i = 0; i < this.animTileIds.length; ++i) {
                  if(this.animTileIds[i] == spriteId) {
                     depth = Resources.drawDepths[2];
                  }
               }

               int x = cell / this.mapHeight * 16;
               int y = cell % this.mapHeight * 16;
               // Ids 21 and 22 override any depth chosen above, including the animated one.
               if(spriteId == 21 || spriteId == 22) {
                  depth = 15;
               }

               // Tiles are not drawn here but queued as 16x16 slots. The last flag is true only
               // while Controller.screen is 17.
               GameGraphics.addSlot(spriteId, x, y, 0, 0, 16, 16, 20, (byte)0, depth, Controller.screen == 17);
            }
         }
      }

   }

   public void render(Graphics g, GameScreen game) {
      this.paint(g, game);
      // Without a loaded map, only the background is drawn.
      if(tiles != null) {
         this.drawTiles();
      }

   }

   public static void allocImages() {
      // The array is made once and kept, sized to match Resources.imageTable. releaseImages
      // empties its entries but not the array itself, so allocImages must run before it.
      if(tileImages == null) {
         tileImages = new Image[Resources.imageTable.length];
      }

   }

   public void centerOnStart(byte level) {
      GameGraphics.loadMapTiles("/res/mapedit.level.bin", level);
      GameGraphics.loadSprites(level);
      if(this.levelIndex == 0) {
         // Start coordinates are in tiles. x places the start tile 35 px right of the view's left
         // edge, and y places it near the bottom, raised by 10, 30 or 60 px depending on the
         // level. With start (5, 12), viewHeight 160 and level 0, x = 45 and y = 192 - 160 + 10 =
         // 42.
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
      for(int i = 0; i < tileImages.length; ++i) {
         tileImages[i] = null;
      }

      // Entries are nulled first so the collector can reclaim the images.
      System.gc();
   }

   public void tick() {
   }

   public void moveCamera(int playerX, int playerY, boolean lockX, boolean lockY, short minX, short maxX, byte rank, byte action) {
      // lockX freezes horizontal follow and lockY freezes vertical.
      if(!lockX) {
         int oldX = cameraX;
         // When the player is more than 5 px past the margin on the right, the camera steps 5 px
         // per call. With marginX 68, a player at 200 and the camera at 100, the gap is 32, so
         // cameraX becomes 105. Smaller right gaps snap straight to playerX - marginX, and
         // leftward movement happens only with smoothScroll.
         if(playerX - cameraX - marginX > 5) {
            cameraX += 5;
         } else if(marginX - (playerX - cameraX) > 5 && smoothScroll) {
            cameraX -= 5;
         } else if(playerX - cameraX - marginX > 0 || smoothScroll) {
            cameraX = playerX - marginX;
         }

         cameraX = (short)Math.max(cameraX, minX);
         // The max bound is applied last, so it wins if maxX - viewWidth < minX.
         cameraX = (short)Math.min(cameraX, maxX - viewWidth);
         // scrollOffset adds the camera delta and then moves 2 back against it, so a 5 px step
         // right adds 3. It returns to 0 once its magnitude reaches 176.
         scrollOffset += cameraX - oldX;
         if(cameraX - oldX != 0) {
            scrollOffset = cameraX - oldX > 0?scrollOffset - 2:scrollOffset + 2;
         }

         if(scrollOffset >= 176 || scrollOffset <= -176) {
            scrollOffset = 0;
         }
      }

      if(!lockY) {
         // Downward follow is 6 px and upward is 5. The listed action values stop vertical follow,
         // and rank == 3 stops only the downward step.
         if(playerY - cameraY - marginY > 6 && rank != 3 && action != 4 && action != 5 && action != 18 && action != 14 && action != 37 && action != 30 && action != 38) {
            cameraY += 6;
         } else if(marginY - (playerY - cameraY) > 5 && action != 4 && action != 5 && action != 18 && action != 14 && action != 37 && action != 30 && action != 38) {
            cameraY -= 5;
         } else if(playerY - cameraY - marginY < 0 && action != 4 && action != 5 && action != 18 && action != 14 && action != 37 && action != 30 && action != 38) {
            cameraY = playerY - marginY;
         }

         // The vertical bounds are 0 and the map height in pixels less the view height. The max is
         // applied last, so a map shorter than the view pins cameraY to a negative value.
         cameraY = (short)Math.max(cameraY, 0);
         cameraY = (short)Math.min(cameraY, this.mapDims[1] * 16 - viewHeight);
      }

   }

   public boolean isClear(int x, int y) {
      // Off-map points get -1 from tileAt, so they count as clear; only a meta value of 1 blocks.
      return tiles != null && this.tileAt(x, y) != 1;
   }

   public boolean isWalkable(int x, int y) {
      if(tiles == null) {
         return false;
      } else if(this.tileAt(x, y) != 1 && this.tileAt(x, y) != 2) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isSwimmable(int x, int y) {
      if(tiles == null) {
         return false;
      } else if(this.tileAt(x, y) != 1 && this.tileAt(x, y) != 3) {
         return true;
      } else {
         return false;
      }
   }

   public byte tileAt(int x, int y) {
      // Uses the same column-major layout as drawTiles, but with pixel coordinates. Integer
      // division truncates toward zero, so x from -15 to -1 maps to column 0.
      int cell = x / 16 * this.mapDims[1] + y / 16;
      return cell >= 0 && cell < tileMeta.length?tileMeta[cell]:-1;
   }

   public static void drawBackground(Graphics g, int x, int y, GameScreen game) {
      Image second = null;
      Image image;
      // The rank picks the background image, 7 + rank by default. Rank 3 also loads the next image
      // as an overlay. Rank 4 uses 12, or uses 13 after releasing 12 when alternateBackground is
      // set.
      if(game.gameRank == 4) {
         if(Stdio.alternateBackground) {
            GameGraphics.releaseImage((byte)12);
            image = GameGraphics.getImage((byte)13);
         } else {
            image = GameGraphics.getImage((byte)12);
         }
      } else if(game.gameRank == 3) {
         image = GameGraphics.getImage((byte)(7 + game.gameRank));
         second = GameGraphics.getImage((byte)(7 + game.gameRank + 1));
      } else {
         image = GameGraphics.getImage((byte)(7 + game.gameRank));
      }

      if(game.gameRank != 0 && game.gameRank != 1) {
         if(game.gameRank == 3) {
            g.drawImage(image, x, y, 0);
            // The overlay is drawn 48 px right of the base on every other call, so it blinks at
            // half the frame rate.
            if(animFrame % 2 == 0) {
               g.drawImage(second, x + 48, y, 0);
            }

            ++animFrame;
            if(animFrame >= Integer.MAX_VALUE) {
               animFrame = 0;
            }
         } else if(Stdio.alternateBackground) {
            g.drawImage(image, x, y, 0);
         } else {
            // The image is shifted left by scrollOffset, and a second copy one viewWidth away
            // fills the exposed side. With scrollOffset 30 and viewWidth 176, the copies start at
            // x - 30 and x + 146.
            g.drawImage(image, x - scrollOffset, y, 0);
            if(scrollOffset > 0) {
               g.drawImage(image, x + viewWidth - scrollOffset, y, 0);
            } else if(scrollOffset < 0) {
               g.drawImage(image, x - viewWidth - scrollOffset, y, 0);
            }
         }
      } else {
         // Ranks 0 and 1 draw a still background at the camera position.
         g.drawImage(image, x, y, 0);
      }

   }

   public void loadMap(String path, int level) {
      InputStream in = TileMap.class.getResourceAsStream(path);
      // Resources.mapSizes holds one width, height pair per level, and all three layers are sized
      // from it.
      this.mapWidth = Resources.mapSizes[2 * level];
      this.mapHeight = Resources.mapSizes[2 * level + 1];
      this.mapDims[0] = this.mapWidth;
      this.mapDims[1] = this.mapHeight;
      tiles = new byte[this.mapDims[0] * this.mapDims[1]];
      tileLayer2 = new byte[this.mapDims[0] * this.mapDims[1]];
      tileMeta = new byte[this.mapDims[0] * this.mapDims[1]];
      long levelBytes = 0L;

      // each earlier level holds three layers of width * height bytes
      for(int i = 1; i <= level; ++i) {
         levelBytes += 3 * Resources.mapSizes[2 * (i - 1)] * Resources.mapSizes[2 * (i - 1) + 1];
      }

      // The stream starts with 1 + mapSizes.length header bytes, followed by each level's three
      // layers. Loading level 2 after levels of 10x8 and 12x6 skips 240 + 216 = 456 layer bytes
      // plus the header.
      long toSkip = levelBytes + 1 + Resources.mapSizes.length;

      try {
         while(toSkip > 0L) {
            long skipped = in.skip(toSkip);
            // skip may pass fewer bytes than asked, even none; then one byte is read, and the end stops it
            toSkip -= skipped > 0L ? skipped : in.read() < 0 ? toSkip : 1L;
         }
      } catch (IOException e) {
         System.out.println("loadMap-1" + e);
      }

      // Layers follow in order: tiles, the second layer, then meta. A stored 0 becomes -1 for
      // empty, and tile and second-layer values are lowered by 1 while meta values are kept. End
      // of stream reads -1, and bytes of 128 or more turn negative, so both also store -1.
      for(int i = 0; i < 3 * tiles.length; ++i) {
         try {
            byte value = (byte)in.read();
            if(i < tiles.length) {
               tiles[i] = value < 1?(byte)-1:(byte)(value - 1);
            } else if(i < 2 * tiles.length) {
               tileLayer2[i - tiles.length] = value < 1?(byte)-1:(byte)(value - 1);
            } else {
               tileMeta[i - 2 * tiles.length] = value < 1?(byte)-1:value;
            }
         } catch (Exception e) {
            // A failed read is logged, and the loop continues with the next cell.
            e.printStackTrace();
         }
      }

      try {
         in.close();
      } catch (IOException e) {
      }
   }

   public static final void repaintCanvas() {
      // serviceRepaints blocks until the pending paint finishes, so the frame is drawn before this
      // returns. The counter is a short and wraps after 32767.
      ++repaintCount;
      GameMidlet.canvas.repaint();
      GameMidlet.canvas.serviceRepaints();
   }
}
