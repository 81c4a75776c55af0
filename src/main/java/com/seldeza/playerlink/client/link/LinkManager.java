package com.seldeza.playerlink.client.link;

import com.seldeza.playerlink.client.Config;
import com.seldeza.playerlink.client.ConfigManager;
import com.seldeza.playerlink.client.PlayerLinkClient;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7924;

/** Client-side orchestration of the link handshake and position streaming.
 *
 *  Positions are end-to-end encrypted (when {@link Config#encryptPositions}
 *  is set and X25519 is available): each link generates an ephemeral X25519
 *  keypair, exchanges public keys inside the REQ/ACK whispers, and seals X/Y/Z
 *  with a shared AES-256-GCM key thereafter.
 *
 *  Runs on the client tick. Inbound whispers can arrive on other threads, so
 *  {@link #handleRaw} parses off-thread and hops to the client thread. */
@Environment(EnvType.CLIENT)
public final class LinkManager {
    private LinkManager() {}

    private static final String PREFIX = "§b[PlayerLink]§r ";
    private static final long REESTABLISH_THROTTLE_MS = 10_000L;

    /**
     * All five maps and sets are keyed by lower-cased name. outgoing and pendingKeyPairs live from
     * our REQ until the ACK or DENY. incoming and incomingPubKeys live from their REQ until we
     * accept or deny.
     */
    private static final Set<String> outgoing = ConcurrentHashMap.newKeySet();
    private static final Set<String> incoming = ConcurrentHashMap.newKeySet();
    private static final Map<String, KeyPair> pendingKeyPairs = new ConcurrentHashMap<>();
    private static final Map<String, String> incomingPubKeys = new ConcurrentHashMap<>();
    private static final Map<String, Long> lastReestablishMs = new ConcurrentHashMap<>();

    /**
     * Zero means nothing has been sent since connecting, which forces the next tick to send
     * whatever the movement.
     */
    private static long lastSentMs = 0L;
    private static double lastSentX, lastSentY, lastSentZ;

    // -- Commands --------------------------------------------------------

    public static void requestLink(String name) {
        String self = selfName();
        if (name == null || name.isBlank()) return;
        if (name.equalsIgnoreCase(self)) { info("§cYou can't link with yourself."); return; }
        if (isLinked(name)) { info("§7You are already linked with §f" + name + "§7."); return; }
        outgoing.add(lower(name));
        // freshPublicKey stores our keypair before the whisper leaves, so an ACK arriving at once
        // can still find it.
        send(name, Protocol.req(self, freshPublicKey(name)));
        info("§7Link request sent to §f" + name + "§7. Waiting for them to accept…");
    }

    public static void acceptLink(String name) {
        String self = selfName();
        if (name == null || name.isBlank()) return;
        // acceptLink is also the path for auto-accept and re-handshakes, so it clears incoming
        // even when nothing is pending.
        incoming.remove(lower(name));
        boolean wasLinked = isLinked(name);

        String myPub = null;
        if (Crypto.isAvailable()) {
            try {
                // The responder derives the key here and now, and the ACK carries only the public
                // half. Its pair is fresh, unless its own REQ to the same player still awaits an ACK
                // (the two REQs crossed): then that pending pair is used, so both sides derive one key.
                KeyPair kp = pendingKeyPairs.get(lower(name));
                if (kp == null) kp = Crypto.generateKeyPair();
                myPub = Crypto.encodePublic(kp.getPublic());
                // Removed so a stashed requester key is used for one agreement only.
                String theirPub = incomingPubKeys.remove(lower(name));
                if (theirPub != null) {
                    String key = Crypto.deriveKeyB64(kp.getPrivate(), theirPub);
                    if (key != null) storeKey(name, key);
                }
            } catch (Throwable t) {
                PlayerLinkClient.LOGGER.warn("Key agreement failed for {}: {}", name, t.toString());
            }
        }

        addLink(name);
        LinkStore.getOrCreate(name).name = name;
        send(name, Protocol.ack(self, myPub));
        // A re-handshake on an existing link replaces the key without a message or sound.
        if (!wasLinked) {
            info("§aLinked with §f" + name + "§a — you can now see each other live"
                    + (hasKey(name) ? " §2(encrypted)" : "") + "§a.");
            playSound(class_3417.field_14709, ConfigManager.get().soundOnLink);
        }
    }

