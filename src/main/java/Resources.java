/**
 * Static tables of the data files and the draw code. Level starts and map sizes hold one pair per
 * rank, in tiles. partRects, frameCoords and partSets are read from /res/parts.bin by
 * GameGraphics.loadMapData, and tileData and tileRules from /res/mapedit.level.bin by
 * loadMapTiles. The offsets and imageTable below match the files that tools/MakeData.java writes.
 */
public class Resources {
	public static short[] levelStarts = { 10, 10, 3, 10, 3, 8, 32, 37, 3, 9 };
	public static short[] startPoints = levelStarts;
	public static short[] mapSizes = { 120, 20, 120, 16, 125, 12, 44, 40, 125, 14 };
	public static short[] levelSizes = mapSizes;
	/** End of each rank's short array, then of its short matrix, in /res/mapedit.level.bin. */
	public static int[] mapOffsets = { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20 };
	/**
	 * In /res/picFile.bin, the end of each section's image list, then of its piece lists: the
	 * common section, then one section per rank.
	 */
	public static int[] spriteOffsets = { 30, 214, 228, 360, 374, 506, 520, 652, 666, 798, 812, 944 };
	/** Start of each image in /res/mapedit.spg, then the end of the last. */
	public static int[] imageOffsets = { 0, 146, 226, 331, 413, 489, 575, 724, 812, 896, 982, 1057,
		1166, 1242, 1328, 1412, 1498, 1596, 1678, 1801, 1875 };
	/** The image each piece is cut from; TileMap.tileImages holds one piece per entry. */
	public static byte[] imageTable = {
		13, 14, 15, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 2, 1, 11, 16, 17, 16, 16, 16, 16, 16, 16, 17, 16,
		16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 17,
		16, 16, 16, 16, 16, 18, 17, 18, 18, 18, 18, 18, 18, 18, 18, 18, 16, 16, 16, 16, 16, 16, 3, 3,
		3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 19, 19, 5, 5, 5, 5, 5, 5, 5, 12, 12, 9, 10, 10, 10, 10, 10, 6,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 8 };
	/** Two entries per tile: its piece, then 0. */
	public static short[] tileSpriteIds = { 0, 0, 1, 0, 2, 0 };
	public static byte[][][] frameTable = ResID.animFrames;
	public static byte[][][] frameIndices = ResID.animFrames;
	public static short[] delays = ResID.spriteIds;
	public static short[] spriteLayers = ResID.spriteIds;
	public static short[] drawDepths = ResID.spriteIds;
	/** Pieces: image, x, y, width, height and an optional rotation type. */
	public static short[][] partRects;
	/** Frame boxes by sprite and row: x, y, width and height per frame. */
	public static short[][][] frameCoords;
	/** Frames by sprite and row: piece, x and y offsets per part. */
	public static short[][][][] partSets;
	public static short[] tileData;
	public static short[][] tileRules;
	public static short[][] altPartRects;
	public static short[][][][] altPartSets;
}
