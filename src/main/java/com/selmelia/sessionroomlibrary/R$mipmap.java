/*
 * Holds Android mipmap resource IDs, type byte 0x03; hand1 is 0x7F030000, entry 0.
 */
package com.selmelia.sessionroomlibrary;

public final class R$mipmap {
    public static final int hand1 = 2130903040;
    public static final int pointer = 2130903043;
}
