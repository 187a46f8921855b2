/*
 * Rating of one classmate: condition and performance scores as strings, each paired with the
 * question it answers.
 */
package com.obleno.common.data;

public class ClassmateRating {
    public String classmateFullName;
    public String classmateClientSn;
    public String classmateConditionRating;
    public String classmatePerformanceRating;

    public RatingQuestion classmateCondition;
    public RatingQuestion classmatePerformance;
}
