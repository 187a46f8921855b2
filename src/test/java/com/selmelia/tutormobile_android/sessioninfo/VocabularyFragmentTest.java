/*
 * Opens the vocabulary page of the session six days ago and checks the first word card's texts and
 * its sound. The sound's URL on the test server is registered with ShadowMediaPlayer with a 500 ms
 * duration, so Robolectric's player can prepare and play it. The card's view holder exposes its
 * player, whose data source and state are read as the looper advances.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.schedule.ScheduleTestBase;
import com.vipabc.vipmobile.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The session's words with their definitions and examples; the sound button plays a word. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyFragmentTest extends ScheduleTestBase {

    @Test
    public void wordsWithDefinitionsExamplesAndSound() throws Exception {
        MainActivity main = schedule();
        openMonth(main, daysAgo(6));
        row(main, "09:00").findViewById(R.id.buttonSessionInfo).performClick();
        sessionPage(main).findViewById(R.id.vocabularyPreveiwrl).performClick();
        VocabularyFragment vocabulary = shown(main, "VocabularyFragment");
        RecyclerView cards = vocabulary.getView().findViewById(R.id.vocabularyRecyclerView);
        // Cards appear only after the server answers; until then the list has no children.
        waitFor(() -> cards.getChildCount() > 0);

        // The page's countText holds the word total, while each card's own countText holds its
        // two-digit index.
        assertEquals("3 words", text(vocabulary.getView(), R.id.countText));
        View card = cards.getChildAt(0);
        assertEquals("01", text(card, R.id.countText));
        assertEquals("menu", text(card, R.id.wordText));
        assertEquals("n. menu", text(card, R.id.expText));
        assertEquals("a list of the food served", text(card, R.id.engExpText));
        // The example sentence keeps a trailing newline, which the exact match depends on.
        assertEquals("Could I see the menu, please?\n", text(card, R.id.sentenceText));

        // the sound the server gives for the word, half a second long
        DataSource sound = DataSource.toDataSource("http://" + server.hostPort() + "/files/audio/menu.wav");
        // MediaInfo(500, 0) is 500 ms long and ready with no preparation delay. Without registered
        // info the shadow player cannot take this data source.
        ShadowMediaPlayer.addMediaInfo(sound, new MediaInfo(500, 0));
        card.findViewById(R.id.soundImage).performClick();
        // 100 ms lets the click's prepare and start run while the 500 ms sound is still playing.
        pass(Duration.ofMillis(100));
        VocabularyViewHolder holder = (VocabularyViewHolder) cards.getChildViewHolder(card);
        assertEquals(sound, shadowOf(holder.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(holder.player).getState());
        // A further second takes playback past its 500 ms end, so the player reports completion
        // and the ripple image has no background left.
        pass(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(holder.player).getState());
        assertNull(card.findViewById(R.id.soundRippleImage).getBackground());
    }
}
