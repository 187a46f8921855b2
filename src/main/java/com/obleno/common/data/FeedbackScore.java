/*
 * Serializable group of five feedback scores: pronunciation, creativity, comprehension,
 * participation and facility. Each is its own type with an int value and a description. There are
 * no setters, so the getters return null for any part not filled during deserialization.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class FeedbackScore implements Serializable {


    public PronunciationScore getPronunciation() {
        return pronunciation;
    }

    public CreativityScore getCreativity() {
        return creativity;
    }

    public ComprehensionScore getComprehension() {
        return comprehension;
    }

    public ParticipationScore getParticipation() {
        return participation;
    }

    public FacilityScore getFacility() {
        return facility;
    }

    private PronunciationScore pronunciation;
    private CreativityScore creativity;
    private ComprehensionScore comprehension;
    private ParticipationScore participation;
    private FacilityScore facility;
}
