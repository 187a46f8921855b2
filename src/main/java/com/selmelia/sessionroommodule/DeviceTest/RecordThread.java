/*
 * Records from the microphone until isRecording is cleared or recordLength seconds have passed;
 * recordLength -1 means no time limit. Each minBufSize block of PCM first sends a volume value to
 * the listener. The block is then cut into 512-byte frames, and each frame is encoded with
 * FFmpegNDK and appended to filePath. At the end it clears isRecording, closes the file, stops and
 * releases the recorder, frees the encoder context and calls recordFinish.
 */
package com.selmelia.sessionroommodule.DeviceTest;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

/**
 * 錄製聲音的執行緒
 */
class RecordThread implements Runnable{
    final AudioTest audioTest;

    //錄製的時間
    private int recordLength = -1;

    public RecordThread(AudioTest audioTest){
        this.audioTest = audioTest;
    }

    public RecordThread(AudioTest audioTest, int recordLength){
        this.audioTest = audioTest;
        this.recordLength = recordLength;
    }

    @Override
    public void run(){
        // Elapsed time is checked once per block, so a timed recording can run past its limit by
        // about one block, roughly 139 ms at 12288 bytes.
        long startTime = new Date().getTime();
        long endTime = startTime;
        // The recorder buffer is four reads deep: 4 × 12288 = 49152 bytes.
        audioTest.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audioTest.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, audioTest.minBufSize * 4);
        audioTest.audioRecord.startRecording();
        final int AV_CODEC_ID_NELLYMOSER = 86050;
        audioTest.audioNdkContext = FFmpegNDK.encodeNdkContextInit(AV_CODEC_ID_NELLYMOSER);
        FileOutputStream aos = null;
        DataOutputStream dos = null;
        // If the file cannot be opened, dos stays null. Frames are still encoded but nothing is
        // written.
        try {
            File audioFile = new File(audioTest.filePath);
            aos = new FileOutputStream(audioFile);
            dos = new DataOutputStream(new BufferedOutputStream(aos));
        } catch (IOException e) {
        }
        // The limit is recordLength × 1000 ms, so 5 gives 5000 ms. A value of -1 bypasses the time
        // test.
        while(audioTest.isRecording && ((endTime - startTime) < (recordLength * 1000) || recordLength == -1)) {
            final int frameLength = 512;
            byte[] block = new byte[audioTest.minBufSize];
            // numread is passed to getVolume as returned, but the whole block is always split and
            // encoded.
            int numread = audioTest.audioRecord.read(block, 0, block.length);
            if (audioTest.testResultInterface != null) {
                audioTest.testResultInterface.audioVolume(audioTest.utils.getVolume(numread, block));
            }
            // The frame count rounds up. 12288 / 512 gives exactly 24 frames; a 3000-byte buffer
            // would give ceil(5.86) = 6 frames.
            for (int i = 0; i < Math.ceil(new Float(audioTest.minBufSize) / new Float(frameLength)); i++) {
                byte[] data;
                // The final short frame is zero-padded to 512 bytes. With 3000 bytes, frame 5
                // copies 440 bytes and pads the other 72.
                if (audioTest.minBufSize - i * frameLength < frameLength) {
                    byte[] datamin = Arrays.copyOfRange(block, i * frameLength, audioTest.minBufSize);
                    data = new byte[frameLength];
                    System.arraycopy(datamin, 0, data, 0, datamin.length);
                } else {
                    data = Arrays.copyOfRange(block, i * frameLength, (i + 1) * frameLength);
                }
                // The direct output buffer is twice the frame size, 1024 bytes. Only the
                // encodedData array that the encoder returns is written.
                ByteBuffer outBuffer = ByteBuffer.allocateDirect(data.length * 2);
                byte[] encodedData = FFmpegNDK.audioencode(audioTest.audioNdkContext, data, outBuffer, audioTest.sampleRate);

                if (dos != null) {
                    try {
                        dos.write(encodedData, 0, encodedData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            endTime = new Date().getTime();
        }
        // The flag is cleared here so that a recording ended by its time limit also shows as
        // stopped.
        audioTest.isRecording = false;
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The recorder is stopped before it is released. The encoder context is freed only after
        // the loop, which is its last user.
        audioTest.audioRecord.stop();
        audioTest.audioRecord.release();
        FFmpegNDK.NdkContextRelease(audioTest.audioNdkContext);
        if(audioTest.testResultInterface != null) {
            audioTest.testResultInterface.recordFinish();
        }
        if(Connection.DEBUG) Log.d("sessionroommodule", "Record finish");

    }
}
