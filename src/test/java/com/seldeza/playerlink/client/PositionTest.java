/*
 * Checks how a linked player's position reaches the other side. Bob moves with tp, and Alice's
 * /plink list is polled until it shows his coordinates. Meanwhile Players.log captures Bob's debug
 * log from standard error to show the exact whispers he sent. Timing settings are shrunk or
 * stretched so a send can be seen to happen, or not, within a few hundred milliseconds.
 */
package com.seldeza.playerlink.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** Position streaming and the list of links. */
class PositionTest {

    @Test
    void positionsStreamEncryptedOrPlainAndABlobThatCannotBeOpenedStartsANewHandshake() throws Exception {
        try (Players p = new Players("Alice", "Bob")) {
            p.link("Alice", "Bob");
            // A short interval and heartbeat make Bob send quickly; debugLogging makes him log
            // each outgoing whisper after "-> ".
            p.run("Bob /plink set posIntervalMs 100", "Bob /plink set heartbeatMs 500", "Bob /plink set debugLogging true");
            String log = Players.log(() -> {
                p.run("Bob tp 100 64 -20");
                return p.poll("Alice /plink list", "Bob — 100, 64, -20 🔒");
            });
            // Encrypted, the part after the sender is a single base64 blob in place of
            // coordinates.
            assertTrue(log.matches("(?s).*-> /msg Alice PLNK1\\|POS\\|Bob\\|[A-Za-z0-9+/]+=*\\R.*"), log);
            log = Players.log(() -> {
                p.run("Bob /plink set encryptPositions false", "Bob tp 50 64 50");
                return p.poll("Alice /plink list", "Bob — 50, 64, 50");
            });
            // With encryption off, the coordinates and dimension travel as plain fields.
            assertTrue(log.contains("-> /msg Alice PLNK1|POS|Bob|50|64|50|minecraft:overworld"), log);

            String wrong = Base64.getEncoder().encodeToString(new byte[32]);
            // Alice's stored key for Bob is replaced with one Bob does not hold, so she cannot
            // open his next encrypted position.
            JsonObject alice = p.json("Alice");
            alice.getAsJsonObject("linkKeys").addProperty("bob", wrong);
            Files.writeString(p.config("Alice"), alice.toString());
            p.run("Alice /plink reload", "Bob /plink set encryptPositions true", "Bob tp 60 64 60");
            // The position still arrives with the lock, and the checks below show both sides now
            // share a new key, not the planted one.
            p.poll("Alice /plink list", "Bob — 60, 64, 60 🔒");
            String key = p.json("Alice").getAsJsonObject("linkKeys").get("bob").getAsString();
            assertNotEquals(wrong, key);
            assertEquals(key, p.json("Bob").getAsJsonObject("linkKeys").get("alice").getAsString());
        }
    }

    @Test
    void theIntervalAndTheMinimumMoveHoldPositionsBackUntilTheHeartbeat() throws Exception {
        try (Players p = new Players("Alice", "Bob")) {
            p.link("Alice", "Bob");
            p.run("Bob /plink set debugLogging true", "Bob /plink set posIntervalMs 600000", "Bob /plink set heartbeatMs 100");
            // The 600000 ms interval holds the move back, although a 100 ms heartbeat would fall
            // inside the 500 ms wait.
            assertFalse(Players.log(() -> p.run("Bob tp 50 64 50", "wait 500")).contains("PLNK1|POS"));
            p.run("Bob /plink set heartbeatMs 600000", "Bob /plink set posMinMoveBlocks 1000", "Bob /plink set posIntervalMs 100");
            // A 1000-block minimum move holds back the earlier move to 50, 64, 50, even at a 100
            // ms interval.
            assertFalse(Players.log(() -> p.run("wait 500")).contains("PLNK1|POS"));
            p.run("Bob /plink set posMinMoveBlocks 100");
            p.poll("Alice /plink list", "Bob — 50, 64, 50");
            p.run("Bob /plink set heartbeatMs 200");
            // Bob no longer moves, so this send can come only from the 200 ms heartbeat.
            assertTrue(Players.log(() -> p.run("wait 500")).contains("PLNK1|POS"));
        }
    }

    @Test
    void listShowsCoordinatesStaleWaitingOfflineAndTheLock() throws Exception {
        try (Players p = new Players("Alice", "Bob", "Carol")) {
            p.link("Alice", "Bob");
            p.link("Alice", "Carol");
            p.poll("Alice /plink list", "Bob — 0, 64, 0 🔒");
            // A 1 ms staleness limit plus a 20 ms wait makes Bob's last position count as stale.
            p.run("Alice /plink set staleMs 1", "wait 20");
            assertEquals("0, 64, 0 (stale) 🔒", p.shown("Alice", "/plink list", "Bob — "));
            // A player who has left shows as offline, still with the lock.
            p.run("Carol leave");
            assertEquals("offline 🔒", p.shown("Alice", "/plink list", "Carol — "));
            JsonObject alice = p.json("Alice");
            // With linkKeys emptied and Alice rejoined, Bob's row loses both its position and the
            // lock.
            alice.add("linkKeys", new JsonObject());
            Files.writeString(p.config("Alice"), alice.toString());
            p.run("Alice /plink reload", "Alice leave", "Alice join");
            assertEquals("waiting…", p.shown("Alice", "/plink list", "Bob — "));
        }
    }
}
