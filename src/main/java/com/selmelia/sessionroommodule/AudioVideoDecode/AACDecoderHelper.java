/*
 * Empty package-private class with no members.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

class AACDecoderHelper {
}
