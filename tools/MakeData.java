import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and blank placeholder art (flat-coloured images) under
 * src/main/resources, in the formats the loaders read. Frame counts come from ResID.animFrames
 * and map sizes from Resources.mapSizes, so the compiled classes go on the class path:
 *
 *   mvn -q compile && java -cp target/classes tools/MakeData.java
 *
 * It prints the offsets and imageTable that Resources must hold for the files it wrote.
 */
public class MakeData {
	static final String OUT = "src/main/resources";

	// images: colour, width, height; those in RANK_IMAGES are listed per rank, the rest in common
	static final int[][] IMAGES = {
		{ 0x3070e0, 24, 32 }, // 0 player
		{ 0x202838, 12, 12 }, // 1 player's gun
		{ 0xa0a0a8, 48, 16 }, // 2 ship
		{ 0xfff060, 14, 15 }, // 3 player's shots
		{ 0xff9020, 8, 8 }, // 4 enemy shots and bombs
		{ 0xfff0b0, 16, 16 }, // 5 sparks, bursts and fire
		{ 0x282828, 176, 30 }, // 6 HUD panel
		{ 0x90ff90, 42, 10 }, // 7 HUD marks
		{ 0xff4848, 36, 8 }, // 8 HUD health
		{ 0x40e0e0, 16, 16 }, // 9 pickups
		{ 0x006060, 10, 4 }, // 10 pickup marks
		{ 0x30a0a0, 62, 12 }, // 11 platforms
		{ 0xff6020, 8, 12 }, // 12 fire positions
		{ 0x8a5a2a, 16, 16 }, // 13 ground tile
		{ 0x6a6a6a, 16, 16 }, // 14 wall tile
		{ 0x4aa04a, 16, 16 }, // 15 ledge tile
		{ 0xd03030, 20, 30 }, // 16 enemies
		{ 0x581010, 24, 8 }, // 17 enemies' guns
		{ 0x9030b0, 40, 48 }, // 18 bosses
		{ 0xffffff, 6, 6 }, // 19 muzzle flash
	};
	static final int[] RANK_IMAGES = { 13, 14, 15, 16, 17, 18 };
	static final String[] BACKGROUNDS = { "bg00", "bg01", "bg02", "bg03_1", "bg03_2", "bg04_1", "bg04_2" };
	static final int[] BACKGROUND_COLOURS = { 0x182848, 0x3a2030, 0x1e3020, 0x101820, 0x182430, 0x301818, 0x281010 };

	static List<short[]> parts = new ArrayList<short[]>();
	static short[][][] frameCoords = new short[ResID.animFrames.length][][];
	static short[][][][] partSets = new short[ResID.animFrames.length][][][];

	/** The piece of the given size cut from image img, made once. */
	static int part(int img, int w, int h) {
		for (int i = 0; i < parts.size(); i++) {
			short[] p = parts.get(i);
			if (p[0] == img && p[3] == w && p[4] == h) {
				return i;
			}
		}
		parts.add(new short[] { (short) img, 0, 0, (short) w, (short) h });
		return parts.size() - 1;
	}

	/**
	 * Fills every frame of a sprite's row: the box x, y, w, h, and the parts as triples of image,
	 * width and height followed by an x and y offset (unmirrored).
	 */
	static void row(int sprite, int row, int[] box, int[]... pieces) {
		int n = ResID.animFrames[sprite][row].length;
		frameCoords[sprite][row] = new short[4 * n];
		partSets[sprite][row] = new short[n][];
		for (int f = 0; f < n; f++) {
			for (int i = 0; i < 4; i++) {
				frameCoords[sprite][row][4 * f + i] = (short) box[i];
			}
			short[] frame = new short[3 * pieces.length];
			for (int i = 0; i < pieces.length; i++) {
				int[] p = pieces[i];
				frame[3 * i] = (short) part(p[0], p[1], p[2]);
				frame[3 * i + 1] = (short) p[3];
				frame[3 * i + 2] = (short) p[4];
			}
			partSets[sprite][row][f] = frame;
		}
	}

