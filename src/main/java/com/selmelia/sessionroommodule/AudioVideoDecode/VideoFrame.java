/*
 * Holds one queued video frame: either a decoded Bitmap or a compressed byte buffer. It also
 * carries the frame's duration rTime and an absolute timestamp, where -1 means there is none and
 * consumers add rTime to the video clock instead.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.graphics.Bitmap;

public class VideoFrame {
	Bitmap frame = null;
	byte[] buffer;
	int rTime = 0;
	long timestamp = -1;
	final FLV1Decoder decoder;

	public VideoFrame(FLV1Decoder decoder, Bitmap frame, int rTime) {
		this.decoder = decoder;
		this.frame = frame;
		this.rTime = rTime;
	}

	public VideoFrame(FLV1Decoder decoder, byte[] buffer, int rTime) {
		this.decoder = decoder;
		this.buffer = buffer;
		this.rTime = rTime;
	}

	public VideoFrame(FLV1Decoder decoder, byte[] buffer, int rTime, long timestamp) {
		this.decoder = decoder;
		this.buffer = buffer;
		this.rTime = rTime;
		this.timestamp = timestamp;
	}
}
