/*
 * Holds a list of material URLs and a separate count, both read-only.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class MaterialInfo {

    private ArrayList<String> materialUrl;
    private int materialNum;

    public ArrayList<String> getMaterialUrl() {
        return materialUrl;
    }

    public int getMaterialNum() {
        return materialNum;
    }
}
