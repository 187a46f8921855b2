package com.selmelia.tutormobile_android.sessioninfo;

import android.media.MediaPlayer;

/**
 * Starts playback once the asynchronously prepared player is ready.
 */
class PlayerStartListener implements MediaPlayer.OnPreparedListener {
    final VocabularyViewHolder holder;

    PlayerStartListener(VocabularyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // This uses the holder's current player field, which every playSound call replaces.
        holder.player.start();
    }
}
