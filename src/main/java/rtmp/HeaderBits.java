/*
 * Extracts bits 4 to 7 of an int, so 0x35 gives 3.
 */
package rtmp;

public final class HeaderBits {

    public static int getFormat(int header) {
        return (header >> 4) & 0xF;
    }
}
