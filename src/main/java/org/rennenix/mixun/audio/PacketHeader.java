/*
 * Builds a 12-byte little-endian header in place in a caller's array. Bytes 0-3 hold the length,
 * 4-7 the low 32 bits of the timestamp, and 8-11 the sequence number. Each setter keeps its field
 * and copies the encoded bytes straight into the backing array, so the array needs at least 12
 * bytes.
 */
package org.rennenix.mixun.audio;

import java.nio.ByteBuffer;

public class PacketHeader {	
	long timestamp = 0;
	int sequence = 0;	
	//Make buffer public
	public ByteBuffer buffer;
	int length;	

	//Constructor
	public PacketHeader(byte[]buf, int len){
		buffer = ByteBuffer.wrap(buf, 0, len);
		length = len;
		// Only the stored field is raised to 12; setLength later stores whatever value it gets.
		if (length < 12) length = 12;
	}
	
	public static int readIntLe(byte[] m, int offset) {
		if (m.length < offset + 4) {
			return 0;
		}
		
		// Bytes 04 03 02 01 give 0x01020304. When fewer than four bytes follow offset, the method
		// returns 0.
		return (m[offset + 0] & 0xFF) | ((m[offset + 1] << 8) & 0xFF00) |
				((m[offset + 2] << 24) >>> 8) | (m[offset + 3] << 24);
	}
	
	private byte[] toLeBytesLong(long i) {
		// The (int) cast is what keeps only the low 32 bits, so 0x100000005 is written as 05 00 00
		// 00.
		int l = (int) (i & 0xFFFFFFFF);
		
		byte[] buf = new byte[4];
		buf[0] = (byte) (l & 0xFF);
		buf[1] = (byte) ((l >> 8) & 0xFF);
		buf[2] = (byte) ((l >> 16) & 0xFF);
		buf[3] = (byte) ((l >> 24) & 0xFF);
		
		return buf;
	}
	
	private byte[] toLeBytesInt(int i) {		
		byte[] buf = new byte[4];
		buf[0] = (byte) (i & 0xFF);
		buf[1] = (byte) ((i >> 8) & 0xFF);
		buf[2] = (byte) ((i >> 16) & 0xFF);
		buf[3] = (byte) ((i >> 24) & 0xFF);
		
		return buf;
	}
	
	//Set length of the packet	
	public void setLength(int len){
		length = len;
		byte [] lengthBytes = toLeBytesInt(length);
		System.arraycopy(lengthBytes, 0, buffer.array(), 0, 4);	
	}
	
	//Set timesamp
	public void setTimestamp(long ts){
		timestamp = ts;
		byte [] timestampBytes = toLeBytesLong(timestamp);
		System.arraycopy(timestampBytes, 0, buffer.array(), 4, 4);
	}
	
	//Set sequence number
	public void setSequence(int sn){
		sequence = sn;
		byte [] sequenceBytes = toLeBytesInt(sequence);
		System.arraycopy(sequenceBytes, 0, buffer.array(), 8, 4);
	}
}
