// Stand-in for the native codec library behind FFmpegNDK (a Robolectric shadow of its native methods).
package com.selmelia.sessionroommodule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native codec library behind FFmpegNDK, as a Robolectric shadow of its native
 * methods (registered in robolectric.properties). A plain codec: audio frames are carried as 16-bit
 * PCM (decoding resamples them to the play rate), FLV1 frames as ARGB pixels; h264parser reads the
 * frame size from the sequence parameter set.
 */
@Implements(FFmpegNDK.class)
public class ShadowFFmpegNDK {

	@Implementation
	protected static void init() {
	}

	@Implementation
	protected static ByteBuffer NdkContextInit(int codecId) {
		return ByteBuffer.allocate(4).putInt(0, codecId);
	}

	@Implementation
	protected static ByteBuffer encodeNdkContextInit(int codecId) {
		return NdkContextInit(codecId);
	}

	@Implementation
	protected static void NdkContextRelease(ByteBuffer context) {
	}

	@Implementation
	protected static int audiodecode(ByteBuffer context, byte[] data, ByteBuffer out, int sampleRate, int playSampleRate) {
		int samples = (int) ((long) (data.length / 2) * playSampleRate / sampleRate);
		samples = Math.min(samples, out.remaining() / 2);
		for (int i = 0; i < samples; i++) {
			int j = (int) ((long) i * sampleRate / playSampleRate);
			out.put(data[2 * j]).put(data[2 * j + 1]);
		}
		return samples * 2;
	}

	@Implementation
	protected static byte[] audioencode(ByteBuffer context, byte[] pcm, ByteBuffer out, int sampleRate) {
		return pcm.clone();
	}

	@Implementation
	protected static int videodecode(ByteBuffer context, byte[] data, ByteBuffer out, int width, int height) {
		out.put(data, 0, Math.min(data.length, Math.min(out.remaining(), width * height * 4)));
		return width * height * 4;
	}

	@Implementation
	protected static int[] h264parser(byte[] data) {
		int start = 0;
		while (start + 3 < data.length && !(data[start] == 0 && data[start + 1] == 0 && data[start + 2] == 1 && (data[start + 3] & 0x1F) == 7)) {
			start++;
		}
		Bits bits = new Bits(data, (start + 4) * 8);
		int profile = bits.read(8);
		bits.read(16);
		bits.ue();
		if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83 || profile == 86 || profile == 118 || profile == 128) {
			if (bits.ue() == 3) {
				bits.read(1);
			}
			bits.ue();
			bits.ue();
			bits.read(2);
		}
		bits.ue();
		int pocType = bits.ue();
		if (pocType == 0) {
			bits.ue();
		} else if (pocType == 1) {
			bits.read(1);
			bits.se();
			bits.se();
			for (int i = bits.ue(); i > 0; i--) {
				bits.se();
			}
		}
		bits.ue();
		bits.read(1);
		int widthMbs = bits.ue() + 1;
		int heightUnits = bits.ue() + 1;
		int frameMbsOnly = bits.read(1);
		return new int[]{widthMbs * 16, heightUnits * 16 * (2 - frameMbsOnly)};
	}

	/** Reads bits and Exp-Golomb codes, most significant bit first. */
	static class Bits {
		final byte[] data;
		int pos;

		Bits(byte[] data, int pos) {
			this.data = data;
			this.pos = pos;
		}

		int read(int n) {
			int v = 0;
			for (int i = 0; i < n; i++, pos++) {
				v = (v << 1) | (pos / 8 < data.length ? (data[pos / 8] >> (7 - pos % 8)) & 1 : 0);
			}
			return v;
		}

		int ue() {
			int zeros = 0;
			while (read(1) == 0 && zeros < 32) {
				zeros++;
			}
			return (1 << zeros) - 1 + read(zeros);
		}

		int se() {
			int v = ue();
			return (v & 1) == 1 ? (v + 1) / 2 : -(v / 2);
		}
	}
}
