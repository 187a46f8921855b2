/*
 * Question node whose subQuestion list holds child questions, forming a tree.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class RatingQuestion {
    public String id;
    public String desc;
    public String value;

    public ArrayList<RatingQuestion> subQuestion;
}
