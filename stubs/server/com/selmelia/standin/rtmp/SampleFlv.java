/*
 * Stand-in for the RTMP media server: the FLV file it plays for any stream name, made in code
 * (about 1 KB): onMetaData, 10 Nellymoser audio tags (16 ms apart) and 5 Sorenson H.263 video tags
 * (40 ms apart, a key frame first), with fixed filler bytes as the coded data.
 */
package com.selmelia.standin.rtmp;

import com.stream.client.amf.impl.DefaultAmfConverter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import rtmp.ValueSerializer;

public final class SampleFlv {
    public static final int AUDIO_TAGS = 10;
    public static final int VIDEO_TAGS = 5;

    private SampleFlv() {
    }

    public static byte[] bytes() {
        try {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(file);
            out.write(new byte[]{'F', 'L', 'V', 1, 5});
            out.writeInt(9);
            out.writeInt(0);

            ByteArrayOutputStream script = new ByteArrayOutputStream();
            Map<String, Object> metaData = new LinkedHashMap<>();
            metaData.put("duration", 0.2);
            metaData.put("audiocodecid", 4);
            metaData.put("videocodecid", 2);
            ValueSerializer.writeValue(new DataOutputStream(script), "onMetaData", null, new DefaultAmfConverter());
            ValueSerializer.writeValue(new DataOutputStream(script), metaData, null, new DefaultAmfConverter());
            tag(out, 18, 0, script.toByteArray());

            for (int time = 0, audio = 0, video = 0; audio < AUDIO_TAGS || video < VIDEO_TAGS; time += 8) {
                if (audio < AUDIO_TAGS && time == audio * 16) {
                    tag(out, 8, time, coded(0x42, 64, audio++));
                }
                if (video < VIDEO_TAGS && time == video * 40) {
                    tag(out, 9, time, coded(video == 0 ? 0x12 : 0x22, 32, video++));
                }
            }
            return file.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the first byte follows the FLV format (0x42 Nellymoser audio; 0x12 or 0x22 a Sorenson
     * H.263 key or inter frame). The rest is a pattern made from seed and index, not decodable
     * audio or video as in a recorded file.
     */
    private static byte[] coded(int first, int length, int seed) {
        byte[] body = new byte[1 + length];
        body[0] = (byte) first;
        for (int i = 1; i < body.length; i++) {
            body[i] = (byte) (seed * 31 + i * 7);
        }
        return body;
    }

    private static void tag(DataOutputStream out, int type, int time, byte[] body) throws IOException {
        out.write(type);
        out.write(body.length >> 16);
        out.write(body.length >> 8);
        out.write(body.length);
        out.write(time >> 16);
        out.write(time >> 8);
        out.write(time);
        out.write(time >> 24);
        out.write(new byte[3]);
        out.write(body);
        out.writeInt(11 + body.length);
    }
}
