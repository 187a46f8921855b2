/*
 * Serializable teacher profile with read-only getters for names, image and score.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsultantInfo implements Serializable {

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Gson fills this field from the JSON key "consultantImg", so renaming the Java field does not
     * change the key it reads.
     */
    @SerializedName(value = "consultantImg")
    private String consultantImage;
    private String firstName;
    private String lastName;
    private String gender;
    private String level;
    private String email;
    private String birth;
    private String status;
    private int consultantSn;


    public String getConsultantImage() {
        return consultantImage;
    }

    public String getScore() {
        return score;
    }

    private String score;
}
