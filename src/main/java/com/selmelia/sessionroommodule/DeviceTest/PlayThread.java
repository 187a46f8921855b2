/*
 * Plays back the recorded test file. It loads the whole file into memory and decodes it with
 * FFmpegNDK in 1024-byte chunks. It writes the decoded PCM to a streaming AudioTrack until the
 * data runs out or isPlaying is cleared. Then it releases the decoder context, clears isPlaying
 * and calls playFinish on this thread.
 */
package com.selmelia.sessionroommodule.DeviceTest;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 播放聲音執行緒
 */
class PlayThread implements Runnable{
    final AudioTest audioTest;

    PlayThread(AudioTest audioTest){
        this.audioTest = audioTest;
    }

    @Override
    public void run() {
        File audioFile = new File(audioTest.filePath);
        // The file length is cast to int and the whole file is held in one array.
        final byte[] fileData = new byte[(int) audioFile.length()];
        final int AV_CODEC_ID_NELLYMOSER = 86050;
        audioTest.audioNdkContext =  FFmpegNDK.NdkContextInit(AV_CODEC_ID_NELLYMOSER);
        // An existing track is reused and flushed, so leftover audio from an earlier run is
        // dropped.
        if(audioTest.trackplayer == null){
            audioTest.trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, audioTest.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, audioTest.minBufSize * 2, AudioTrack.MODE_STREAM);
            audioTest.trackplayer.play();
        }else{
            audioTest.trackplayer.flush();
        }
        // If the file cannot be read, the error is printed and the loop below still runs over the
        // zero-filled array.
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(audioFile));
            in.read(fileData, 0, fileData.length);
            in.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        final int frameLength = 1024;
        // A chunk is played only if more bytes follow it, so the last chunk is never played. For
        // example, a 3000-byte file plays offsets 0 and 1024, stops because 2048+1024 is not less
        // than 3000, and bytes 2048 to 2999 are skipped.
        for (int i = 0;i+frameLength < fileData.length && audioTest.isPlaying; i+=frameLength) {
            byte[] data = Arrays.copyOfRange(fileData, i, i+ frameLength);
            // The output buffer is ten times the chunk, 10240 bytes. Only the first
            // playframeLength decoded bytes are written to the track.
            ByteBuffer outBuffer = ByteBuffer.allocate(data.length*10);
            int playframeLength = FFmpegNDK.audiodecode(audioTest.audioNdkContext, data, outBuffer, audioTest.sampleRate, audioTest.sampleRate);
            byte[] playData = Arrays.copyOfRange(outBuffer.array(), 0, playframeLength);
            // In stream mode a blocking write waits for buffer space, which keeps the loop at
            // playback speed.
            audioTest.trackplayer.write(playData, 0, playData.length);
        }
        FFmpegNDK.NdkContextRelease(audioTest.audioNdkContext);
        audioTest.isPlaying = false;
        if(audioTest.testResultInterface != null){
            audioTest.testResultInterface.playFinish();
        }
        if(Connection.DEBUG) Log.d("sessionroommodule", "Play finish");
    }
}
