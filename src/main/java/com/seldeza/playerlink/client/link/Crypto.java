package com.seldeza.playerlink.client.link;

import com.seldeza.playerlink.client.PlayerLinkClient;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.NamedParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Position encryption.
 *
 * Per link: an X25519 keypair is generated for the handshake and the two
 * public keys are exchanged inside the REQ/ACK whispers. Both sides derive
 * the same shared secret -> SHA-256 -> a 32-byte AES key. Positions are sealed
 * with AES-256-GCM using a fresh random 12-byte IV per message.
 *
 * Failures return null so callers can fall back to plaintext.
 */
@Environment(EnvType.CLIENT)
public final class Crypto {
    private Crypto() {}

    private static final SecureRandom RNG = new SecureRandom();
    /**
     * Decrypt takes the first 12 bytes of every blob as the IV, so both ends must use the same
     * length or every message fails.
     */
    private static final int GCM_IV_LEN = 12;
    /**
     * The 128-bit tag adds 16 bytes to each ciphertext: a 5-byte plaintext seals to 12 + 5 + 16 =
     * 33 bytes before base64.
     */
    private static final int GCM_TAG_BITS = 128;

    /** True only if X25519 key agreement actually works. Probed once. */
    private static final boolean AVAILABLE;
    static {
        boolean ok;
        try {
            // Agreeing a keypair with itself runs generation, agreement and hashing end to end, so
            // a missing XDH provider is found here once and not mid-handshake.
            KeyPair kp = generateKeyPair();
            byte[] key = deriveKey(kp.getPrivate(), kp.getPublic());
            // A SHA-256 digest is always 32 bytes, so this check only rejects the null that
            // deriveKey returns on failure.
            ok = key != null && key.length == 32;
        } catch (Throwable t) {
            ok = false;
            PlayerLinkClient.LOGGER.warn("Position encryption unavailable, falling back to plaintext: {}", t.toString());
        }
        AVAILABLE = ok;
    }

    public static boolean isAvailable() { return AVAILABLE; }

    public static KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("XDH");
        kpg.initialize(NamedParameterSpec.X25519);
        return kpg.generateKeyPair();
    }

    public static String encodePublic(PublicKey pub) {
        return Base64.getEncoder().encodeToString(pub.getEncoded());
    }

    public static PublicKey decodePublic(String b64) throws Exception {
        byte[] der = Base64.getDecoder().decode(b64);
        // Expects the X.509 DER that getEncoded produces in encodePublic. Bad base64 or a bad key
        // throws.
        return KeyFactory.getInstance("XDH").generatePublic(new X509EncodedKeySpec(der));
    }

    /** Shared secret -> 32-byte AES key (base64), or null on failure. */
    public static String deriveKeyB64(PrivateKey priv, String peerPubB64) {
        try {
            byte[] k = deriveKey(priv, decodePublic(peerPubB64));
            return k == null ? null : Base64.getEncoder().encodeToString(k);
        } catch (Throwable t) {
            return null;
        }
    }

    public static byte[] deriveKey(PrivateKey priv, PublicKey peerPub) {
        try {
            KeyAgreement ka = KeyAgreement.getInstance("XDH");
            ka.init(priv);
            ka.doPhase(peerPub, true);
            byte[] shared = ka.generateSecret();
            // The raw secret is hashed to give exactly 32 bytes, the AES-256 key size.
            return MessageDigest.getInstance("SHA-256").digest(shared);
        } catch (Throwable t) {
            return null;
        }
    }

    /** AES-256-GCM encrypt -> base64( iv || ciphertext+tag ), or null on failure. */
    public static String encrypt(String keyB64, String plaintext) {
        try {
            byte[] key = Base64.getDecoder().decode(keyB64);
            byte[] iv = new byte[GCM_IV_LEN];
            // Every message needs a fresh IV. Reusing an IV under the same GCM key breaks both
            // secrecy and authentication.
            RNG.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] ct = c.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Inverse of {@link #encrypt}; null on auth/format failure. */
    public static String decrypt(String keyB64, String blobB64) {
        try {
            byte[] key = Base64.getDecoder().decode(keyB64);
            byte[] in = Base64.getDecoder().decode(blobB64);
            // A blob holding only an IV, or less, has no ciphertext to check.
            if (in.length <= GCM_IV_LEN) return null;
            byte[] iv = new byte[GCM_IV_LEN];
            System.arraycopy(in, 0, iv, 0, GCM_IV_LEN);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
            // doFinal checks the tag first. A wrong key or altered bytes throw, and the caller
            // gets null.
            byte[] pt = c.doFinal(in, GCM_IV_LEN, in.length - GCM_IV_LEN);
            return new String(pt, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            return null;
        }
    }
}