	/** A frame whose size changes along the row: sizes[f % sizes.length] is w, h of frame f. */
	static void growingRow(int sprite, int row, int img, boolean bottom, int[][] sizes) {
		int n = ResID.animFrames[sprite][row].length;
		frameCoords[sprite][row] = new short[4 * n];
		partSets[sprite][row] = new short[n][];
		for (int f = 0; f < n; f++) {
			int w = sizes[f % sizes.length][0];
			int h = sizes[f % sizes.length][1];
			short[] box = { (short) (-w / 2), (short) (bottom ? 0 : h / 2), (short) w, (short) h };
			System.arraycopy(box, 0, frameCoords[sprite][row], 4 * f, 4);
			partSets[sprite][row][f] = new short[] { (short) part(img, w, h), (short) (-w / 2), (short) (bottom ? -h : -h / 2) };
		}
	}

	static int[] box(int x, int y, int w, int h) {
		return new int[] { x, y, w, h };
	}

	static int[] piece(int img, int w, int h, int x, int y) {
		return new int[] { img, w, h, x, y };
	}

	static void sprites() {
		for (int s = 0; s < partSets.length; s++) {
			frameCoords[s] = new short[ResID.animFrames[s].length][];
			partSets[s] = new short[ResID.animFrames[s].length][][];
			for (int r = 0; r < partSets[s].length; r++) {
				frameCoords[s][r] = new short[0];
				partSets[s][r] = new short[0][];
			}
		}
		// the player: feet at the position, art facing left, the gun on the facing side
		int[][] player = { { 0, 30, -18, 8, 10, 4 }, { 1, 30, -18, 8, 10, 4 }, { 2, 30, -18, 8, 10, 4 },
			{ 10, 30, -18, 8, 10, 4 }, { 11, 18, -18, 6, 10, 4 }, { 12, 30, -6, -4, 4, 10 }, { 13, 30, -18, 8, 10, 4 },
			{ 14, 30, -14, 2, 6, 6 }, { 15, 30, -14, 14, 6, 6 }, { 16, 26, -18, 8, 10, 4 }, { 17, 24, -18, 8, 10, 4 },
			{ 18, 30, -18, 8, 10, 4 }, { 19, 28, -18, 8, 10, 4 }, { 20, 20, -18, 6, 10, 4 }, { 23, 30, -18, 8, 10, 4 } };
		for (int[] p : player) {
			row(0, p[0], box(-8, 0, 16, p[1]), piece(0, 16, p[1], -8, -p[1]), piece(1, p[4], p[5], p[2], -p[1] + p[3]));
		}
		row(0, 21, box(-10, 0, 20, 10), piece(0, 20, 10, -10, -10));
		row(0, 22, box(-12, 0, 24, 8), piece(0, 24, 8, -12, -8));
		// the ship that brings the player in on rank 0, facing right
		for (int r = 0; r < 3; r++) {
			row(42, r, box(-24, 0, 48, 16), piece(2, 48, 16, -24, -4), piece(1, 12, 6, 8, -10));
		}
		// platforms, drawn mirrored about their x
		for (int r = 0; r < 3; r++) {
			row(20, r, box(-31, 0, 62, 12), piece(11, 62, 12, -31, -12));
		}
		// enemies: sprite, body width, body height
		int[][] enemies = { { 2, 14, 26 }, { 3, 16, 28 }, { 6, 16, 26 }, { 7, 18, 24 }, { 9, 14, 30 }, { 10, 20, 26 }, { 12, 16, 28 } };
		for (int[] e : enemies) {
			enemy(e[0], 16, 17, e[1], e[2]);
		}
		for (int boss : new int[] { 17, 18, 19, 21, 40 }) {
			enemy(boss, 18, 17, 40, 48);
		}
		row(32, 0, box(-5, 0, 10, 10), piece(16, 10, 10, -5, -10));
		row(32, 1, box(-5, 0, 10, 10), piece(16, 10, 10, -5, -10));
		growingRow(32, 2, 16, true, new int[][] { { 10, 10 }, { 10, 8 }, { 10, 6 }, { 10, 4 }, { 10, 2 }, { 10, 1 } });
		// shots: boxes centred on their y, and moveType 3 shots on the side they fly from
		row(26, 0, box(-3, 1, 6, 3), piece(3, 6, 3, -3, -1));
		row(27, 0, box(-2, 2, 4, 4), piece(3, 4, 4, -2, -2));
		int[][] wide = { { 14, 3 }, { 3, 14 }, { 10, 10 }, { 10, 10 } };
		for (int r = 0; r < 4; r++) {
			row(30, r, box(0, wide[r][1] / 2, wide[r][0], wide[r][1]), piece(3, wide[r][0], wide[r][1], 0, -wide[r][1] / 2));
		}
		row(33, 0, box(-5, 7, 10, 15), piece(3, 10, 15, -5, -7));
		for (int r = 0; r < 2; r++) {
			growingRow(37, r, 4, false, new int[][] { { 4, 4 }, { 3, 3 } });
		}
		growingRow(39, 0, 4, false, new int[][] { { 8, 8 }, { 6, 6 } });
		for (int r = 0; r < 9; r++) {
			growingRow(38, r, 5, false, new int[][] { { 6, 6 }, { 4, 4 }, { 2, 2 } });
			growingRow(41, r, 19, false, new int[][] { { 6, 6 }, { 4, 4 } });
		}
		growingRow(22, 0, 5, true, new int[][] { { 16, 12 }, { 16, 9 }, { 14, 12 }, { 16, 10 } });
		growingRow(22, 1, 5, true, new int[][] { { 8, 8 } });
		for (int r = 0; r < 2; r++) {
			growingRow(23, r, 5, true, new int[][] { { 8, 8 }, { 12, 12 }, { 16, 16 }, { 16, 16 }, { 12, 12 }, { 8, 8 } });
		}
		growingRow(44, 0, 12, false, new int[][] { { 8, 12 }, { 8, 10 } });
		// pickups: floating (34) centred on their y, fallen (35) standing 8 px below it
		for (int r = 0; r < 5; r++) {
			row(34, r, box(-8, 6, 16, 12), piece(9, 16, 12, -8, -6), piece(10, 2 * r + 2, 4, -r - 1, -2));
			row(35, r, box(-8, 6, 16, 12), piece(9, 16, 12, -8, -4), piece(10, 2 * r + 2, 4, -r - 1, 0));
		}
		hud();
	}

