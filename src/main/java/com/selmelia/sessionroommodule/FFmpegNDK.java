/*
 * The natives resolve only after init() has loaded the library, so init must come first. A caller
 * creates a context per stream with NdkContextInit or encodeNdkContextInit, passes it to every
 * decode or encode call, and frees it with NdkContextRelease. publishMicrophone_nellymoser follows
 * that order on its recorder thread.
 */
package com.selmelia.sessionroommodule;

import java.nio.ByteBuffer;

/**
 * Binding to the native codec library: Nellymoser audio decode and encode, FLV1 video decode, and
 * the frame size of an H.264 stream. A context is the native codec state for one stream.
 */
public class FFmpegNDK {

	/**
	 * System.loadLibrary ignores a repeated load of the same library by the same class loader.
	 */
	public static void init() {
		System.loadLibrary("ffmpegndk");
	}

	public static native ByteBuffer NdkContextInit(int codecId);

	public static native ByteBuffer encodeNdkContextInit(int codecId);

	public static native void NdkContextRelease(ByteBuffer context);

	/** Decodes data into 16-bit PCM at playSampleRate; returns the bytes written to out. */
	public static native int audiodecode(ByteBuffer context, byte[] data, ByteBuffer out, int sampleRate, int playSampleRate);

	/** Encodes one frame of 16-bit PCM; returns the encoded bytes. */
	public static native byte[] audioencode(ByteBuffer context, byte[] pcm, ByteBuffer out, int sampleRate);

	/** Decodes one frame into ARGB pixels of width x height; returns the bytes written to out. */
	public static native int videodecode(ByteBuffer context, byte[] data, ByteBuffer out, int width, int height);

	/** Returns {width, height} read from the sequence parameter set at the start of data. */
	public static native int[] h264parser(byte[] data);
}
