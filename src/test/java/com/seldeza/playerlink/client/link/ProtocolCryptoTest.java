/*
 * Unit-tests the message codec and the key agreement directly, with no players. Protocol builds
 * and parses the PLNK1 whisper texts. Crypto derives a shared key from one side's private key and
 * the other's encoded public key, then seals and opens text with it.
 */
package com.seldeza.playerlink.client.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.security.KeyPair;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ProtocolCryptoTest {

    @Test
    void decodesEveryMessageTypeBehindAPrefixAndFormattingCodes() {
        // decode finds the message after a chat prefix such as a whisper heading.
        Protocol.Msg req = Protocol.decode("Alice whispers to you: " + Protocol.req("Alice", "KEY"));
        assertEquals("REQ", req.type);
        assertEquals("Alice", req.sender);
        assertEquals("KEY", req.pubKey);
        assertNull(Protocol.decode(Protocol.ack("Bob", null)).pubKey);
        assertEquals("DENY", Protocol.decode(Protocol.deny("Bob")).type);
        // Formatting codes are ignored even inside the prefix.
        assertEquals("Bob", Protocol.decode("§7PLNK1|§rEND|Bob").sender);

        Protocol.Msg pos = Protocol.decode(Protocol.pos("Bob", 12, -64, -3, "minecraft:the_nether"));
        assertEquals(12, pos.x);
        assertEquals(-64, pos.y);
        assertEquals(-3, pos.z);
        assertEquals("minecraft:the_nether", pos.dimId);
        assertEquals("blob==", Protocol.decode(Protocol.posEncrypted("Bob", "blob==")).encBlob);
    }

    @Test
    void rejectsMalformedMessages() {
        // Each of these gives null: no prefix, an empty sender, an unknown type, a non-numeric
        // coordinate, and a POS without fields.
        assertNull(Protocol.decode("hello"));
        assertNull(Protocol.decode("PLNK1|REQ|"));
        assertNull(Protocol.decode("PLNK1|PING|Bob"));
        assertNull(Protocol.decode("PLNK1|POS|Bob|x|2|3|minecraft:overworld"));
        assertNull(Protocol.decode("PLNK1|POS|Bob"));
    }

    @Test
    void agreedKeysSealAndOpenAndRejectTamperingOrAnotherKey() throws Exception {
        KeyPair a = Crypto.generateKeyPair();
        KeyPair b = Crypto.generateKeyPair();
        String key = Crypto.deriveKeyB64(a.getPrivate(), Crypto.encodePublic(b.getPublic()));
        assertEquals(key, Crypto.deriveKeyB64(b.getPrivate(), Crypto.encodePublic(a.getPublic())));

        String blob = Crypto.encrypt(key, "1|2|3|minecraft:overworld");
        assertEquals("1|2|3|minecraft:overworld", Crypto.decrypt(key, blob));

        byte[] raw = Base64.getDecoder().decode(blob);
        // Flipping one bit of the last byte makes decrypt return null rather than altered text.
        raw[raw.length - 1] ^= 1;
        assertNull(Crypto.decrypt(key, Base64.getEncoder().encodeToString(raw)));
        // A key derived from a's own public key cannot open a blob sealed with the shared key.
        String other = Crypto.deriveKeyB64(a.getPrivate(), Crypto.encodePublic(a.getPublic()));
        assertNotNull(other);
        assertNull(Crypto.decrypt(other, blob));
        // A public key that cannot be read gives null rather than an exception.
        assertNull(Crypto.deriveKeyB64(a.getPrivate(), "not a key"));
    }
}
