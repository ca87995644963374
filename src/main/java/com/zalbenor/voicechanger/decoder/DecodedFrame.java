/*
 * One chunk of audio bytes with its valid size and presentation time in microseconds.
 */
package com.zalbenor.voicechanger.decoder;

public class DecodedFrame {
	public byte[] data;
	public int    size;
	public long   timestampUs;
}
