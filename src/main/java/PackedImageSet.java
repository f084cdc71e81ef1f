/*
 * Loads an image set from the resource /name.vmz: a two-byte little-endian length, then a deflate
 * stream whose last two bytes hold the unpacked size. inflate unpacks it into a colour count, a
 * frame count, an RGB palette, then per frame a width byte, a height byte and one palette index
 * per pixel, and finally a length-prefixed payload. Each frame is wrapped into an indexed-colour
 * PNG in memory and decoded by Image.createImage, optionally also mirrored into altImages. The bit
 * reader and PNG writer keep their state in static fields, so only one load may run at a time.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PackedImageSet {
	public Image[] images;
	public Image[] altImages;
	public int frameCount;
	public byte[] payload;

	/**
	 * Deflate length and distance tables: a value is its base entry plus the given number of extra
	 * bits read from the stream; length tables are indexed by symbol minus 257.
	 */
	private static final int[] lengthExtraBits = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
	private static final int[] lengthBase = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};
	private static final int[] distExtraBits = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
	private static final int[] distBase = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
	private static final int[] codeLengthOrder = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

	/**
	 * Bits are taken least-significant first; bitCount is the offset inside bitBuffer, and 0 means
	 * the next read fetches a fresh byte.
	 */
	private static int inputPos;
	private static int bitBuffer;
	private static int bitCount;

	public static int[] crcTable = new int[256];

	/**
	 * chunkStart marks where the current chunk's type begins, so each CRC covers type and body.
	 */
	public static int outPos;
	public static int chunkStart;
	public static int chunkLength;
	public static byte[] pngBuffer;

	public static byte[] pngHeader = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
	public static byte[] pngTrailer = {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42, 0x60, (byte) 0x82};

	public PackedImageSet(String name, boolean useTransparency, boolean buildAltFrames) {
		load(name, useTransparency, buildAltFrames);
	}

	private void load(String name, boolean useTransparency, boolean buildAltFrames) {
		byte[] packed = null;
		try {
			InputStream stream = getClass().getResourceAsStream("/" + name + ".vmz");
			if (stream == null) return;
			DataInputStream in = new DataInputStream(stream);
			// Little-endian: bytes 0x10, 0x02 give 528.
			int packedLength = in.read() + (in.read() << 8);
			packed = new byte[packedLength];
			BombCanvas.readFully(in, packed, 0);
			in.close();
		} catch (IOException ignored) {
		}
		byte[] data = inflate(packed);
		int readPos = 0;
		int numColors = data[readPos++] & 0xff;
		frameCount = data[readPos++] & 0xff;
		// skip the palette (starts at offset 2)
		readPos += numColors * 3;
		images = new Image[frameCount];
		if (buildAltFrames) altImages = new Image[frameCount];
		for (int i = 0; i < frameCount; i++) {
			int width = data[readPos] & 0xff;
			int height = data[readPos + 1] & 0xff;
			// With transparency on, palette index 0 becomes fully transparent in the PNG.
			int transparent = useTransparency ? 0 : -1;
			images[i] = createPngImage(width, height, numColors, data, data, transparent, 0, readPos + 2, 2);
			if (buildAltFrames) altImages[i] = createPngImage(width, height, numColors, data, data, transparent, 1, readPos + 2, 2);
			// Skips the two size bytes plus one byte per pixel; a 16x8 frame advances 130 bytes.
			readPos += width * height + 2;
			System.gc();
		}
		int payloadLength = (data[readPos] & 0xff) + ((data[readPos + 1] & 0xff) << 8);
		payload = new byte[payloadLength];
		System.arraycopy(data, readPos + 2, payload, 0, payloadLength);
		System.gc();
	}

	private static byte[] inflate(byte[] compressed) {
		bitCount = 0;
		bitBuffer = 0;
		// the uncompressed size is stored in the last two bytes
		inputPos = compressed.length - 2;
		// With bitCount 0 this reads the trailing two bytes little-endian; inputPos is then reset
		// so decoding starts at byte 0.
		byte[] out = new byte[readBits(compressed, 16)];
		int outPos = 0;
		inputPos = 0;
		int copyFrom;
		do {
			int lastBlock = readBits(compressed, 1);
			int blockType = readBits(compressed, 2);
			if (blockType == 0) {
				// stored block
				bitCount = 0;
				int storedLen = readBits(compressed, 16);
				readBits(compressed, 16);
				System.arraycopy(compressed, inputPos, out, outPos, storedLen);
				inputPos += storedLen;
				outPos += storedLen;
			} else {
				int[] litTree, distTree;
				if (blockType == 2) {
					// Block header counts: literal/length codes from 257, distance codes from 1,
					// code-length codes from 4, the last sent in codeLengthOrder.
					int litCount = readBits(compressed, 5) + 257;
					int distCount = readBits(compressed, 5) + 1;
					int codeLenCount = readBits(compressed, 4) + 4;
					byte[] codeLenCodes = new byte[19];
					for (int i = 0; i < codeLenCount; i++) {
						codeLenCodes[codeLengthOrder[i]] = (byte) readBits(compressed, 3);
					}
					int[] codeLenTree = buildHuffmanTable(codeLenCodes, 18);
					byte[] litLens = readCodeLengths(compressed, codeLenTree, litCount);
					litTree = buildHuffmanTable(litLens, litCount - 1);
					byte[] distLens = readCodeLengths(compressed, codeLenTree, distCount);
					distTree = buildHuffmanTable(distLens, distCount - 1);
				} else {
					// Fixed block: the code lengths deflate defines for block type 1.
					byte[] litLens = new byte[288];
					for (int i = 0; i < 144; i++) litLens[i] = 8;
					for (int i = 144; i < 256; i++) litLens[i] = 9;
					for (int i = 256; i < 280; i++) litLens[i] = 7;
					for (int i = 280; i < 288; i++) litLens[i] = 8;
					litTree = buildHuffmanTable(litLens, 287);
					byte[] distLens = new byte[32];
					for (int i = 0; i < distLens.length; i++) distLens[i] = 5;
					distTree = buildHuffmanTable(distLens, 31);
				}
				int sym;
				while ((sym = decodeSymbol(compressed, litTree)) != 256) {
					if (sym > 256) {
						sym -= 257;
						int length = lengthBase[sym];
						int extra;
						if ((extra = lengthExtraBits[sym]) > 0) length += readBits(compressed, extra);
						sym = decodeSymbol(compressed, distTree);
						int dist = distBase[sym];
						if ((extra = distExtraBits[sym]) > 0) dist += readBits(compressed, extra);
						copyFrom = outPos - dist;
						// Overlapping copy done in growing steps: with one byte A written, dist 1
						// and length 5, copies of 1 and then 2 bytes give AAAA, dist becomes 4 and
						// the final copy of 2 completes five new bytes.
						while (dist < length) {
							System.arraycopy(out, copyFrom, out, outPos, dist);
							outPos += dist;
							length -= dist;
							dist <<= 1;
						}
						System.arraycopy(out, copyFrom, out, outPos, length);
						outPos += length;
					} else {
						out[outPos++] = (byte) sym;
					}
				}
			}
			if (lastBlock != 0) break;
		} while (true);
		return out;
	}

	private static int readBits(byte[] src, int n) {
		int result = (bitCount == 0) ? (bitBuffer = src[inputPos++] & 0xff) : (bitBuffer >> bitCount);
		int shift = 8 - bitCount;
		// Pulls whole bytes until n bits are available; with bitCount 5 and n 6, three bits come
		// from the current byte and three from the next, leaving bitCount 3.
		while (shift < n) {
			bitBuffer = src[inputPos++] & 0xff;
			result |= bitBuffer << shift;
			shift += 8;
		}
		bitCount = (bitCount + n) & 7;
		return result & ((1 << n) - 1);
	}

	private static int decodeSymbol(byte[] src, int[] tree) {
		int node = tree[0];
		while (node >= 0) {
			if (bitCount == 0) bitBuffer = src[inputPos++] & 0xff;
			// A 0 bit follows the high-half child and a 1 bit the low-half child; a leaf is
			// negative, which ends the loop.
			node = ((bitBuffer & (1 << bitCount)) == 0) ? tree[node >> 16] : tree[node & 0xffff];
			bitCount = (bitCount + 1) & 7;
		}
		return node & 0xffff;
	}

	private static byte[] readCodeLengths(byte[] src, int[] tree, int n) {
		byte[] lengths = new byte[n];
		int count = 0;
		int symbol = 0;
		int prev = 0;
		while (count < n) {
			if ((symbol = decodeSymbol(src, tree)) < 16) {
				prev = symbol;
				lengths[count++] = (byte) prev;
			} else {
				int repeat;
				if (symbol == 16) {
					// repeat the previous length
					repeat = 3 + readBits(src, 2);
					symbol = prev;
				} else if (symbol == 17) {
					repeat = 3 + readBits(src, 3);
					symbol = 0;
				} else {
					repeat = 11 + readBits(src, 7);
					symbol = 0;
				}
				while (repeat-- > 0) lengths[count++] = (byte) symbol;
				prev = symbol;
			}
		}
		return lengths;
	}

	private static int[] buildHuffmanTable(byte[] lengths, int maxCode) {
		int[] blCount = new int[16 + 1];
		for (int i = 0; i < lengths.length; i++) blCount[lengths[i]]++;
		// Length 0 marks unused symbols, which must not shift the codes of used ones.
		blCount[0] = 0;
		int code = 0;
		int[] nextCode = new int[16 + 1];
		for (int bits = 1; bits <= 16; bits++) {
			code = code + blCount[bits - 1];
			// Canonical codes: lengths {2, 1, 3, 3} give codes 10, 0, 110 and 111.
			nextCode[bits] = (code <<= 1);
		}
		// each node holds the 0-branch in the high half and the 1-branch in the low half
		int[] tree = new int[(maxCode << 1) + 16];
		int next = 1;
		for (int symbol = 0; symbol <= maxCode; symbol++) {
			byte length;
			if ((length = lengths[symbol]) != 0) {
				code = nextCode[length]++;
				int node = 0;
				// Walks from the root most significant bit first, creating nodes on demand; the
				// root is index 0 and never a child, so 0 in a half means no child yet.
				for (int bit = length - 1; bit >= 0; bit--) {
					int branch = code & (1 << bit);
					if (branch == 0) {
						branch = tree[node] >> 16;
						if (branch == 0) {
							tree[node] |= next << 16;
							node = next++;
						} else {
							node = branch;
						}
					} else {
						branch = tree[node] & 0xffff;
						if (branch == 0) {
							tree[node] |= next;
							node = next++;
						} else {
							node = branch;
						}
					}
				}
				// The sign bit marks a leaf; the low 16 bits hold the symbol.
				tree[node] = symbol | Integer.MIN_VALUE;
			}
		}
		return tree;
	}

	private static Image createPngImage(int width, int height, int numColors, byte[] data, byte[] paletteData, int transparent, int rowOrder, int dataOffset, int paletteOffset) {
		// 80 fixed bytes: 29 of signature and header, 4 header CRC, 12 each for the palette and
		// image chunk framing, 11 for zlib and block headers plus checksum, 12 of trailer.
		chunkLength = 80 + width * height + height + numColors * 3;
		// An alpha chunk needs 12 framing bytes plus a body of transparent + 1.
		if (transparent > -1) chunkLength += 13 + transparent;
		pngBuffer = new byte[chunkLength];
		int i = 0;
		for (i = 0; i < pngHeader.length; i++) pngBuffer[i] = pngHeader[i];
		// Only the low bytes of width and height are set, matching the one-byte sizes read in
		// load.
		pngBuffer[19] = (byte) width;
		pngBuffer[23] = (byte) height;
		outPos = 29;
		// CRC over the 17 bytes of header chunk type and fields that start at offset 12.
		writeInt32(crc32(pngBuffer, 12, 17));
		writeInt32(numColors * 3);
		chunkStart = outPos;
		writeInt32(1347179589L);
		for (i = 0; i < numColors * 3; i++) {
			pngBuffer[outPos++] = paletteData[i + paletteOffset];
		}
		writeInt32(crc32(pngBuffer, chunkStart, outPos - chunkStart));
		if (transparent > -1) {
			// Body gives alpha 255 to every index below transparent and 0 to that index.
			writeInt32(transparent + 1);
			chunkStart = outPos;
			writeInt32(1951551059L);
			for (i = 0; i < transparent; i++) pngBuffer[outPos++] = (byte) 255;
			pngBuffer[outPos++] = 0;
			writeInt32(crc32(pngBuffer, chunkStart, outPos - chunkStart));
		}
		int rawLen = width * height + height;
		// Eleven bytes around the raw data: 2 of zlib header, 5 of stored-block header, 4 of
		// Adler-32.
		writeInt32(rawLen + 11);
		chunkStart = outPos;
		writeInt32(1229209940L);
		// zlib header followed by a single stored deflate block
		pngBuffer[outPos++] = 120;
		pngBuffer[outPos++] = (byte) 218;
		pngBuffer[outPos++] = 1;
		// The length goes little-endian, followed by its complement byte by byte; rawLen must fit
		// 16 bits, e.g. 255x255 gives 65280.
		pngBuffer[outPos++] = (byte) (rawLen & 0xff);
		pngBuffer[outPos++] = (byte) ((rawLen >>> 8) & 0xff);
		pngBuffer[outPos] = (byte) (~pngBuffer[outPos - 2]);
		outPos++;
		pngBuffer[outPos] = (byte) (~pngBuffer[outPos - 2]);
		outPos++;
		int j = 0;
		int dataStartInPng = outPos;
		int srcOffset;
		switch (rowOrder) {
			case 0:
				srcOffset = dataOffset;
				for (j = 0; j < height; j++) {
					// Each row starts with filter byte 0, so the pixels are stored unfiltered.
					pngBuffer[outPos++] = 0;
					for (int k = 0; k < width; k++) {
						pngBuffer[outPos++] = data[srcOffset++];
					}
				}
				break;
			case 1:
				// horizontally mirrored rows
				for (j = 0; j < height; j++) {
					// Starts at the last pixel of row j and walks back; with width 4, row 0 reads
					// offsets 3, 2, 1, 0.
					srcOffset = ((j + 1) * width - 1) + dataOffset;
					pngBuffer[outPos++] = 0;
					for (int k = 0; k < width; k++) {
						pngBuffer[outPos++] = data[srcOffset--];
					}
				}
				break;
			default:
				break;
		}
		// Adler-32 of the raw image data
		j = 1;
		int s2 = 0;
		for (i = 0; i < rawLen; i++) {
			j += pngBuffer[dataStartInPng + i] & 0xff;
			s2 += j;
			j %= 65521;
			s2 %= 65521;
		}
		// Packed as s2 in the high half and s1 in the low half.
		writeInt32(s2 << 16 | j);
		writeInt32(crc32(pngBuffer, chunkStart, outPos - chunkStart));
		for (i = 0; i < pngTrailer.length; i++) {
			pngBuffer[outPos++] = pngTrailer[i];
		}
		// The buffer is released once the image is decoded; Image.createImage receives only the
		// outPos bytes actually written.
		Image image = Image.createImage(pngBuffer, 0, outPos);
		pngBuffer = null;
		return image;
	}

	private static void writeInt32(long value) {
		// PNG stores integers big-endian.
		pngBuffer[outPos++] = (byte) ((value >>> 24) & 0xFFL);
		pngBuffer[outPos++] = (byte) ((value >>> 16) & 0xFFL);
		pngBuffer[outPos++] = (byte) ((value >>> 8) & 0xFFL);
		pngBuffer[outPos++] = (byte) (value & 0xFFL);
	}

	private static long crc32(byte[] data, int offset, int length) {
		// Standard CRC-32 with all-ones start and final inversion, returned unsigned in a long.
		int crc = -1;
		while (--length >= 0) {
			crc = crcTable[(crc ^ data[offset++]) & 0xFF] ^ (crc >>> 8);
		}
		return ~crc & 0xFFFFFFFFL;
	}

	static 
	{
		// Builds the reflected CRC-32 table, eight shift steps per byte value.
		for (int i = 0; i < 256; i++) {
			int v = i;
			int j = 8;
			while (--j >= 0) {
				if ((v & 1) != 0) {
					v = 0xEDB88320 ^ (v >>> 1);
				} else {
					v = v >>> 1;
				}
			}
			crcTable[i] = v;
		}
	}
}
