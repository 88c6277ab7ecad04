package com.pf.particle.batch;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class ZlibStore {

	/**
	 * A stored deflate block: one header byte (final flag, type 0), then LEN and its complement in
	 * little-endian, then the bytes.
	 */
	private static void writeStoredBlock(DataOutputStream dos,boolean isFinal, byte[] data, int offset, char length) throws IOException {
		
		dos.writeByte((byte)(isFinal? 1: 0));
		// length
		dos.writeByte((byte)(length&0xff));
		dos.writeByte((byte)((length&0xff00)>>8));
		// one's complement of length
		dos.writeByte((byte)(~length&0xff));
		dos.writeByte((byte)((~length&0xff00)>>8));
		// the data
		dos.write(data, offset, length);
		
	}
	
	// wraps the data in a zlib stream of stored (uncompressed) deflate blocks
	public static byte[] compress(byte[] data) throws IOException {
		// Initial capacity only: 2 header bytes, 4 checksum bytes and 5 per block.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length+6+(data.length/32000)*5);
		DataOutputStream dos = new DataOutputStream(bos);
			
		// zlib compression method (deflate).
		byte CMF = 8;
		dos.writeByte(CMF);

		// flags
		// no dictionary, check bits for the header.
		byte FLG = 29;
		// 8*256 + 29 = 2077 = 31*67, so the header passes the zlib multiple-of-31 check.
		dos.writeByte(FLG);
			
		// data
		int position = 0;
		// Blocks stay under the 65535-byte LEN limit; empty input still gets one final zero-length
		// block.
		while(data.length-position > 32000) {
			writeStoredBlock(dos, false, data, position, (char)(32000));
			position += 32000;
		}
			
		//final data
		writeStoredBlock(dos, true, data, position, (char)(data.length-position));
		
		// Adler-32 checksum
		dos.writeInt(adler32(data));
		
		return bos.toByteArray();
		
	}
	
	private static int adler32(byte[] data) {

		int s1 = 1;
		int s2 = 0;
		for(int i = 0; i < data.length; i++) {
			// Bytes are read unsigned, so -1 counts as 255.
			s1 = (s1 + (data[i] >= 0? data[i]:data[i]+256)) % 65521;
			s2 = (s2 + s1)%65521;
		}

		// s2 goes in the high 16 bits and s1 in the low 16.
		return (s2 << 16) + s1;
	}
	
}
