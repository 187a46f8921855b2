/*
 * Rating form for one session. Each aspect carries its RatingQuestion and the chosen answer as a
 * string. Alongside these are overall, teacher and material ratings, free-text compliment and
 * suggestion, per-classmate ratings, a flag for whether the session can be rated and the teacher's
 * average points.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class SessionRating {
    public String clientSn;
    public String sessionSn;
    public String consultantRating;
    public String overallRating;

    public RatingQuestion behavior;
    public RatingQuestion connection;
    public RatingQuestion difficulty;
    public RatingQuestion distribution;
    public RatingQuestion requirement;
    public RatingQuestion skill;
    public RatingQuestion speed;

    public String behaviorRating;
    public String connectionRating;
    public String difficultyRating;
    public String distributionRating;
    public String requirementRating;
    public String skillRating;
    public String speedRating;

    public String compliment;
    public String suggestion;

    public ArrayList<ClassmateRating> classmateRating;

    public String materialRating;

    public boolean canRateSession;

    // 是否联系支援
    public boolean isContactClient;

    public double consultantAvgPoint;
}
