/*
 * Supplies the pieces of the signed handshake. It computes HMAC-SHA256 digests over 1536-byte
 * blocks and places them there, and it writes and reads Diffie-Hellman public keys at positions
 * chosen by bytes of the block itself. The version chosen by getVersion picks the scheme, and the
 * scheme fixes both offsets. A key from deriveKey signs the block through writeDigest. The key
 * pair from generateKeyPair feeds writePublicKey and computeSharedSecret, and the secret then keys
 * the two RC4 states in initCiphers.
 */
package rtmp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Digest, key and cipher helpers of the signed (and encrypted) handshake. Handshake blocks are
 * 1536 bytes; index is where a block starts in the array and offsets are relative to it.
 */
final class CryptoUtil {
    /** Keys the client digest in C1. */
    static final byte[] CLIENT_KEY = "Genuine Adobe Flash Player 001".getBytes(StandardCharsets.US_ASCII);
    /** Keys the server digest in S1. */
    static final byte[] SERVER_KEY = "Genuine Adobe Flash Media Server 001".getBytes(StandardCharsets.US_ASCII);

    /**
     * A 32-byte suffix that deriveKey appends to either short key.
     */
    private static final byte[] KEY_TAIL = {
        (byte) 0xD4, (byte) 0xB9, (byte) 0xAF, (byte) 0x30, (byte) 0xFA, (byte) 0x18, (byte) 0xB2, (byte) 0xD4,
        (byte) 0x7D, (byte) 0x57, (byte) 0xFB, (byte) 0xAB, (byte) 0x02, (byte) 0xD6, (byte) 0x37, (byte) 0x79,
        (byte) 0x0E, (byte) 0xB3, (byte) 0x53, (byte) 0x2F, (byte) 0x43, (byte) 0xE7, (byte) 0x25, (byte) 0xA3,
        (byte) 0x9A, (byte) 0xCA, (byte) 0x97, (byte) 0x20, (byte) 0xD6, (byte) 0x9B, (byte) 0x7F, (byte) 0x9D };

    /** The 1024-bit MODP group of RFC 2409 (generator 2) used for the encrypted handshake. */
    private static final DHParameterSpec DH_GROUP = new DHParameterSpec(new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A0879"
        + "8E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B"
        + "0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16),
        BigInteger.valueOf(2));

    /**
     * 128 bytes is the size of a value modulo the 1024-bit prime, and 32 is the size of a SHA-256
     * output.
     */
    private static final int KEY_LENGTH = 128;
    private static final int DIGEST_LENGTH = 32;

    /** The full key: the short key followed by the common 32-byte tail. */
    static byte[] deriveKey(byte[] key) {
        // A 30-byte key gives a 62-byte result, with the short key first.
        byte[] out = new byte[key.length + KEY_TAIL.length];
        System.arraycopy(key, 0, out, 0, key.length);
        System.arraycopy(KEY_TAIL, 0, out, key.length, KEY_TAIL.length);
        return out;
    }

    /**
     * The four version numbers of the "flashVer" parameter, e.g. "WIN 10,1,53,64" gives
     * {10, 1, 53, 64}; the default when it is missing or not in that form.
     */
    static int[] getVersion(Map<String, Object> params, int[] defaultVersion) {
        Object flashVer = params == null ? null : params.get("flashVer");
        if (flashVer instanceof String) {
            // Everything after the first space is split on commas; with no space, indexOf returns
            // -1 and the whole string is used, so "9,0,124,2" gives {9, 0, 124, 2}.
            String[] parts = ((String) flashVer).substring(((String) flashVer).indexOf(' ') + 1).split(",");
            // Any other count, such as "10,1", keeps the default, and a non-numeric part falls to
            // the catch below.
            if (parts.length == 4) {
                try {
                    int[] version = new int[4];
                    for (int i = 0; i < 4; i++) {
                        version[i] = Integer.parseInt(parts[i].trim());
                    }
                    return version;
                } catch (NumberFormatException e) {
                    // falls back to the default
                }
            }
        }
        return defaultVersion;
    }

    /** Digest scheme for a client version: 2 from version 10 on, 1 before. */
    static int digestScheme(int[] version) {
        // {10, 1, 53, 64} gives 2 and {9, 0, 124, 2} gives 1.
        return version[0] >= 10 ? 2 : 1;
    }

    /**
     * Reads the four bytes as unsigned, so the sum lies between 0 and 1020.
     */
    private static int sum4(byte[] block, int at) {
        return (block[at] & 0xff) + (block[at + 1] & 0xff) + (block[at + 2] & 0xff) + (block[at + 3] & 0xff);
    }

    /** Where the 32-byte digest sits in the block, by scheme. */
    static int digestOffset(byte[] block, int index, int scheme) {
        // Scheme 2 reads bytes 772 to 775 and yields 776 to 1503, so the digest ends by byte 1535;
        // scheme 1 reads bytes 8 to 11 and yields 12 to 739. For example, bytes 1, 2, 3, 4 at 772
        // sum to 10, which gives 786.
        return scheme == 2
            ? sum4(block, index + 772) % 728 + 776
            : sum4(block, index + 8) % 728 + 12;
    }

    /** Where the 128-byte public key sits in the block, by scheme. */
    static int keyOffset(byte[] block, int index, int scheme) {
        // Scheme 2 reads bytes 768 to 771 and yields 8 to 639, so the key stays below byte 767.
        // Scheme 1 reads the last four bytes and yields 772 to 1403. In both schemes the key, the
        // digest and the bytes that choose them never overlap.
        return scheme == 2
            ? sum4(block, index + 768) % 632 + 8
            : sum4(block, index + 1532) % 632 + 772;
    }

