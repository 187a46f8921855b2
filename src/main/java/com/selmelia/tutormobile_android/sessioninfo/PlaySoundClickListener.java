package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

import com.obleno.common.data.DictionaryEntry;

/**
 * Starts the ripple animation on a vocabulary card and plays the word's audio when the sound icon
 * is clicked; it is only attached when the entry has an mp3 source.
 */
class PlaySoundClickListener implements View.OnClickListener {
    final VocabularyPreviewAdapter adapter;
    final VocabularyViewHolder holder;
    final DictionaryEntry word;

    PlaySoundClickListener(VocabularyPreviewAdapter adapter, VocabularyViewHolder holder, DictionaryEntry word) {
        this.adapter = adapter;
        this.holder = holder;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        // The ripple is set as the background and run once; PlayerCompletionListener stops it and
        // clears it when playback ends.
        holder.soundRippleImage.setBackgroundDrawable(holder.rippleAnimation);
        holder.rippleAnimation.setOneShot(true);
        holder.rippleAnimation.start();
        holder.playSound(word.mp3);
        System.out.println("start if click");
    }
}
