package com.selmelia.tutormobile_android.sessioninfo;

import android.media.MediaPlayer;

/**
 * Records whether a MediaPlayer has finished preparing; the flag starts false and becomes true
 * when onPrepared is called.
 */
class SoundPreparedListener implements MediaPlayer.OnPreparedListener {
    final VocabularyPreviewAdapter adapter;
    public boolean prepared;

    public SoundPreparedListener(VocabularyPreviewAdapter adapter) {
        this.adapter = adapter;
        this.prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }
}