    /** HMAC-SHA256 of the block without the 32 digest bytes at digestOffset. */
    static byte[] calculateDigest(byte[] key, byte[] block, int index, int digestOffset) {
        // A new HMAC is built on every call, so calls share no state.
        HmacDigest mac = new HmacDigest(new Sha256Digest());
        mac.init(key, 0, key.length);
        mac.update(block, index, digestOffset);
        // Hashes the 1504 bytes around the digest slot; with offset 786 these are bytes 0 to 785
        // and then 818 to 1535. The digest can therefore be written into the slot without changing
        // its own input.
        int after = digestOffset + DIGEST_LENGTH;
        mac.update(block, index + after, 1536 - after);
        return mac.doFinal();
    }

    /** Writes the version after the 4-byte time field of the block. */
    static void writeVersion(byte[] block, int index, int[] version) {
        for (int i = 0; i < 4; i++) {
            // Only the low 8 bits of each number are kept, so 300 would be stored as 44.
            block[index + 4 + i] = (byte) version[i];
        }
    }

    /**
     * Computes the digest over the block as it stands and copies it into the 32-byte slot; the
     * slot's old contents never enter the hash.
     */
    static void writeDigest(byte[] key, byte[] block, int index, int digestOffset) {
        System.arraycopy(calculateDigest(key, block, index, digestOffset), 0, block, index + digestOffset, DIGEST_LENGTH);
    }

    /** Writes the public key into the block and returns its 128 bytes. */
    static byte[] writePublicKey(KeyPair keys, byte[] block, int index, int keyOffset) {
        // toByteArray is big-endian two's complement. It may carry a leading zero sign byte,
        // giving 129 bytes, or be shorter than 128 bytes when the top bytes are zero.
        byte[] y = ((DHPublicKey) keys.getPublic()).getY().toByteArray();
        byte[] key = new byte[KEY_LENGTH];
        int length = Math.min(y.length, KEY_LENGTH);
        // Right-aligns the value: a 129-byte array loses its leading byte, and a 127-byte one gets
        // one zero byte in front.
        System.arraycopy(y, y.length - length, key, KEY_LENGTH - length, length);
        System.arraycopy(key, 0, block, index + keyOffset, KEY_LENGTH);
        return key;
    }

    /**
     * The offset must come from keyOffset for the same scheme, or some other 128 bytes are
     * returned.
     */
    static byte[] readPublicKey(byte[] block, int index, int keyOffset) {
        byte[] key = new byte[KEY_LENGTH];
        System.arraycopy(block, index + keyOffset, key, 0, KEY_LENGTH);
        return key;
    }

    /**
     * Uses the fixed group rather than generated parameters, so both sides share the prime and the
     * generator; each call makes a new private key.
     */
    static KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(DH_GROUP);
        return generator.generateKeyPair();
    }

    /**
     * Combines the own private key with the peer's 128-byte value and returns the agreed secret.
     */
    static byte[] computeSharedSecret(KeyPair keys, byte[] peerKey) throws GeneralSecurityException {
        // Signum 1 reads the bytes as an unsigned big-endian number, so a first byte of 0x80 or
        // more does not make the key negative.
        DHPublicKeySpec spec = new DHPublicKeySpec(new BigInteger(1, peerKey), DH_GROUP.getP(), DH_GROUP.getG());
        KeyAgreement agreement = KeyAgreement.getInstance("DH");
        agreement.init(keys.getPrivate());
        // The single doPhase with true ends the two-party agreement, which generateSecret
        // requires.
        agreement.doPhase(KeyFactory.getInstance("DH").generatePublic(spec), true);
        return agreement.generateSecret();
    }

    /**
     * RC4 ciphers keyed with the shared secret's HMAC of each side's public key: what the client
     * sends with the server's key, what it reads with its own. Both skip the first 1536 bytes of
     * key stream, which cover the handshake.
     */
    static void initCiphers(DataBlock session, byte[] secret, byte[] serverKey, byte[] clientKey) {
        // Both states are stored on the session and replace any earlier pair.
        session.writeState = Rc4Cipher.create(hmac(secret, serverKey, 0, serverKey.length));
        session.readState = Rc4Cipher.create(hmac(secret, clientKey, 0, clientKey.length));
        byte[] skip = new byte[1536];
        // The zero buffer serves as both input and output and its contents are thrown away; only
        // the advance of each key stream matters, and each state advances independently.
        session.writeState.crypt(skip, 0, skip, 0, skip.length);
        session.readState.crypt(skip, 0, skip, 0, skip.length);
    }

    /** HMAC-SHA256 of data[offset, offset + length) with the key. */
    static byte[] hmac(byte[] key, byte[] data, int offset, int length) {
        HmacDigest mac = new HmacDigest(new Sha256Digest());
        mac.init(key, 0, key.length);
        mac.update(data, offset, length);
        return mac.doFinal();
    }

    /** The server's S1 block out of the S0 + S1 + S2 response. */
    static byte[] parseResponse(Map<String, Object> params, byte[] response) {
        byte[] block = new byte[1536];
        // Byte 0 is skipped and bytes 1 to 1536 are copied; a response shorter than 1537 bytes
        // makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(response, 1, block, 0, block.length);
        return block;
    }
}
