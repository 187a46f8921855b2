/*
 * Runs the client side of the RTMP handshake against a canned server reply and checks what it
 * sends. The test builds S1 from seeded random bytes, signs it with the server key at the position
 * that digestAt gives, and feeds the version byte, S1 and a zeroed S2 to HandshakeCodec.handshake.
 * It then checks that the output is the version byte, C1 and C2; that C1 carries the version
 * numbers and a valid digest under the client key; and that C2 ends with an HMAC keyed from the
 * server's digest.
 */
package rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HandshakeCodecTest {

    /**
     * The parts are fed to one MAC in order, so the result equals the HMAC of their concatenation.
     */
    private static byte[] hmac(byte[] key, byte[]... parts) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        for (byte[] part : parts) {
            mac.update(part);
        }
        return mac.doFinal();
    }

    /** Digest scheme 1: the digest sits at (sum of bytes 8..11) % 728 + 12. */
    private static int digestAt(byte[] block) {
        return ((block[8] & 0xff) + (block[9] & 0xff) + (block[10] & 0xff) + (block[11] & 0xff)) % 728 + 12;
    }

    /**
     * The result is the 1504 bytes left after removing the 32-byte digest; for at = 100 it joins
     * bytes 0 to 99 with bytes 132 to 1535.
     */
    private static byte[] withoutDigest(byte[] block, int at) {
        byte[] rest = new byte[1536 - 32];
        System.arraycopy(block, 0, rest, 0, at);
        System.arraycopy(block, at + 32, rest, at, 1536 - 32 - at);
        return rest;
    }

    @Test
    public void signsC1AndAnswersADigestS1WithASignedC2() throws Exception {
        byte[] s1 = new byte[1536];
        // A seeded Random makes S1, and therefore the digest position, the same on every run.
        new Random(1).nextBytes(s1);
        s1[4] = 3;
        int serverDigest = digestAt(s1);
        byte[] serverKey = "Genuine Adobe Flash Media Server 001".getBytes(StandardCharsets.US_ASCII);
        // The digest covers S1 without its own slot and is then written into that slot, the same
        // rule the client-side check uses below.
        System.arraycopy(hmac(serverKey, withoutDigest(s1, serverDigest)), 0, s1, serverDigest, 32);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        response.write(3);
        response.write(s1);
        response.write(new byte[1536]);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Map<String, Object> params = new HashMap<>();
        // The numbers in flashVer must appear in C1 bytes 4 to 7 as 9, 0, 124 and 2.
        params.put("flashVer", "WIN 9,0,124,2");

        HandshakeCodec.handshake(false, new ByteArrayInputStream(response.toByteArray()), sent, 1000, params);

        byte[] out = sent.toByteArray();
        // The output is one version byte followed by C1 and C2, 1536 bytes each, 3073 bytes in
        // all.
        assertEquals(1 + 1536 + 1536, out.length);
        assertEquals(3, out[0]);
        byte[] c1 = Arrays.copyOfRange(out, 1, 1537);
        assertArrayEquals(new byte[]{9, 0, 124, 2}, Arrays.copyOfRange(c1, 4, 8));
        int clientDigest = digestAt(c1);
        byte[] clientKey = "Genuine Adobe Flash Player 001".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(hmac(clientKey, withoutDigest(c1, clientDigest)), Arrays.copyOfRange(c1, clientDigest, clientDigest + 32));
        byte[] c2 = Arrays.copyOfRange(out, 1537, out.length);
        // The C2 key is an HMAC of the server's 32-byte digest keyed with PROTOCOL_ID, and the
        // last 32 bytes of C2 must be the HMAC of its first 1504 bytes under that key.
        byte[] c2Key = hmac(HandshakeCodec.PROTOCOL_ID, Arrays.copyOfRange(s1, serverDigest, serverDigest + 32));
        assertArrayEquals(hmac(c2Key, Arrays.copyOfRange(c2, 0, 1504)), Arrays.copyOfRange(c2, 1504, 1536));
    }
}
