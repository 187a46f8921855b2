/*
 * Shows a homework's vocabulary as a list of cards in RecyclerView. Each bind sets the card's
 * width and edge margins, the two-digit count, the word, one view per definition and the joined
 * example sentences. Where the entry has audio, it attaches a PlaySoundClickListener that plays
 * the sound through the VocabularyViewHolder.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.data.DictionaryEntry;
import com.obleno.common.data.ExampleSentence;
import com.obleno.common.data.WordDefinition;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;

class VocabularyPreviewAdapter extends RecyclerView.Adapter {
    final VocabularyFragment fragment;
    /**
     * The list passed in by the caller; getItemCount and bindItem read it directly.
     */
    private ArrayList<DictionaryEntry> words = null;

    public VocabularyPreviewAdapter(VocabularyFragment f, ArrayList<DictionaryEntry> words) {
        fragment = f;
        this.words = words;
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((VocabularyViewHolder) holder, position);
    }

    public VocabularyViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vocabulary_preview, parent, false);
        VocabularyViewHolder holder = new VocabularyViewHolder(this, v);
        return holder;
    }

    public void bindItem(VocabularyViewHolder holder, int position) {
        DictionaryEntry entry = words.get(position);

        // Margins are given in dp and double on tablets. margin1 and margin4 are the outer edges
        // of the first and last cards; margin2 and margin3 are the gaps between cards.
        float margin1 = TutorMobileUtils2.isTablet(fragment.getActivity()) ? 30.0f : 15.0f;
        float margin2 = TutorMobileUtils2.isTablet(fragment.getActivity()) ? 10.0f : 5.0f;
        float margin3 = TutorMobileUtils2.isTablet(fragment.getActivity()) ? 10.0f : 5.0f;
        float margin4 = TutorMobileUtils2.isTablet(fragment.getActivity()) ? 30.0f : 15.0f;
        // Card width is 260 dp on tablets and 200 dp elsewhere, converted to pixels; the height
        // fills the parent.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(fragment.getActivity()) ? 260.0f : 200.0f, fragment.getActivity()), RelativeLayout.LayoutParams.MATCH_PARENT);
        // A list with one word takes this branch, so its card gets only the outer margin on the
        // left.
        if(position == 0) {
            rlp.setMargins((int)TutorMobileUtils2.dpToPx(margin1, fragment.getActivity()), 0, (int)TutorMobileUtils2.dpToPx(margin2, fragment.getActivity()), 0);
        } else if(position == words.size() - 1) {
            rlp.setMargins((int)TutorMobileUtils2.dpToPx(margin3, fragment.getActivity()), 0, (int)TutorMobileUtils2.dpToPx(margin4, fragment.getActivity()), 0);
        } else {
            rlp.setMargins((int)TutorMobileUtils2.dpToPx(margin3, fragment.getActivity()), 0, (int)TutorMobileUtils2.dpToPx(margin3, fragment.getActivity()), 0);
        }
        holder.rootLayout.setLayoutParams(rlp);

        // The count is one-based and padded: position 0 shows "01".
        holder.countText.setText(String.format("%02d", position + 1));
        holder.wordText.setText(entry.name);

        ArrayList<WordDefinition> defines = entry.define;
        // Definitions are rebuilt on each bind so a recycled card keeps none from an earlier word.
        holder.expLayout.removeAllViews();
        for(WordDefinition de : defines) {
            View v = LayoutInflater.from(holder.view.getContext()).inflate(R.layout.item_vocabulary_exp, null);
            TextView expText = (TextView)v.findViewById(R.id.expText);
            TextView engExpText = (TextView)v.findViewById(R.id.engExpText);
            // Shown as the part of speech, then a space, then the name.
            expText.setText(de.getSpeech() + " " + de.getName());
            engExpText.setText(de.getEnglishDescription());
            holder.expLayout.addView(v);
        }

        // When there are no sentences the title is hidden and sentenceText is cleared of any text
        // from an earlier binding.
        if(entry.sentence.isEmpty()) {
            holder.sentenceTitleText.setVisibility(View.GONE);
            holder.sentenceText.setText("");
        } else {
            holder.sentenceTitleText.setVisibility(View.VISIBLE);
            String sentence = "";
            for(ExampleSentence ss : entry.sentence) {
                // Every sentence, the last one too, ends with a newline.
                sentence += ss.getEnglish() + "\n";
            }
            holder.sentenceText.setText(sentence);
        }

        // The listener is only set when audio exists; otherwise any listener set for an earlier
        // entry is removed from the recycled holder.
        if(entry.mp3 != null) {
            System.out.println("start click");
            holder.soundImage.setOnClickListener(new PlaySoundClickListener(this, holder, entry));
        } else {
            holder.soundImage.setOnClickListener(null);
        }
    }
}