    public static void denyLink(String name) {
        String self = selfName();
        if (name == null || name.isBlank()) return;
        incomingPubKeys.remove(lower(name));
        if (incoming.remove(lower(name))) {
            send(name, Protocol.deny(self));
            info("§7Declined link request from §f" + name + "§7.");
        } else {
            info("§7No pending request from §f" + name + "§7.");
        }
    }

    public static void unlink(String name) {
        String self = selfName();
        if (name == null || name.isBlank()) return;
        boolean had = isLinked(name);
        removeLink(name);
        outgoing.remove(lower(name));
        incoming.remove(lower(name));
        incomingPubKeys.remove(lower(name));
        pendingKeyPairs.remove(lower(name));
        LinkStore.remove(name);
        // END is sent even when no link exists, so the peer can drop any state it still holds.
        send(name, Protocol.end(self));
        info(had ? "§7Unlinked from §f" + name + "§7." : "§7No active link with §f" + name + "§7.");
    }

    public static void unlinkAll() {
        String self = selfName();
        // Copied before linkedPlayers is cleared below.
        List<String> snapshot = new ArrayList<>(ConfigManager.get().linkedPlayers);
        for (String name : snapshot) send(name, Protocol.end(self));
        ConfigManager.get().linkedPlayers.clear();
        // Keys go with the links, so relinking always needs a new handshake.
        ConfigManager.get().linkKeys.clear();
        ConfigManager.save();
        outgoing.clear();
        incoming.clear();
        incomingPubKeys.clear();
        pendingKeyPairs.clear();
        LinkStore.clear();
        info("§7Removed all links.");
    }

    // -- Inbound (possibly off the client thread) --------------------------

    /** @return true if the whisper was a PlayerLink message and should be suppressed. */
    public static boolean handleRaw(String flat) {
        Protocol.Msg m;
        // Text that fails to decode is treated as an ordinary whisper and left visible.
        try { m = Protocol.decode(flat); } catch (Throwable t) { return false; }
        if (m == null) return false;
        if (m.sender.equalsIgnoreCase(selfName())) return true;   // own echo
        try {
            // All state changes run on the client thread. Off-thread, only decoding and the sender
            // check run here.
            class_310.method_1551().execute(() -> dispatch(m));
        } catch (Throwable t) {
            PlayerLinkClient.LOGGER.warn("Failed to handle PlayerLink message: {}", t.toString());
        }
        return true;
    }

    private static void dispatch(Protocol.Msg m) {
        Config cfg = ConfigManager.get();
        // When disabled, PlayerLink whispers are still suppressed by handleRaw, but they are
        // ignored.
        if (!cfg.enabled) return;
        switch (m.type) {
            case Protocol.REQ  -> onRequest(m.sender, m.pubKey);
            case Protocol.ACK  -> onAck(m.sender, m.pubKey);
            case Protocol.DENY -> onDeny(m.sender);
            case Protocol.END  -> onEnd(m.sender);
            case Protocol.POS  -> onPos(m);
            default     -> { }
        }
    }

