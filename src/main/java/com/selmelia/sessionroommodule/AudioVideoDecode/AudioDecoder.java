/*
 * Base for audio decoders. It owns the AudioTrack that plays decoded PCM, the gain level that sets
 * its volume, and the isPlaying and isPause flags that worker threads read. A subclass calls
 * initialTrackPlayer from its setCodec and then feeds packets through decode. doRelease clears
 * isPlaying first so worker loops can end, then calls the subclass release and frees the track.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.selmelia.sessionroommodule.Connection;

public abstract class AudioDecoder {
	protected int bufsize;
	protected AudioTrack trackplayer;
	public long timestamp = 0;
	public long audioByteNum = 0;
	public int playSampleRate = 44100;
	public int sampleRate;

	public AudioDecoder() {
	}

	public final void initialTrackPlayer(int sampleRate, boolean is16Bit, boolean isStereo) {

		int bits = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		int channel = isStereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		// The buffer size and the track rate both come from playSampleRate, not from the
		// sampleRate argument, which is only stored. The track gets twice the minimum buffer.
		bufsize = AudioTrack.getMinBufferSize(playSampleRate, channel, bits);
		this.sampleRate = sampleRate;
		trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate, channel, bits, 2 * bufsize,
				AudioTrack.MODE_STREAM);
		maxGain = AudioTrack.getMaxVolume();
		minGain = AudioTrack.getMinVolume();
		// This must come after the track is created and after maxGain and minGain are read,
		// because setAudioTrackGain uses all three.
		setAudioTrackGain(gainLevel);
		if (Connection.DEBUG) {
			Log.d("sessionroommodule", "minBuff " + bufsize + " maxGain: " + maxGain + " minGain: " + minGain);
		}

		trackplayer.play();

	}

	protected float maxGain;
	protected float minGain;
	protected final int MAX_GAIN_LEVEL = 10;
	protected int gainLevel = 5;
	protected float gain = 1.0f;

	public final float getGain() {
		return gain;
	}

	public final void setGain(float gain) {
		this.gain = gain;
	}

	public final int getGainLevel() {
		return gainLevel;
	}

	public final void setGainLevel(int level) {
		gainLevel = level;
		setAudioTrackGain(level);
	}

	/**
	 * Volatile because the decoder's worker threads poll it to decide when to stop.
	 */
	protected volatile boolean isPlaying = true;
	protected boolean isPause = false;

	public final void doRelease() {
		// This is cleared before release() so that worker loops exit and the join in release can
		// return.
		isPlaying = false;
		release();
		if (trackplayer != null) {
			trackplayer.stop();
			trackplayer.release();
		}

	}

	public abstract void pause();

	public abstract void resume();

	public abstract void clearBuffer();

	protected abstract void release();

	protected abstract void setCodec(byte[] sps_data);

	protected abstract void decode(byte[] data, int rTime, long rTimeStamp);

	// scales 16-bit little-endian PCM samples by gain, clamping to the sample range
	protected byte[] adjustGain(byte[] pcm) {

		byte[] buf = new byte[pcm.length];
		for (int i = 0; i < pcm.length; i += 2) {
			// The low byte is masked and the high byte keeps its sign, which rebuilds a signed
			// 16-bit sample. Worked example: bytes 0x00 and 0x40 give 16384. With gain 2.5 that is
			// 40960, which is at least 32767, so the output is clamped to 0xFF 0x7F.
			int sh = pcm[i] & 0x000000FF | pcm[i + 1] << 8;

			float sh_multiplied_by_gain_float = sh * gain;
			if (sh_multiplied_by_gain_float >= 32767) {

				buf[i] = (byte) 0xFF;
				buf[i + 1] = (byte) 0x7F;
			} else if (sh_multiplied_by_gain_float <= -32768) {

				buf[i] = (byte) 0x00;
				buf[i + 1] = (byte) 0x80;
			} else {

				int sh_multiplied_by_gain_int = (int) (sh_multiplied_by_gain_float + 0.5f);

				buf[i] = (byte) (sh_multiplied_by_gain_int & 0xFF);
				buf[i + 1] = (byte) ((sh_multiplied_by_gain_int >> 8) & 0xFF);
			}
		}
		return buf;
	}

	private void setAudioTrackGain(int level) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Volume is (max − min) × level / 10. With the platform range of 0.0 to 1.0 and level
			// 5, that gives 0.5. The same value is stored in gain for adjustGain.
			trackplayer.setVolume((maxGain - minGain) * level / MAX_GAIN_LEVEL);
		} else {
			trackplayer.setStereoVolume((maxGain - minGain) * level / MAX_GAIN_LEVEL,
					(maxGain - minGain) * level / MAX_GAIN_LEVEL);
		}
		gain = (maxGain - minGain) * level / MAX_GAIN_LEVEL;
		if (Connection.DEBUG) {
			Log.d("sessionroommodule", "Gain: " + (maxGain - minGain) * level / MAX_GAIN_LEVEL);
		}

	}
}
