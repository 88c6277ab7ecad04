package com.pf.particle.batch;

import com.badlogic.gdx.graphics.Pixmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Classe per generare un'immagine PNG a partire da una Pixmap.
 */
public final class PngEncoder {

	/**
	 * CRC table, built on the first updateCrc call.
	 */
	static int[] crcTable = null;

	public static byte[] encode(Pixmap image) throws IOException {

		// La firma di per la dimostrazione che si tratta di form PNG!!!!
		byte[] dataSignature = { (byte) 137, 80, 78, 71, 13, 10, 26, 10 };

		int width = image.getWidth();
		int height = image.getHeight();

		// IHDR data is always 13 bytes: width, height, then five one-byte fields.
		ByteArrayOutputStream headerStream = new ByteArrayOutputStream(13);
		DataOutputStream headerChunk = new DataOutputStream(headerStream);
		headerChunk.writeInt(width);
		headerChunk.writeInt(height);
		// Bit depth 8 with colour type 6 means 4 bytes per pixel, the layout buildImageData
		// writes.
		headerChunk.writeByte(8); // Bit depth
		headerChunk.writeByte(6); // Colour type (rgba)
		headerChunk.writeByte(0); // Compression method
		headerChunk.writeByte(0); // Filter method
		headerChunk.writeByte(0); // Interlace method

		byte[] header = writeChunk("IHDR", headerStream.toByteArray());
		byte[] data = buildImageData(image);
		byte[] end = writeChunk("IEND", new byte[0]);

		// The chunks must follow the signature in this order: IHDR first and IEND last.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(dataSignature.length + header.length + data.length + end.length);

		buffer.write(dataSignature);
		buffer.write(header);
		buffer.write(data);
		buffer.write(end);

		return buffer.toByteArray();
	}

	/**
	 * Calcola il checksum per la tabella dei byte.
	 */
	private static int updateCrc(int crc, byte[] buf) {

		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					if ((c & 1) > 0) {
						// The reflected CRC-32 polynomial that PNG uses.
						c = 0xedb88320 ^ (c >>> 1);
					} else {
						c = c >>> 1;
					}
				}
				crcTable[n] = c;
			}
		}

		for (int i = 0; i < buf.length; i++) {
			// Sign extension is harmless here, because only the low 8 bits of crc ^ c index the
			// table.
			int c = buf[i];
			crc = crcTable[(crc ^ c) & 0xff] ^ (crc >>> 8);
		}

		return crc;
	}

	/**
	 * Genera la struttura di scrittura per il blocco di byte.
	 */
	private static byte[] writeChunk(String chunkType, byte[] buff) throws IOException {

		// Chunk layout is a 4-byte length (data only), a 4-byte type, the data and a 4-byte CRC,
		// hence length + 12.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(buff.length + 12);
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(buff.length);

		byte[] nameBytes = new byte[4];
		for (int j = 0; j < 4; j++) {
			// Only the first four chars of chunkType are used, and they must exist.
			nameBytes[j] = (byte) chunkType.charAt(j);
		}
		dos.write(nameBytes);

		dos.write(buff);
		// The CRC covers type and data but not the length; it starts from all ones and is inverted
		// at the end.
		int crc = 0xffffffff;
		crc = updateCrc(crc, nameBytes);
		crc = updateCrc(crc, buff);
		crc = ~crc;
		dos.writeInt(crc);

		return bos.toByteArray();
	}

	/**
	 * Building per i dati RGBA del PNG.
	 */
	private static byte[] buildImageData(Pixmap image) throws IOException {

		int x, y, r, g, b, a, rgba, width = image.getWidth(), height = image.getHeight();

		// Each row gets one filter byte, so a 2x2 image needs 2*2*4 + 2 = 18 bytes.
		byte[] data = new byte[width * height * 4 + height];
		int pos = 0;

		for (y = 0; y < height; y++) {
			data[pos++] = (byte) 0; // filter type 0 for this scanline
			for (x = 0; x < width; x++) {
				rgba = image.getPixel(x, y);
				rgba = rgba & ~ 0x00;
				r = (rgba >> 24) & 0xFF;
				g = (rgba >> 16) & 0xFF;
				b = (rgba >> 8) & 0xFF;
				a = rgba & 0xFF;
				if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
					throw new IOException("Errore flusso png!");
				}
				// Bytes go out from the int's most significant byte down, and colour type 6 reads
				// them as R, G, B, A.
				data[pos++] = (byte) r;
				data[pos++] = (byte) g;
				data[pos++] = (byte) b;
				data[pos++] = (byte) a;
			}
		}

		return writeChunk("IDAT", ZlibStore.compress(data));
	}

}