    // Incoming REQ: stash their public key, then auto-accept or prompt.
    private static void onRequest(String sender, String pubKey) {
        // A REQ without a key clears any older stashed key, so it can never be paired with a key
        // from an earlier request.
        if (pubKey != null) incomingPubKeys.put(lower(sender), pubKey);
        else incomingPubKeys.remove(lower(sender));

        // A REQ over an existing link comes from reestablish, or from a peer that lost state. It
        // is answered with a fresh ACK and no prompt.
        if (isLinked(sender)) { acceptLink(sender); return; }   // heal lost sync

        if (ConfigManager.get().autoAccept || containsIgnoreCase(ConfigManager.get().autoAcceptList, sender)) {
            acceptLink(sender);
            return;
        }

        // Recorded so denyLink only answers requests that are actually pending.
        incoming.add(lower(sender));
        class_5250 accept = class_2561.method_43470(" [Accept]").method_10862(class_2583.field_24360
                .method_10977(class_124.field_1060).method_10982(true)
                .method_10958(new class_2558.class_10609("/plink accept " + sender))
                .method_10949(new class_2568.class_10613(class_2561.method_43470("Link with " + sender))));
        class_5250 deny = class_2561.method_43470(" [Deny]").method_10862(class_2583.field_24360
                .method_10977(class_124.field_1061)
                .method_10958(new class_2558.class_10609("/plink deny " + sender))
                .method_10949(new class_2568.class_10613(class_2561.method_43470("Decline"))));
        info(class_2561.method_43470("§b[PlayerLink]§r §f" + sender + "§7 wants to link with you.")
                .method_10852(accept).method_10852(deny));
        playSound(class_3417.field_14622.comp_349(), ConfigManager.get().soundOnRequest);
    }

    // Incoming ACK: derive the symmetric key from our pending keypair + their key.
    private static void onAck(String sender, String pubKey) {
        // An ACK counts only for a request we sent, or as a re-handshake on an existing link.
        if (!outgoing.remove(lower(sender)) && !isLinked(sender)) return;
        // The pending pair is removed even if derivation fails, so a repeat ACK for the same REQ
        // derives nothing.
        KeyPair kp = pendingKeyPairs.remove(lower(sender));
        if (Crypto.isAvailable() && kp != null && pubKey != null) {
            String key = Crypto.deriveKeyB64(kp.getPrivate(), pubKey);
            if (key != null) storeKey(sender, key);
        }
        boolean wasLinked = isLinked(sender);
        // With no derived key, any earlier stored key stays.
        addLink(sender);
        LinkStore.getOrCreate(sender).name = sender;
        if (!wasLinked) {
            info("§a" + sender + " accepted your link request — you can now see each other live"
                    + (hasKey(sender) ? " §2(encrypted)" : "") + "§a.");
            playSound(class_3417.field_14709, ConfigManager.get().soundOnLink);
        }
    }

    private static void onDeny(String sender) {
        // A DENY counts only for a request we sent.
        if (outgoing.remove(lower(sender))) {
            pendingKeyPairs.remove(lower(sender));
            info("§c" + sender + " declined your link request.");
        }
    }

    private static void onEnd(String sender) {
        if (isLinked(sender)) {
            removeLink(sender);
            LinkStore.remove(sender);
            info("§7" + sender + " unlinked from you.");
        }
    }

    private static void onPos(Protocol.Msg m) {
        if (!isLinked(m.sender)) return;   // only accept positions from linked players

        int x, y, z; String dim;
        if (m.encBlob != null) {
            // Encrypted: recover the real coords from the sealed blob.
            String key = ConfigManager.get().linkKeys.get(lower(m.sender));
            // With no key or a failed decrypt, this update is dropped and a throttled re-handshake
            // is started.
            if (key == null) { reestablish(m.sender); return; }
            String plain = Crypto.decrypt(key, m.encBlob);
            if (plain == null) { reestablish(m.sender); return; }
            // Inner format is "x|y|z|dim", e.g. "12|64|-30|" followed by the dimension id. Extra
            // fields are ignored. Fewer than four drop the update without a re-handshake.
            String[] parts = plain.split("\\|");
            if (parts.length < 4) return;
            try {
                x = Integer.parseInt(parts[0].trim());
                y = Integer.parseInt(parts[1].trim());
                z = Integer.parseInt(parts[2].trim());
                dim = parts[3].trim();
            } catch (NumberFormatException e) { return; }
        } else {
            x = m.x; y = m.y; z = m.z; dim = m.dimId;
        }

        LinkedPlayer p = LinkStore.getOrCreate(m.sender);
        p.name = m.sender;
        // Coordinates arrive as floored block numbers. X and Z are centred in the block (12
        // becomes 12.5), and Y stays on the floor.
        p.x = x + 0.5; p.y = y; p.z = z + 0.5;
        p.hasPosition = true;
        p.lastUpdateMs = System.currentTimeMillis();
        try {
            // An id that can't be parsed leaves the dimension null, which keeps the player out of
            // the map snapshot.
            p.dimension = class_5321.method_29179(class_7924.field_41223,
                    class_2960.method_60654(dim));
        } catch (Throwable ignored) { p.dimension = null; }

        if (p.uuid == null) {           // resolve UUID by name when the tab entry exists
            class_634 nh = class_310.method_1551().method_1562();
            if (nh != null) {
                class_640 e = nh.method_2874(m.sender);
                if (e != null && e.method_2966() != null && e.method_2966().id() != null) {
                    p.uuid = e.method_2966().id();
                    // Also replaces the whispered name with the profile's own casing.
                    p.name = e.method_2966().name();
                }
            }
        }
    }

