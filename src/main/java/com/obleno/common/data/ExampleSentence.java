/*
 * Example sentence record; only its English text has a getter.
 */
package com.obleno.common.data;

public class ExampleSentence
{

    public String getEnglish() {
        return English;
    }

    private String description;
    private String English;

}
