/*
 * Keeps the game's pictures and a per-frame draw queue. Menu pictures load lazily by index into
 * images, while level art is cut from packed sheets into TileMap.tileImages by loadMenuBackground
 * and loadSprites, using rectangle tables that loadMapData reads into Resources. drawParts and
 * drawPartsAlt turn a stored frame into one queued piece per part, culled against the camera by
 * isOnScreen. Each queued entry is one index across the parallel slot arrays, its index is
 * appended to slotHistory, and drawSlot later paints one entry by its kind. loadMapData must run
 * before loadSprites, whose splitting reads Resources.partRects.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameGraphics {

	/**
	 * Standard MIDP sizes with the system face and plain style: 8 is small, 0 medium, 16 large.
	 */
	public static final Font fontSmall = Font.getFont(0, 0, 8);
	public static final Font fontMedium = Font.getFont(0, 0, 0);
	public static final Font fontLarge = Font.getFont(0, 0, 16);

	/**
	 * Each entry is a resource path without its .png suffix; its position is the index used by
	 * images, loadImage, getImage and releaseImage.
	 */
	private static final String[] imagePaths = new String[] { "/images/logo", "/images/menu", "/images/title1", "/images/title2", "/images/title3", "/images/up", "/images/down", "/images/bg00", "/images/bg01", "/images/bg02", "/images/bg03_1", "/images/bg03_2", "/images/bg04_1", "/images/bg04_2",
			"/images/z_airship", "/images/z_fire1", "/images/z_fire2", "/images/z_earth", "/images/z_earth2", "/images/words", "/images/c1", "/images/c2", "/images/c3", "/images/c4", "/images/left1", "/images/left2", "/images/right1", "/images/right2", "/images/yes", "/images/no",
			"/images/snow", "/images/cloud1", "/images/cloud2", "/images/line", "/images/arm", };

	/**
	 * Lazy cache parallel to imagePaths; a null entry is not loaded yet, failed to load, or was
	 * released.
	 */
	public static Image[] images = new Image[imagePaths.length];
	public static byte stage;

	/**
	 * Loads the picture once; a failed load is only logged and leaves the entry null, so a later
	 * call tries again.
	 */
	public static final void loadImage(byte index)
	{
		if (images[index] == null)
		{
			try
			{
				images[index] = Image.createImage(imagePaths[index] + ".png");
			} catch (Exception e)
			{
				System.out.println("loadImage error --- " + " " + index);
			}
		}
	}
	/**
	 * Same lazy load as loadImage, but returns the cached picture, which is null when loading
	 * failed.
	 */
	public static Image getImage(byte id)
	{
		if (images[id] == null)
		{
			try
			{
				images[id] = Image.createImage(imagePaths[id] + ".png");
			} catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("create error ---" + id);
			}
		}
		return images[id];
	}
	/**
	 * Drops the cached reference and asks for collection; getImage reloads the picture on its next
	 * use.
	 */
	public static final void releaseImage(byte index)
	{
		if (images[index] != null)
		{
			images[index] = null;
			System.gc();
		}
	}
	/**
	 * Next slot to write; wraps to 0 after 299, so the arrays never hold more than 300 entries.
	 */
	public static int slotIndex = 0;
	/**
	 * Slot indices in the order they were queued; only the first slotCount entries are meaningful.
	 */
	public static int[] slotHistory = new int[300];

	/**
	 * Number of indices in slotHistory; stops growing at 300 even though slotIndex keeps wrapping.
	 */
	public static short slotCount = 0;
	/**
	 * Parallel arrays indexed by slot number: one queued drawing is the set of values stored at
	 * the same index in each.
	 */
	public static short[] slotDepth = new short[300];
	public static short[] slotTick = new short[300];
	public static short[] slotWidth = new short[300];

	public static short[] slotHeight = new short[300];
	public static short[] slotX = new short[300];
	public static short[] slotY = new short[300];
	/**
	 * For kind 3, slotW and slotH hold the line's end point rather than a size.
	 */
	public static short[] slotW = new short[300];
	public static short[] slotH = new short[300];
	/**
	 * Corner arc sizes of a rounded rectangle for kind 0; start angle and arc angle for kind 2.
	 */
	public static short[] slotArcW = new short[300];

	public static short[] slotArcH = new short[300];
	public static short[] slotLayer = new short[300];
	public static short[] slotType = new short[300];
	public static int[] slotAnchor = new int[300];
	public static byte[] slotMode = new byte[300];
	public static boolean[] slotFilled = new boolean[300];

	public static int[] slotColor = new int[300];
	public static String[] slotText = new String[300];
	/**
	 * Chooses how drawSlot paints the entry: 0 rounded rectangle, 1 rectangle, 2 arc, 3 line, 4
	 * text, 6 image piece; addSlot always writes 6.
	 */
	public static byte[] slotKind = new byte[300];

	public static Player music = null;
	public static short subImageCount = 0;
	/**
	 * Per-map tables from picFile.bin: each index array names image blobs in mapedit.spg, and the
	 * matching frames row lists the part ids cut from that blob; set A comes first in the file,
	 * set B is picked by map.
	 */
	public static short[] partIndexA = null;
	public static short[][] partFramesA = null;
	public static short[] partIndexB = null;
	public static short[][] partFramesB = null;

	/**
	 * When false, loadSprites ignores set A.
	 */
	public static boolean usePartsA = true;
	/**
	 * One decode buffer per image blob, because imageOffsets holds the blob boundaries;
	 * loadSprites nulls each entry again as soon as its blob is split.
	 */
	public static Image[] partImages = new Image[Resources.imageOffsets.length - 1];
	public static Image sheet;

	public static short[] frameOrder = new short[] { 0, 1, 2, 3 };
	/**
	 * Region 0 lists altPartRects entries 0 to 17, which loadMenuBackground cuts from the menu
	 * sheet.
	 */
	public static short[][] sheetRegions = { new short[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 } };
	
	/**
	 * Adds an image slot only when it passes the culling test for its anchor or visible is true.
	 */
	public static void addSlot(int slotType, int posX, int posY, int depth, int tick, int width, int height, int anchor, byte kind, int priority, boolean visible)
	{
		// Writes every field an image piece needs and sets the slot kind to 6; the caller's
		// priority goes to slotLayer, and kind (0 plain, 1 mirrored) goes to slotMode.
		if (isOnScreen(posX, posY, width, height, anchor) || visible)
		{
			GameGraphics.slotType[slotIndex] = (short) slotType;
			GameGraphics.slotX[slotIndex] = (short) posX;
			GameGraphics.slotY[slotIndex] = (short) posY;
			GameGraphics.slotDepth[slotIndex] = (short) depth;
			GameGraphics.slotTick[slotIndex] = (short) tick;
			GameGraphics.slotWidth[slotIndex] = (short) width;
			GameGraphics.slotHeight[slotIndex] = (short) height;
			GameGraphics.slotAnchor[slotIndex] = anchor;
			GameGraphics.slotMode[slotIndex] = kind;
			GameGraphics.slotLayer[slotIndex] = (short) priority;
			GameGraphics.slotKind[slotIndex] = 6;
			recordSlot();
		}
	}
	public static void drawParts(int id, int objType, int posX, int posY, byte frameIndex, boolean flag, int priority)
	{
		// The frame is a flat list of (part id, dx, dy) triples; a one-element list gives len 0,
		// raised to 1 so its single part id is still queued.
		int len = Resources.partSets[id][objType][frameIndex].length / 3;
		if (len == 0)
		{
			len = 1;
		}

		int offsetX = 0;
		int offsetY = 0;
		int subWidth = 0;
		int subHeight = 0;

		for (int i = 0; i < len; i++)
		{
			// A bare part id is queued at the given position with zero size, so isOnScreen judges
			// it as a point.
			if (Resources.partSets[id][objType][frameIndex].length == 1)
			{
				offsetX = offsetY = subWidth = subHeight = 0;
			} else
			{
				// Mirrored drawing (flag false) reflects the offset around posX: with dx 10 and
				// drawn width 20, offsetX is -30, so the piece covers posX-30 to posX-10, the
				// mirror of posX+10 to posX+30.
				if (!flag)
				{
					// types 1 and 3 are turned a quarter, so their drawn width is the stored height
					if (Resources.partRects[Resources.partSets[id][objType][frameIndex][i * 3]].length == 6 && (Resources.partRects[Resources.partSets[id][objType][frameIndex][i * 3]][5] == 1 || Resources.partRects[Resources.partSets[id][objType][frameIndex][i * 3]][5] == 3))
					{
						offsetX = -Resources.partSets[id][objType][frameIndex][i * 3 + 1] - Resources.partRects[Resources.partSets[id][objType][frameIndex][i * 3]][4];
					} else
					{
						offsetX = -Resources.partSets[id][objType][frameIndex][i * 3 + 1] - Resources.partRects[Resources.partSets[id][objType][frameIndex][i * 3]][3];
					}
				} else
				{
					offsetX = Resources.partSets[id][objType][frameIndex][i * 3 + 1];
				}
				offsetY = Resources.partSets[id][objType][frameIndex][i * 3 + 2];
				subWidth = Resources.partRects[Resources.partSets[id][objType][frameIndex][i * 3]][3];
				subHeight = Resources.partRects[Resources.partSets[id][objType][frameIndex][i * 3]][4];
			}
			// flag false becomes mode 1, which drawImageMode draws flipped horizontally; while
			// Controller.screen is 17, culling is bypassed.
			GameGraphics.addSlot(Resources.partSets[id][objType][frameIndex][i * 3], posX + offsetX, posY + offsetY, 0, 0, subWidth, subHeight, 20, (byte) (flag ? 0 : 1), priority, Controller.screen == 17);

		}
	}
	/**
	 * Same triple layout as drawParts, but read from altPartSets and altPartRects, and an
	 * unmirrored offset marks the part's centre: dx 10 with width 20 gives offsetX 0.
	 */
	public static void drawPartsAlt(int id, int objType, int posX, int posY, byte frameIndex, boolean flag, int layer)
	{
		int len = Resources.altPartSets[id][objType][frameIndex].length / 3;
		if (len == 0)
		{
			len = 1;
		}
		int offsetX = 0;
		int offsetY = 0;
		int width = 0;
		int height = 0;
		for (int i = 0; i < len; i++)
		{
			if (Resources.altPartSets[id][objType][frameIndex].length == 1)
			{
				width = height = offsetX = offsetY = 0;
			} else
			{
				width = Resources.altPartRects[Resources.altPartSets[id][objType][frameIndex][i * 3]][3];
				height = Resources.altPartRects[Resources.altPartSets[id][objType][frameIndex][i * 3]][4];

				if (!flag)
				{
					if (Resources.altPartRects[Resources.altPartSets[id][objType][frameIndex][i * 3]].length == 6 && (Resources.altPartRects[Resources.altPartSets[id][objType][frameIndex][i * 3]][5] == 1 || Resources.altPartRects[Resources.altPartSets[id][objType][frameIndex][i * 3]][5] == 3))
					{
						offsetX = -Resources.altPartSets[id][objType][frameIndex][i * 3 + 1] - Resources.altPartRects[Resources.altPartSets[id][objType][frameIndex][i * 3]][4];
					} else
					{
						offsetX = -Resources.altPartSets[id][objType][frameIndex][i * 3 + 1] - Resources.altPartRects[Resources.altPartSets[id][objType][frameIndex][i * 3]][3];
					}
				} else
				{
					offsetX = Resources.altPartSets[id][objType][frameIndex][i * 3 + 1] - width / 2;
				}
				offsetY = Resources.altPartSets[id][objType][frameIndex][i * 3 + 2] - height / 2;
			}
			addSlot(Resources.altPartSets[id][objType][frameIndex][i * 3], posX + offsetX, posY + offsetY, 0, 0, width, height, 20, flag ? (byte) 0 : (byte) 1, layer, Controller.screen == 17);
			
		}
	}
	/**
	 * Draws a cut piece from TileMap.tileImages with its anchor point at (srcX, srcY); a mode
	 * other than 0 or 1 draws nothing.
	 */
	private static void drawImageMode(Graphics g, short index, short srcX, short srcY, int width, int height, int anchor, byte mode)
	{
		switch (mode)
		{
		case 0:
			try
			{
				// A piece that is not loaded or was released is skipped instead of aborting the
				// frame, in either kind.
				g.drawImage(TileMap.tileImages[index], srcX, srcY, anchor);
			} catch (NullPointerException e)
			{
			}
			break;
		case 1:
			try
			{
				// Mode 1 uses the Nokia DirectGraphics extension to flip the piece horizontally at
				// draw time.
				DirectUtils.getDirectGraphics(g).drawImage(TileMap.tileImages[index], srcX, srcY, anchor, DirectGraphics.FLIP_HORIZONTAL);
			} catch (NullPointerException e)
			{
			}
			break;
		}
	}

	/**
	 * Tests a box against a 176 by 220 view whose top-left corner is (TileMap.cameraX,
	 * TileMap.cameraY). The anchor tells which point of the box x and y give: 3 the centre, 20 the
	 * top-left, 36 the bottom-left; any other anchor is reported off screen.
	 */
	public static boolean isOnScreen(int x, int y, int width, int height, int anchor)
	{
		int screenHeight = 220;
		switch (anchor)
		{
		case 3:
			// Example: with cameraX 0, a 40-wide box centred at x 195 has its left edge at 175 and
			// still counts; centred at 196, its left edge at 176 does not.
			if (x + (width >> 1) + 1 > TileMap.cameraX && x - (width >> 1) < 176 + TileMap.cameraX && y + (height >> 1) + 1 > TileMap.cameraY && y - (height >> 1) < screenHeight + TileMap.cameraY)
			{
				return true;
			}
			break;
		case 20:
			// The lower bound uses <=, so a box whose top lies exactly 220 below cameraY still
			// counts.
			if (x - TileMap.cameraX > -width && x - TileMap.cameraX < 176 && y - TileMap.cameraY > -height && y - TileMap.cameraY <= screenHeight)
			{
				return true;
			}
			break;
		case 36:
			// Here y is the bottom edge, so the box counts while that edge is between 1 and 219 +
			// height rows below the camera.
			if (x - TileMap.cameraX > -width && x - TileMap.cameraX < 176 && y - TileMap.cameraY > 0 && y - TileMap.cameraY < screenHeight + height)
			{
				return true;
			}
			break;
		}
		return false;
	}
	/**
	 * Treats both boxes as centred on their points and counts touching as contact: x 0 and 10 with
	 * widths 10 and 10 give 10 <= 10, so true. The halved sums use integer division, so widths 9
	 * and 10 allow a distance of only 9.
	 */
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		return Math.abs(x1 - x2) <= (w1 + w2) / 2 && Math.abs(y1 - y2) <= (h1 + h2) / 2;
	}
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color)
	{
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
	/**
	 * Appends the slot just filled to slotHistory, then advances slotIndex. After 300 entries
	 * slotCount stays at 300, and later slots overwrite the arrays from index 0 without being
	 * listed again.
	 */
	private static void recordSlot()
	{
		if (slotCount < 300)
		{
			slotHistory[slotCount++] = slotIndex;
		}
		if (++slotIndex == 300)
		{
			slotIndex = 0;
		}
	}
	/**
	 * Paints queued entry i according to its kind; a kind without a case, such as 5, draws
	 * nothing.
	 */
	public static final void drawSlot(Graphics g, int i)
	{
		int drawY;
		switch (slotKind[i])
		{
		case 0:
			drawY = slotY[i];
			// Any anchor other than 20 treats slotY as the bottom edge, so the shape is raised by
			// its height: slotY 100 with slotH 30 draws from y 70.
			if (slotAnchor[i] != 20)
			{
				drawY = slotY[i] - slotH[i];
			}
			g.setColor(slotColor[i]);
			if (slotFilled[i])
			{
				g.fillRoundRect(slotX[i], drawY, slotW[i], slotH[i], slotArcW[i], slotArcH[i]);
			} else
			{
				g.drawRoundRect(slotX[i], drawY, slotW[i], slotH[i], slotArcW[i], slotArcH[i]);
			}
			break;
		case 1:
			drawY = slotY[i];
			if (slotAnchor[i] != 20)
			{
				drawY = slotY[i] - slotH[i];
			}
			g.setColor(slotColor[i]);
			if (slotFilled[i])
			{
				g.fillRect(slotX[i], drawY, slotW[i], slotH[i]);
			} else
			{
				g.drawRect(slotX[i], drawY, slotW[i], slotH[i]);
			}
			break;
		case 2:
			drawY = slotY[i];
			if (slotAnchor[i] != 20)
			{
				drawY = slotY[i] - slotH[i];
			}
			g.setColor(slotColor[i]);
			if (slotFilled[i])
			{
				g.fillArc(slotX[i], drawY, slotW[i], slotH[i], slotArcW[i], slotArcH[i]);
			} else
			{
				g.drawArc(slotX[i], drawY, slotW[i], slotH[i], slotArcW[i], slotArcH[i]);
			}
			break;
		case 3:
			g.setColor(slotColor[i]);
			g.drawLine(slotX[i], slotY[i], slotW[i], slotH[i]);
			break;
		case 4:
			drawText(g, slotText[i], slotX[i], slotY[i], slotAnchor[i], slotColor[i]);
			break;
		case 6:
			drawImageMode(g, slotType[i], slotX[i], slotY[i], slotWidth[i], slotHeight[i], slotAnchor[i], slotMode[i]);
			break;
		}
	}
	/**
	 * Builds a new five-element rectangle for animation i, row j, step k: frameIndices maps the
	 * step to a frame number n, and frameCoords holds four shorts per frame, so n 2 reads entries
	 * 8 to 11. A step past the end of the row, or a frame number past the coordinates, falls back
	 * to 0.
	 */
	public static short[] getFrame(int i, int j, int k)
	{
		if (k >= Resources.frameIndices[i][j].length)
		{
			k = 0;
		}
		int n = Resources.frameIndices[i][j][k];
		if (n * 4 >= Resources.frameCoords[i][j].length)
		{
			n = 0;
		}

		short[] frameRect = new short[5];
		frameRect[0] = Resources.frameCoords[i][j][4 * n];
		frameRect[1] = Resources.frameCoords[i][j][4 * n + 1];
		frameRect[2] = Resources.frameCoords[i][j][4 * n + 2];
		frameRect[3] = Resources.frameCoords[i][j][4 * n + 3];
		// Element 4 is element 0 plus element 2, for example 10 + 24 = 34.
		frameRect[4] = (short) (frameRect[0] + frameRect[2]);
		return frameRect;
	}
	/**
	 * Reads three length-prefixed tables from one resource into Resources, in this fixed order; on
	 * an I/O error, tables assigned before the failure keep their new values and the rest stay
	 * unchanged.
	 */
	public static void loadMapData(String path)
	{
		DataInputStream dis = null;
		try
		{
			dis = new DataInputStream(GameGraphics.class.getResourceAsStream(path));
			Resources.partRects = readShortMatrix(dis, false);
			Resources.frameCoords = readShortCube(dis);
			Resources.partSets = readShort4D(dis);
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				dis.close();
			} catch (Exception e)
			{
			}
		}
	}
	/**
	 * Drops every table the two map loaders set so they can be collected; drawParts, getFrame and
	 * splitParts need them loaded again before use.
	 */
	public static final void clearMapData()
	{
		Resources.partRects = null;
		Resources.tileData = null;
		Resources.tileRules = null;
		Resources.frameCoords = null;
		Resources.partSets = null;
	}
	public static void loadMapTiles(String path, byte mapIndex)
	{
		DataInputStream dis = null;
		long offset = 0;
		// Map 0 starts at byte 0; map m starts at mapOffsets[2m-1], so map 2 skips mapOffsets[3]
		// bytes.
		if (mapIndex == 0)
		{
			offset = 0;
		} else
		{
			offset = Resources.mapOffsets[2 * mapIndex - 1];
		}
		try
		{
			dis = new DataInputStream(GameGraphics.class.getResourceAsStream(path));
			dis.skipBytes((int) offset);
			// tileData and tileRules are read back to back from that position.
			Resources.tileData = readShortArray(dis);
			Resources.tileRules = readShortMatrix(dis, false);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				dis.close();
			} catch (Exception e)
			{
			}
		}
	}
	/**
	 * Format: a row count, then for each row a length followed by that many big-endian shorts;
	 * bytes 0002 0001 0005 0000 give {{5},{}}. With countSub set, subImageCount grows by one per
	 * value read.
	 */
	public static short[][] readShortMatrix(DataInputStream dis, boolean countSub) throws IOException
	{
		short[][] data = new short[dis.readShort()][];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = new short[dis.readShort()];
			for (int j = 0; j < data[i].length; j++)
			{
				data[i][j] = dis.readShort();
				if (countSub)
				{
					subImageCount++;
				}
			}
		}
		return data;
	}
	public static short[] readShortArray(DataInputStream dis) throws IOException
	{
		short[] data = new short[dis.readShort()];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = dis.readShort();
		}
		return data;
	}
	/**
	 * Same length-prefixed layout one level deeper: outer count, then each plane's row count, then
	 * each row's length and values.
	 */
	public static short[][][] readShortCube(DataInputStream dis) throws IOException
	{
		short[][][] data = new short[dis.readShort()][][];
		for (int c = 0; c < data.length; c++)
		{
			data[c] = new short[dis.readShort()][];
			for (int a = 0; a < data[c].length; a++)
			{
				data[c][a] = new short[dis.readShort()];
				for (int b = 0; b < data[c][a].length; b++)
				{
					data[c][a][b] = dis.readShort();
				}
			}
		}
		return data;
	}
	/**
	 * Four levels of the same prefix scheme; loadMapData uses it for partSets, indexed by id,
	 * object type, frame, then triple values.
	 */
	public static short[][][][] readShort4D(DataInputStream dis) throws IOException
	{
		short[][][][] data = new short[dis.readShort()][][][];
		for (int c = 0; c < data.length; c++)
		{
			data[c] = new short[dis.readShort()][][];
			for (int a = 0; a < data[c].length; a++)
			{
				data[c][a] = new short[dis.readShort()][];
				for (int b = 0; b < data[c][a].length; b++)
				{
					data[c][a][b] = new short[dis.readShort()];
					for (int i = 0; i < data[c][a][b].length; i++)
					{
						data[c][a][b][i] = dis.readShort();
					}
				}
			}
		}
		return data;
	}
	/**
	 * Cuts the pieces of sheetRegions row 0 from z_others.png into TileMap.tileImages, then drops
	 * the full sheet and asks for collection so only the pieces stay in memory. A load failure is
	 * only logged, and splitSheet then logs each piece it cannot cut.
	 */
	public static void loadMenuBackground()
	{
		try
		{
			sheet = Image.createImage("/images/z_others.png");
		} catch (Exception e)
		{
			System.out.println("load image error :beforeMenu ");
		}
		splitSheet(sheet, 0, sheetRegions);
		sheet = null;
		System.gc();
	}
	/**
	 * Works in two passes. First it reads the set A and set B index and frame tables from
	 * picFile.bin; then it walks mapedit.spg blob by blob, decoding only the blobs those tables
	 * name and cutting their parts into TileMap.tileImages.
	 */
	public static void loadSprites(byte mapIndex)
	{
		DataInputStream dis = null;
		boolean flag = false;
		try
		{
			dis = new DataInputStream(GameGraphics.class.getResourceAsStream("/res/picFile.bin"));
			if (mapIndex == 0)
			{
				partIndexA = readShortArray(dis);
				partFramesA = readShortMatrix(dis, true);
				partIndexB = readShortArray(dis);
				partFramesB = readShortMatrix(dis, true);
			} else
			{
				partIndexA = readShortArray(dis);
				partFramesA = readShortMatrix(dis, true);
				// For later maps, set B is reached by skipping spriteOffsets[2m+1] -
				// spriteOffsets[1] bytes past set A; for map 1 that is spriteOffsets[3] -
				// spriteOffsets[1].
				long off = Resources.spriteOffsets[2 * mapIndex + 1] - Resources.spriteOffsets[1];
				dis.skipBytes((int) off);
				partIndexB = readShortArray(dis);
				partFramesB = readShortMatrix(dis, true);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				dis.close();
			} catch (IOException e)
			{
			}
			dis = null;
		}

		try
		{
			dis = new DataInputStream(GameGraphics.class.getResourceAsStream("/res/mapedit.spg"));
			// Blob k spans imageOffsets[k] to imageOffsets[k+1]; each blob is either read or
			// skipped in full, in order, so the stream stays aligned with k.
			for (int k = 0; k < partImages.length; k++)
			{
				byte[] data = null;
				long leng = Resources.imageOffsets[k + 1] - Resources.imageOffsets[k];
				if (usePartsA)
				{
					// No break here: if k appears several times in set A, each occurrence splits
					// its own part list, yet the blob is read and decoded only once.
					for (int o = 0; o < partIndexA.length; o++)
					{
						if (k == partIndexA[o])
						{
							if (partImages[k] == null)
							{
								data = new byte[(int) leng];
								for (int j = 0; j < data.length; j++)
								{
									data[j] = dis.readByte();
								}
								partImages[k] = Image.createImage(data, 0, data.length);
							}
							flag = true;
							splitParts(partImages[k], o, partFramesA, k);
						}
					}
				}
				if (partIndexB != null)
				{
					for (int n = 0; n < partIndexB.length; n++)
					{
						if (k == partIndexB[n])
						{
							// A blob already decoded for set A is reused here, since its bytes
							// have already been consumed.
							if (partImages[k] == null)
							{
								data = new byte[(int) leng];
								for (int l = 0; l < data.length; l++)
								{
									data[l] = dis.readByte();
								}
								partImages[k] = Image.createImage(data, 0, data.length);
							}
							flag = true;
							splitParts(partImages[k], n, partFramesB, k);
							break;
						}
					}
				}
				if (flag == false)
				{
					dis.skipBytes((int) leng);
				}
				flag = false;
				data = null;
				// The decoded blob is released; its cut pieces remain in TileMap.tileImages.
				partImages[k] = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				dis.close();
			} catch (IOException e)
			{
			}
			dis = null;
		}
	}
	/**
	 * With onlyBoss set, tile pieces 0 to 19 are cleared; otherwise every piece listed in set B's
	 * frame rows is cleared, and pieces not listed there are kept.
	 */
	public static void releaseSprites(boolean onlyBoss)
	{
		if (onlyBoss)
		{
			for (int j = 0; j < 20; j++)
			{
				TileMap.tileImages[j] = null;
			}
		} else
		{
			for (int i = 0; i < partFramesB.length; i++)
			{
				for (int j = 0; j < partFramesB[i].length; j++)
				{
					if (TileMap.tileImages[partFramesB[i][j]] != null)
					{
						TileMap.tileImages[partFramesB[i][j]] = null;
					}
				}
			}
		}
	}
	/**
	 * Cuts each listed piece from sheet, using altPartRects entries 1 to 4 as x, y, width and
	 * height and the optional entry 5 as rotation type. Pieces already present are kept, and a
	 * failed cut is logged without stopping the loop.
	 */
	public static void splitSheet(Image sheet, int regionIndex, short[][] regions)
	{
		int transform = 0;
		int imgIdx = -1;
		int len = regions[regionIndex].length;
		for (int i = 0; i < len; i++)
		{
			imgIdx = regions[regionIndex][i];
			if (Resources.altPartRects[imgIdx].length == 6)
			{
				transform = Resources.altPartRects[imgIdx][5];
			} else
			{
				transform = 0;
			}
			// map the stored rotation type to a Sprite transform
			if (transform == 1)
			{
				// Stored type 1 becomes Sprite.TRANS_ROT270, 2 becomes TRANS_ROT180, 3 becomes
				// TRANS_ROT90, 4 becomes TRANS_MIRROR and 5 becomes TRANS_MIRROR_ROT180; other
				// values pass through unchanged.
				transform = 6;
			} else if (transform == 2)
			{
				transform = 3;
			} else if (transform == 3)
			{
				transform = 5;
			} else if (transform == 4)
			{
				transform = 2;
			} else if (transform == 5)
			{
				transform = 1;
			}
			if (TileMap.tileImages[imgIdx] != null)
			{
				continue;
			}
			try
			{
				TileMap.tileImages[imgIdx] = Image.createImage(sheet, Resources.altPartRects[imgIdx][1], Resources.altPartRects[imgIdx][2], Resources.altPartRects[imgIdx][3], Resources.altPartRects[imgIdx][4], transform);
			} catch (Exception e)
			{
				System.out.println("split subImage error:    " + e.toString() + "   " + imgIdx);
			}
		}
	}
	/**
	 * Same cutting as splitSheet, but driven by partRects for one row of a frames table, and the
	 * canvas is repainted after each newly cut piece, not after skipped ones.
	 */
	private static void splitParts(Image sheet, int regionIndex, short[][] regions, int imgIdx)
	{
		int transform = 0;
		int partIdx = -1;
		for (int i = 0; i < regions[regionIndex].length; i++)
		{
			partIdx = regions[regionIndex][i];
			if (Resources.partRects[partIdx].length == 6)
			{
				transform = Resources.partRects[partIdx][5];
			} else
			{
				transform = 0;
			}
			// map the stored rotation type to a Sprite transform
			if (transform == 1)
			{
				transform = 6;
			} else if (transform == 2)
			{
				transform = 3;
			} else if (transform == 3)
			{
				transform = 5;
			} else if (transform == 4)
			{
				transform = 2;
			} else if (transform == 5)
			{
				transform = 1;
			}
			if (TileMap.tileImages[partIdx] != null)
			{
				continue;
			}
			try
			{
				TileMap.tileImages[partIdx] = Image.createImage(sheet, Resources.partRects[partIdx][1], Resources.partRects[partIdx][2], Resources.partRects[partIdx][3], Resources.partRects[partIdx][4], transform);
			} catch (Exception e)
			{
				System.out.println("error:split subImage" + e.toString() + partIdx);
			}
			TileMap.repaintCanvas();
		}
	}
}
