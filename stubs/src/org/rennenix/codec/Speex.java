/*
 * Stand-in for org.rennenix.codec.Speex, the app's JNI wrapper around the native Speex codec library,
 * which cannot be had here. Hands on to JSpeex (Debian libjspeex-java, /usr/share/java/jspeex.jar):
 * narrowband, 8 kHz mono, 160-sample frames, quality 6 = 28-byte frames.
 * A voice packet is a 12-byte header (length, timestamp, sequence; see audio/PacketHeader) followed
 * by the frame, so frames are written to and read from offset 12.
 */
package org.rennenix.codec;

import java.io.StreamCorruptedException;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

public class Speex {

	private static final int HEADER_SIZE = 12;

	private SpeexEncoder encoder = new SpeexEncoder();

	private SpeexDecoder decoder = new SpeexDecoder();

	public Speex() {
		encoder.init(0, 6, 8000, 1);
		decoder.init(0, 8000, 1, true);
	}

	/** Encodes {@code size} samples of {@code pcm} from {@code offset} into {@code out} after the header; returns the frame length. */
	public int encode(short[] pcm, int offset, byte[] out, int size) {
		encoder.processData(pcm, offset, size);
		return encoder.getProcessedData(out, HEADER_SIZE);
	}

	/** Decodes the {@code size}-byte frame after the header of {@code packet} into {@code pcm}; returns the sample count. */
	public int decode(byte[] packet, short[] pcm, int size) throws StreamCorruptedException {
		decoder.processData(packet, HEADER_SIZE, size);
		return decoder.getProcessedData(pcm, 0);
	}

	public void close() {
		encoder = null;
		decoder = null;
	}
}
