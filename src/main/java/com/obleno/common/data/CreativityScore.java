/*
 * Serializable score pairing an int value with a description; only the description has a getter.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class CreativityScore implements Serializable {

    public String getDescript() {
        return descript;
    }

    private int value;
    private String descript;
}
