/*
 * Applies seek bar moves on the playback page directly to the music stream volume.
 */
package com.selmelia.tutormobile_android.setting;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
    final EnvTestPagerAdapter adapter;

    VolumeChangeListener(EnvTestPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress is already a volume index, because the bar's max is the stream's max. Flags 0
        // changes the volume without showing the system volume UI.
        adapter.fragment.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
