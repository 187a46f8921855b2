/*
 * Empty package-private class with no members.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

class FLV1DecoderHelper {
}
