/*
 * Builds and parses '|'-separated chat strings through which clients request, accept, deny and end
 * a link and send positions. Each builder joins MARKER, a type constant, the sender and that
 * type's fields with SEP. decode reverses this and returns a Msg, or null for any text that is not
 * a well-formed message. The class keeps no state.
 */
package com.seldeza.playerlink.client.link;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Hidden in-game chat protocol.
 *
 * Every message starts with the marker "PLNK1" followed by '|' and a type,
 * then the sender, then type-specific fields, all '|'-separated.
 *
 *   REQ|<sender>[|<publicKey>]            link request (optionally carrying a key)
 *   ACK|<sender>[|<publicKey>]            accept a link request (optionally carrying a key)
 *   DENY|<sender>                         reject a link request
 *   END|<sender>                          end a link
 *   POS|<sender>|<x>|<y>|<z>|<dim>        plaintext position
 *   POS|<sender>|<blob>                   encrypted position blob (base64)
 */
@Environment(EnvType.CLIENT)
public final class Protocol {
    /**
     * decode needs this exact text as the first field after it strips formatting codes, not just
     * somewhere in the string.
     */
    public static final String MARKER = "PLNK1";
    public static final char SEP = '|';
    public static final String REQ = "REQ";
    public static final String ACK = "ACK";
    public static final String DENY = "DENY";
    public static final String END = "END";
    public static final String POS = "POS";

    private Protocol() {
    }

    /**
     * A null key leaves out the last field, so decode reports pubKey as null; req("bob", null)
     * gives "PLNK1|REQ|bob".
     */
    public static String req(String self, String pubKeyB64) {
        return pubKeyB64 == null
                ? MARKER + SEP + REQ + SEP + self
                : MARKER + SEP + REQ + SEP + self + SEP + pubKeyB64;
    }

    public static String ack(String self, String pubKeyB64) {
        return pubKeyB64 == null
                ? MARKER + SEP + ACK + SEP + self
                : MARKER + SEP + ACK + SEP + self + SEP + pubKeyB64;
    }

    public static String deny(String self) {
        return MARKER + SEP + DENY + SEP + self;
    }

    public static String end(String self) {
        return MARKER + SEP + END + SEP + self;
    }

    /**
     * For example, pos("bob", 10, -5, 3, "d") gives "PLNK1|POS|bob|10|-5|3|d", which has seven
     * fields, so decode reads it as a plaintext position.
     */
    public static String pos(String self, int x, int y, int z, String dimId) {
        return MARKER + SEP + POS + SEP + self + SEP + x + SEP + y + SEP + z + SEP + dimId;
    }

    /**
     * The blob goes in field 3, and decode takes a POS with four to six fields as encrypted, so
     * the blob must not contain '|'.
     */
    public static String posEncrypted(String self, String blobB64) {
        return MARKER + SEP + POS + SEP + self + SEP + blobB64;
    }

    /** A parsed protocol message. */
    @Environment(EnvType.CLIENT)
    public static final class Msg {
        /**
         * Only the fields carried by the type are filled and the rest stay 0 or null: pubKey for
         * REQ/ACK, x/y/z/dimId for plaintext POS, encBlob for encrypted POS.
         */
        public final String type;
        public final String sender;
        public final String pubKey;
        public final int x;
        public final int y;
        public final int z;
        public final String dimId;
        public final String encBlob;

        Msg(String type, String sender, String pubKey, int x, int y, int z, String dimId, String encBlob) {
            this.type = type;
            this.sender = sender;
            this.pubKey = pubKey;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimId = dimId;
            this.encBlob = encBlob;
        }
    }

    public static Msg decode(String flat) {
        if (flat == null) {
            return null;
        }
        // Find the marker anywhere so a prefix is tolerated, then start the payload
        // there with any section-sign formatting codes removed.
        int idx = flat.indexOf(MARKER);
        if (idx < 0) {
            return null;
        }
        // Stripping is applied only from the marker onward, so text before it is ignored, and trim
        // removes surrounding whitespace.
        String payload = stripSectionCodes(flat.substring(idx)).trim();

        // String.split drops trailing empty strings, so "PLNK1|REQ|bob|" yields three fields and a
        // null pubKey.
        String[] f = payload.split("\\|");
        // Need at least marker | type | sender.
        if (f.length < 3 || !MARKER.equals(f[0])) {
            return null;
        }
        String type = f[1];
        String sender = f[2];
        // "PLNK1|END||x" has an empty third field and is rejected here.
        if (sender.isEmpty()) {
            return null;
        }
        switch (type) {
            case REQ:
            case ACK: {
                String pub = f.length >= 4 && !f[3].isEmpty() ? f[3] : null;
                return new Msg(type, sender, pub, 0, 0, 0, null, null);
            }
            case DENY:
            case END:
                return new Msg(type, sender, null, 0, 0, 0, null, null);
            case POS:
                // Seven or more fields are read as plaintext, and any field after the dimension is
                // ignored.
                if (f.length >= 7) {
                    try {
                        return new Msg(POS, sender, null,
                                Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()),
                                Integer.parseInt(f[5].trim()), f[6].trim(), null);
                    } catch (NumberFormatException ignored) {
                        return null;
                    }
                } else if (f.length >= 4 && !f[3].isEmpty()) {
                    return new Msg(POS, sender, null, 0, 0, 0, null, f[3]);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Each '§' is removed together with the character after it, so "§aPLNK1" becomes "PLNK1". A
     * lone '§' at the very end is kept.
     */
    private static String stripSectionCodes(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) {
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