	/** An enemy sprite: row 0 stands, row 1 walks, and each longer row is a death that sinks. */
	static void enemy(int sprite, int body, int gun, int w, int h) {
		int gunW = w / 2;
		int gunH = Math.max(4, h / 8);
		for (int r = 0; r < ResID.animFrames[sprite].length; r++) {
			if (ResID.animFrames[sprite][r].length >= 6) {
				int n = ResID.animFrames[sprite][r].length;
				int[][] sizes = new int[n][];
				for (int f = 0; f < n; f++) {
					sizes[f] = new int[] { w, Math.max(1, h * (n - f) / n) };
				}
				growingRow(sprite, r, body, true, sizes);
			} else {
				row(sprite, r, box(-w / 2, 0, w, h), piece(body, w, h, -w / 2, -h), piece(gun, gunW, gunH, -w / 2 - gunW, -h * 2 / 3));
			}
		}
	}

	/** The HUD, drawn at the view's x + 88 and y + 116: a panel on the 32 rows below the view. */
	static void hud() {
		row(36, 0, box(0, 0, 176, 30), piece(6, 176, 30, -88, 74));
		int[][] switching = new int[7][];
		for (int f = 0; f < 7; f++) {
			switching[f] = new int[] { 6 * f + 6, 10 };
		}
		hudRow(1, 7, -60, 80, switching);
		for (int slot = 0; slot < 4; slot++) {
			row(36, 2 + slot, box(0, 0, 8, 10), piece(7, 8 + 4 * slot, 10, -84, 80));
			row(36, 6 + slot, box(0, 0, 20, 10), piece(7, 20 + 6 * slot, 10, -60, 80));
		}
		row(36, 10, box(0, 0, 6, 6), piece(7, 6, 6, -14, 82));
		row(36, 11, box(0, 0, 4, 10), piece(7, 4, 10, -6, 80));
		row(36, 12, box(0, 0, 4, 10), piece(7, 4, 10, -24, 80));
		// lives left as two digits, each a bar one pixel taller per unit
		for (int d = 0; d < 10; d++) {
			row(36, 13 + d, box(0, 0, 3, d + 1), piece(7, 3, d + 1, 10, 90 - d));
		}
		// health: rows 23, 25, 27 and 29 for 3 to 0, and before 25, 27 and 29 the blinking hit message
		for (int layer = 3; layer >= 0; layer--) {
			int r = 23 + (6 - 2 * layer);
			row(36, r, box(0, 0, 36, 8), piece(8, Math.max(1, 12 * layer), 8, 40, 81));
			if (layer < 3) {
				hudRow(r - 1, 8, 40, 81, new int[][] { { Math.max(1, 12 * layer), 8 }, { Math.max(1, 12 * layer), 2 } });
			}
		}
	}

