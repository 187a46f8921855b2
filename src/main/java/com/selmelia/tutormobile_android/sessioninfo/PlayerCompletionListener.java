/*
 * When the word's audio finishes, stops the ripple, resets it to its first frame and removes it,
 * so the next click starts it from the beginning.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final VocabularyViewHolder holder;

    PlayerCompletionListener(VocabularyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        holder.rippleAnimation.stop();
        // Frame 0 is selected so the next start shows the animation from its first frame.
        holder.rippleAnimation.selectDrawable(0);
        holder.soundRippleImage.setBackgroundDrawable(null);
    }
}
