/*
 * Writes test sheets in the .vmz layout and reads them back through PackedImageSet. The raw data
 * holds the palette size, the frame count and 24-bit RGB entries. Each frame follows as a width
 * byte, a height byte and one palette index per pixel. The payload comes last, after its length
 * byte and a zero byte. The data is raw-deflated, prefixed with the packed length plus 2 and
 * followed by the raw length.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import org.junit.Test;

public class PackedImageSetTest extends GameRun {
	private static final int[] PALETTE = {0xff00ff, 0x102030, 0xc04010, 0x20e080, 0xfafafa};

	@Test
	public void sheetsInStoredFixedAndDynamicBlocksReadBackWhole() throws IOException {
		start();
		// a small sheet with a run in it, a large varied one, and the large one unpacked
		checkSheet("fixed", 1, new int[][] {{3, 2}, {7, 1}}, Deflater.BEST_COMPRESSION);
		checkSheet("dynamic", 2, new int[][] {{60, 50}, {5, 90}, {200, 3}}, Deflater.BEST_COMPRESSION);
		checkSheet("stored", 0, new int[][] {{60, 50}, {5, 90}, {200, 3}}, Deflater.NO_COMPRESSION);
	}

	/**
	 * The sum mod 9 gives 0 to 8, and values 5 to 8 fold into 1. For example, frame 0 at x 3, y 2
	 * gives 6/5 = 1, plus 3/3 = 1, plus 2, which is 4, so palette index 4.
	 */
	private static int pixel(int frame, int x, int y) {
		// mostly colour 1, in runs and repeats that the packer finds
		int i = (x * y / 5 + x / 3 + y + frame) % 9;
		return i < PALETTE.length ? i : 1;
	}

	private void checkSheet(String name, int blockType, int[][] sizes, int level) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(PALETTE.length);
		data.write(sizes.length);
		for (int i = 0; i < PALETTE.length; i++) {
			data.write(PALETTE[i] >> 16);
			data.write(PALETTE[i] >> 8 & 255);
			data.write(PALETTE[i] & 255);
		}
		for (int f = 0; f < sizes.length; f++) {
			data.write(sizes[f][0]);
			data.write(sizes[f][1]);
			for (int y = 0; y < sizes[f][1]; y++) {
				for (int x = 0; x < sizes[f][0]; x++) {
					data.write(pixel(f, x, y));
				}
			}
		}
		byte[] payload = {9, 8, 7};
		data.write(payload.length);
		data.write(0);
		data.write(payload);
		byte[] raw = data.toByteArray();

		// nowrap true gives a raw deflate stream with no zlib header. Bits 1 and 2 of its first
		// byte are then the first block's type: 0 stored, 1 fixed, 2 dynamic.
		Deflater deflater = new Deflater(level, true);
		deflater.setInput(raw);
		deflater.finish();
		// The extra 100 bytes leave room for stored blocks, which come out slightly larger than
		// their input.
		byte[] packed = new byte[raw.length + 100];
		int length = deflater.deflate(packed);
		// Makes sure each sheet really reaches the block type it is named for.
		assertEquals("block type", blockType, packed[0] >> 1 & 3);
		// Written into the classpath root, where the sheet is then opened by name.
		File file = new File(getClass().getResource("/").getFile(), name + ".vmz");
		FileOutputStream out = new FileOutputStream(file);
		// Little-endian with 2 added: a 300-byte stream writes 302 as 46, then 1.
		out.write(length + 2 & 255);
		out.write(length + 2 >> 8);
		out.write(packed, 0, length);
		// Only two bytes, so the raw data must stay under 65536 bytes.
		out.write(raw.length & 255);
		out.write(raw.length >> 8);
		out.close();

		PackedImageSet sheet = new PackedImageSet(name, true, false);
		assertEquals(sizes.length, sheet.frameCount);
		assertArrayEquals(payload, sheet.payload);
		for (int f = 0; f < sizes.length; f++) {
			int width = sizes[f][0];
			int height = sizes[f][1];
			assertEquals(width, sheet.images[f].getWidth());
			assertEquals(height, sheet.images[f].getHeight());
			int[] argb = new int[width * height];
			sheet.images[f].getRGB(argb, 0, width, 0, 0, width, height);
			for (int i = 0; i < argb.length; i++) {
				int index = pixel(f, i % width, i / width);
				// index 0 is the clear one
				int expected = index == 0 ? 0 : 0xff000000 | PALETTE[index];
				// For the clear index only the alpha byte is compared, since its RGB may be
				// anything. Every other pixel must be the opaque palette colour exactly.
				assertEquals(name + " frame " + f + " pixel " + i, expected, index == 0 ? argb[i] >>> 24 : argb[i]);
			}
		}
	}
}