	/** A HUD row whose one piece, cut from image img, is at x, y with size sizes[f % sizes.length] in frame f. */
	static void hudRow(int row, int img, int x, int y, int[][] sizes) {
		int n = ResID.animFrames[36][row].length;
		frameCoords[36][row] = new short[4 * n];
		partSets[36][row] = new short[n][];
		for (int f = 0; f < n; f++) {
			int[] size = sizes[f % sizes.length];
			partSets[36][row][f] = new short[] { (short) part(img, size[0], size[1]), (short) x, (short) y };
		}
	}

	// ---------------------------------------------------------------- maps

	static byte[][][] maps = new byte[5][][];

	/** Sets meta (1 wall and ground, 2 ledge) and tile over columns x0..x1 and rows y0..y1. */
	static void fill(int rank, int x0, int x1, int y0, int y1, int meta, int tile) {
		int h = Resources.mapSizes[2 * rank + 1];
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				maps[rank][0][x * h + y] = (byte) (tile + 1);
				maps[rank][2][x * h + y] = (byte) meta;
			}
		}
	}

	static void ground(int rank, int x0, int x1, int top) {
		fill(rank, x0, x1, top, Resources.mapSizes[2 * rank + 1] - 1, 1, 0);
	}

	static void maps() {
		for (int rank = 0; rank < 5; rank++) {
			int size = Resources.mapSizes[2 * rank] * Resources.mapSizes[2 * rank + 1];
			maps[rank] = new byte[3][size];
		}
		// rank 0: the crash site on row 16 with its wall at x 336, then row 15, and from x 1680 row
		// 13 up to the boss; nothing to stand on between, so the camera comes to the step at y 129
		ground(0, 0, 21, 16);
		fill(0, 21, 21, 14, 15, 1, 1);
		ground(0, 22, 104, 15);
		ground(0, 105, 119, 13);
		// rank 1: row 13, a pit to jump, the boss arena past x 1744
		ground(1, 0, 49, 13);
		ground(1, 53, 119, 13);
		fill(1, 30, 35, 9, 9, 2, 2);
		fill(1, 40, 40, 12, 12, 1, 1);
		fill(1, 70, 74, 9, 9, 2, 2);
		fill(1, 90, 90, 11, 12, 1, 1);
		// rank 2: row 10, a pit, then ledges up to the plateau on row 6
		ground(2, 0, 59, 10);
		ground(2, 63, 124, 10);
		fill(2, 40, 44, 7, 7, 2, 2);
		fill(2, 80, 80, 9, 9, 1, 1);
		fill(2, 100, 104, 8, 8, 2, 2);
		ground(2, 106, 124, 6);
		// rank 3: a floor, ledges between the platforms and the top ledge on row 9
		ground(3, 0, 43, 37);
		fill(3, 28, 36, 24, 24, 2, 2);
		fill(3, 17, 21, 24, 24, 2, 2);
		fill(3, 0, 12, 9, 9, 2, 2);
		// rank 4: row 11, a wall, a pit and the boss arena from x 1824
		ground(4, 0, 69, 11);
		ground(4, 73, 124, 11);
		fill(4, 40, 40, 9, 10, 1, 1);
		fill(4, 95, 99, 8, 8, 2, 2);
	}

	// ---------------------------------------------------------------- files

	static void writeMatrix(DataOutputStream out, short[][] m) throws IOException {
		out.writeShort(m.length);
		for (short[] r : m) {
			out.writeShort(r.length);
			for (short v : r) {
				out.writeShort(v);
			}
		}
	}

	static void writeArray(DataOutputStream out, short[] a) throws IOException {
		out.writeShort(a.length);
		for (short v : a) {
			out.writeShort(v);
		}
	}

	static void write(String name, byte[] data) throws IOException {
		File f = new File(OUT, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	static byte[] png(int colour, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}

	/** The pieces cut from each listed image. */
	static short[][] piecesOf(short[] images) {
		short[][] lists = new short[images.length][];
		for (int i = 0; i < images.length; i++) {
			List<Short> ids = new ArrayList<Short>();
			for (int p = 0; p < parts.size(); p++) {
				if (parts.get(p)[0] == images[i]) {
					ids.add((short) p);
				}
			}
			lists[i] = new short[ids.size()];
			for (int j = 0; j < lists[i].length; j++) {
				lists[i][j] = ids.get(j);
			}
		}
		return lists;
	}

	public static void main(String[] args) throws IOException {
		// the tile pieces come first, so that tile 0, 1 and 2 are pieces 0, 1 and 2
		part(13, 16, 16);
		part(14, 16, 16);
		part(15, 16, 16);
		sprites();
		maps();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		writeMatrix(out, parts.toArray(new short[0][]));
		out.writeShort(frameCoords.length);
		for (short[][] s : frameCoords) {
			writeMatrix(out, s);
		}
		out.writeShort(partSets.length);
		for (short[][][] s : partSets) {
			out.writeShort(s.length);
			for (short[][] r : s) {
				writeMatrix(out, r);
			}
		}
		write("res/parts.bin", bytes.toByteArray());

		bytes.reset();
		int[] imageOffsets = new int[IMAGES.length + 1];
		for (int i = 0; i < IMAGES.length; i++) {
			imageOffsets[i] = bytes.size();
			bytes.write(png(IMAGES[i][0], IMAGES[i][1], IMAGES[i][2]));
		}
		imageOffsets[IMAGES.length] = bytes.size();
		write("res/mapedit.spg", bytes.toByteArray());

		bytes.reset();
		short[] common = new short[IMAGES.length - RANK_IMAGES.length];
		short[] perRank = new short[RANK_IMAGES.length];
		for (int i = 0, c = 0, r = 0; i < IMAGES.length; i++) {
			if (Arrays.binarySearch(RANK_IMAGES, i) >= 0) {
				perRank[r++] = (short) i;
			} else {
				common[c++] = (short) i;
			}
		}
		int[] spriteOffsets = new int[12];
		for (int section = 0; section < 6; section++) {
			short[] images = section == 0 ? common : perRank;
			writeArray(out, images);
			spriteOffsets[2 * section] = bytes.size();
			writeMatrix(out, piecesOf(images));
			spriteOffsets[2 * section + 1] = bytes.size();
		}
		write("res/picFile.bin", bytes.toByteArray());

		bytes.reset();
		for (int rank = 0; rank < 5; rank++) {
			writeArray(out, new short[0]);
			writeMatrix(out, new short[0][]);
		}
		write("res/mapedit.level.bin", bytes.toByteArray());

		bytes.reset();
		bytes.write(maps.length);
		for (short s : Resources.mapSizes) {
			bytes.write(s);
		}
		for (byte[][] layers : maps) {
			for (byte[] layer : layers) {
				bytes.write(layer);
			}
		}
		write("res/mapedit.map", bytes.toByteArray());

		for (int i = 0; i < BACKGROUNDS.length; i++) {
			write("images/" + BACKGROUNDS[i] + ".png", png(BACKGROUND_COLOURS[i], BACKGROUNDS[i].equals("bg03_2") ? 32 : 176, 188));
		}

		byte[] imageTable = new byte[parts.size()];
		for (int p = 0; p < imageTable.length; p++) {
			imageTable[p] = (byte) parts.get(p)[0];
		}
		check("spriteOffsets", Arrays.toString(Resources.spriteOffsets), Arrays.toString(spriteOffsets));
		check("imageOffsets", Arrays.toString(Resources.imageOffsets), Arrays.toString(imageOffsets));
		check("imageTable", Arrays.toString(Resources.imageTable), Arrays.toString(imageTable));
	}

	static void check(String name, String has, String wrote) {
		if (!has.equals(wrote)) {
			System.out.println("Resources." + name + " must be " + wrote.replace('[', '{').replace(']', '}'));
		}
	}
}
