/*
 * Plain mutable pair of an integer code and its display label, set through the constructor or the
 * setters, with no other logic.
 */
package com.selmelia.tutormobile_android.reservation.item;

public class CodeLabel {

    private int code;
    private String label;

    public CodeLabel(int code, String label) {
        setCode(code);
        setLabel(label);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