    // If we can't decrypt a position, our shared key is missing or mismatched.
    // Throttled re-establishment.
    private static void reestablish(String name) {
        // If a re-establish is already awaiting an ACK, the throttle below leaves its pending
        // keypair untouched so that ACK can still be derived, for one throttle window; after that
        // the REQ counts as lost and a new one is sent.
        long now = System.currentTimeMillis();
        Long last = lastReestablishMs.get(lower(name));
        // At most one REQ per name every 10 seconds. The time is recorded before the availability
        // check, so the throttle applies even when crypto is off.
        if (last != null && now - last < REESTABLISH_THROTTLE_MS) return;
        lastReestablishMs.put(lower(name), now);
        if (!Crypto.isAvailable()) return;
        // The peer is still linked, so its onRequest answers this REQ straight away with a fresh
        // ACK and key.
        send(name, Protocol.req(selfName(), freshPublicKey(name)));
        if (ConfigManager.get().debugLogging) {
            PlayerLinkClient.LOGGER.info("[PlayerLink] re-establishing key with {}", name);
        }
    }

    // -- Outbound position updates, driven from the client tick -----------

    public static void onClientTick() {
        Config cfg = ConfigManager.get();
        if (!cfg.enabled || cfg.linkedPlayers.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        class_634 nh = mc.method_1562();
        if (nh == null) return;

        long now = System.currentTimeMillis();
        if (now - lastSentMs < cfg.posIntervalMs) return;

        double px = mc.field_1724.method_23317(), py = mc.field_1724.method_23318(), pz = mc.field_1724.method_23321();
        // Movement is summed per axis, so moving 0.3 in X and 0.4 in Z counts as 0.7 blocks.
        double moved = Math.abs(px - lastSentX) + Math.abs(py - lastSentY) + Math.abs(pz - lastSentZ);
        boolean heartbeat = now - lastSentMs >= cfg.heartbeatMs;
        if (!heartbeat && moved < cfg.posMinMoveBlocks && lastSentMs != 0L) return;

        String self = selfName();
        // Math.floor rounds negatives down, so -0.3 becomes block -1 and not 0.
        int x = floor(px), y = floor(py), z = floor(pz);
        String dimId = mc.field_1687.method_27983().method_29177().toString();

        String plainPayload = Protocol.pos(self, x, y, z, dimId);
        // Inner plaintext sealed inside the ciphertext when encryption is on.
        String inner = x + "|" + y + "|" + z + "|" + dimId;
        boolean encrypt = cfg.encryptPositions && Crypto.isAvailable();

        for (String name : cfg.linkedPlayers) {
            if (name.equalsIgnoreCase(self)) continue;

            // Skip linked players that are not in the tab list (offline).
            if (nh.method_2874(name) == null) continue;

            String payload = plainPayload;
            if (encrypt) {
                String key = cfg.linkKeys.get(lower(name));
                if (key != null) {
                    // Each recipient gets its own key and a fresh IV, so blobs differ even for the
                    // same position.
                    String blob = Crypto.encrypt(key, inner);
                    if (blob != null) payload = Protocol.posEncrypted(self, blob);
                }
                // No key yet (e.g. mid re-establishment) -> fall back to plaintext this tick.
            }
            send(name, payload);
        }
        // Set even when every recipient was skipped, so offline players still consume the
        // interval.
        lastSentMs = now;
        lastSentX = px; lastSentY = py; lastSentZ = pz;
    }

    // -- Whisper transport -----------------------------------------------

    private static void send(String target, String payload) {
        class_310 mc = class_310.method_1551();
        class_634 nh = mc.method_1562();
        if (nh == null) return;
        // The configured command, the target and the payload are joined by single spaces.
        String cmd = ConfigManager.get().whisperCommand.trim() + " " + target + " " + payload;
        try { nh.method_45730(cmd); } catch (Throwable t) {
            PlayerLinkClient.LOGGER.warn("Failed to send PlayerLink whisper: {}", t.toString());
        }
        if (ConfigManager.get().debugLogging) PlayerLinkClient.LOGGER.info("[PlayerLink] -> /{}", cmd);
    }

    /** Fresh ephemeral keypair for a handshake with {@code name}; the pending
     *  pair is held so we can derive the key when they ACK. Null if crypto is off. */
    private static String freshPublicKey(String name) {
        if (!Crypto.isAvailable()) return null;
        try {
            KeyPair kp = Crypto.generateKeyPair();
            // This replaces any earlier pending pair for the name. Only an ACK built from this
            // latest public key derives the matching key.
            pendingKeyPairs.put(lower(name), kp);
            return Crypto.encodePublic(kp.getPublic());
        } catch (Throwable t) {
            return null;
        }
    }

    // -- State queries & connection lifecycle ----------------------------

    public static void onDisconnect() {
        LinkStore.clear();
        outgoing.clear();
        incoming.clear();
        incomingPubKeys.clear();
        pendingKeyPairs.clear();
        lastReestablishMs.clear();
        // Reset so the first tick after reconnecting sends a position at once.
        lastSentMs = 0L;
        // Persisted linkedPlayers + linkKeys are kept so links survive reconnects.
    }

    public static List<String> links() { return ConfigManager.get().linkedPlayers; }
    public static boolean isLinked(String name) { return containsIgnoreCase(ConfigManager.get().linkedPlayers, name); }
    public static boolean hasKey(String name) { return name != null && ConfigManager.get().linkKeys.containsKey(lower(name)); }

    private static void storeKey(String name, String keyB64) {
        ConfigManager.get().linkKeys.put(lower(name), keyB64);
        ConfigManager.save();
    }

    private static void addLink(String name) {
        // Stores the name in the casing given, once. isLinked compares ignoring case.
        if (!isLinked(name)) { ConfigManager.get().linkedPlayers.add(name); ConfigManager.save(); }
    }

    private static void removeLink(String name) {
        ConfigManager.get().linkedPlayers.removeIf(s -> s.equalsIgnoreCase(name));
        ConfigManager.get().linkKeys.remove(lower(name));
        ConfigManager.save();
    }

    private static boolean containsIgnoreCase(List<String> list, String name) {
        if (list == null || name == null) return false;
        for (String s : list) if (s != null && s.equalsIgnoreCase(name)) return true;
        return false;
    }

    /**
     * Default-locale lower-casing, the same as LinkStore uses, so all maps agree on keys.
     */
    private static String lower(String s) { return s == null ? null : s.toLowerCase(); }

    private static String selfName() { return class_310.method_1551().method_1548().method_1676(); }
    private static int floor(double d) { return (int) Math.floor(d); }

    private static void info(String s) { info(class_2561.method_43470(PREFIX + s)); }

    private static void info(class_2561 c) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_7353(c, false);
        else if (mc.field_1705 != null) mc.field_1705.method_1743().method_1812(c);
    }

    private static void playSound(class_3414 sound, boolean enabled) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.method_5783(sound, 1.0F, 1.0F);
    }
}
