/*
 * Holds one vocabulary card's views and plays its audio. playSound makes a new MediaPlayer for
 * each call and prepares it asynchronously. PlayerStartListener then starts it, and
 * PlayerCompletionListener stops the ripple animation that PlaySoundClickListener started.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vipabc.vipmobile.R;

import java.io.IOException;

public class VocabularyViewHolder extends RecyclerView.ViewHolder {
    final VocabularyPreviewAdapter adapter;
    public RelativeLayout rootLayout;
    public TextView countText;
    public TextView wordText;
    public ImageView soundImage;
    public ImageView soundRippleImage;
    public LinearLayout expLayout;
    public TextView sentenceTitleText;
    public TextView sentenceText;
    public View view;
    /**
     * This is replaced on every playSound call, and PlayerStartListener starts whichever player it
     * holds at that moment.
     */
    public MediaPlayer player;
    /**
     * Made for each holder; playSound does not register it with the player.
     */
    public SoundPreparedListener soundListener;
    /**
     * Each holder loads its own copy from the fragment's resources, so one card's animation state
     * does not carry over to another.
     */
    public AnimationDrawable rippleAnimation;

    public VocabularyViewHolder(VocabularyPreviewAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.view = itemView;
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootRelative);
        countText = (TextView) itemView.findViewById(R.id.countText);
        wordText = (TextView) itemView.findViewById(R.id.wordText);
        soundImage = (ImageView) itemView.findViewById(R.id.soundImage);
        soundRippleImage = (ImageView) itemView.findViewById(R.id.soundRippleImage);
        expLayout = (LinearLayout) itemView.findViewById(R.id.expLinear);
        sentenceTitleText = (TextView) itemView.findViewById(R.id.sentenceTitleText);
        sentenceText = (TextView) itemView.findViewById(R.id.sentenceText);
        soundListener = new SoundPreparedListener(adapter);
        rippleAnimation = (AnimationDrawable)adapter.fragment.getResources().getDrawable(R.drawable.vocabulary_sound_ripple_anim);
    }

    /**
     * src is passed straight to setDataSource as a path or URL string.
     */
    public void playSound(String src) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // If setting the source fails, the error is printed and preparation is skipped.
            player.setDataSource(src);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Preparation is asynchronous; playback only begins when the prepared callback reaches
        // PlayerStartListener.
        player.prepareAsync();
        player.setOnPreparedListener(new PlayerStartListener(this));
        player.setOnCompletionListener(new PlayerCompletionListener(this));
    }
}
