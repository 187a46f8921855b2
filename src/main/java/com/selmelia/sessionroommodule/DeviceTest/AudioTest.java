/*
 * Runs a microphone test that records to a file and then plays that file back. startRecord starts
 * a RecordThread, which encodes microphone PCM with FFmpegNDK and writes it to filePath. startPlay
 * starts a PlayThread, which decodes the file and plays it through an AudioTrack. The threads
 * share this object's package-private fields: the volatile flags isRecording and isPlaying control
 * their loops, and the threads fill audioRecord, trackplayer and audioNdkContext. Progress and
 * completion go to the TestResultInterface.
 */
package com.selmelia.sessionroommodule.DeviceTest;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;
import com.selmelia.sessionroommodule.Utils;

import java.nio.ByteBuffer;

/**
 * 聲音測試相關功能
 */
public class AudioTest {
    /**
     * 錄音結束後的音檔路徑
     */
    public String filePath;
    /**
     * 取樣率
     */
    int sampleRate = 44100;
    /**
     * 有無在錄音
     */
    volatile boolean isRecording;
    /**
     * 有無在播放
     */
    volatile boolean isPlaying;

    AudioRecord audioRecord;
    AudioTrack trackplayer;
    Utils utils = new Utils();
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The buffer size is in bytes. For 16-bit mono at 44100 Hz, 12288 bytes is 6144 samples, about
     * 139 ms of audio per microphone read.
     */
    int minBufSize = 12288;
    private final int AV_CODEC_ID_NELLYMOSER = 86050;

    private Thread recordThread;
    private Thread playThread;
    ByteBuffer audioNdkContext;
    TestResultInterface testResultInterface;

    /**
     * 使用使用外接設備測試
     * @param context
     * @param filePath  錄音結束後的音檔路徑
     * @param testResultInterface  監聽器
     */
    public AudioTest(Context context, String filePath, TestResultInterface testResultInterface) {
        this.filePath = filePath;
        this.testResultInterface = testResultInterface;
        if(minBufSize < 2000){
            minBufSize = 3584;
        }
        FFmpegNDK.init();
        // If A2DP is on, this switches to communication mode and starts Bluetooth SCO, so the
        // headset carries the microphone. The mode is not restored in this class.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager.isBluetoothA2dpOn()){
            if (Connection.DEBUG) {
                Log.d("sessionroommodule", "startBluetoothSco");
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }

    }
    /**
     * 使用手機內建設備測試
     * @param filePath  錄音結束後的音檔路徑
     * @param testResultInterface  監聽器
     */
    public AudioTest(String filePath, TestResultInterface testResultInterface) {
        this.filePath = filePath;
        this.testResultInterface = testResultInterface;
        if(minBufSize < 2000){
            minBufSize = 3584;
        }
        FFmpegNDK.init();

    }
    /**
     * 開始錄音
     * @param duration  錄音時間
     */
    public void startRecord(int duration){
        // The flag is set before the thread starts, so the record loop sees true on its first
        // check.
        isRecording = true;
        recordThread = new Thread(new RecordThread(this, duration));
        recordThread.start();
    }
    /**
     * With no duration, RecordThread keeps recordLength at -1 and records until stopRecord clears
     * the flag.
     */
    public void startRecord() {
        isRecording = true;
        recordThread = new Thread(new RecordThread(this));
        recordThread.start();
    }
    /**
     * 開始播放聲音檔案
     */
    public void startPlay(){
        // PlayThread reads the file's length and contents once when it starts, so call this after
        // recording has finished.
        isPlaying = true;
        playThread = new Thread(new PlayThread(this));
        playThread.start();
    }
    /**
     * 停止錄音
     */
    public void stopRecord(){
        // Clearing the flag only ends the loop after the current block. The thread then closes the
        // file and calls recordFinish.
        isRecording = false;
    }
    /**
     * 停止播放
     */
    public void stopPlay(){
        isPlaying = false;
        // Wait for the playback thread to leave its loop before the track is stopped and cleared.
        if (playThread != null && playThread != Thread.currentThread()) {
            try {
                playThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // This needs the track that PlayThread created, so call it only after startPlay. Setting
        // the field to null makes the next PlayThread build a new track.
        trackplayer.flush();
        trackplayer.stop();
        trackplayer = null;
    }


}
