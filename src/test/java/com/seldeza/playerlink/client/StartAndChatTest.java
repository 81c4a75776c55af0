/*
 * Covers a client's start, the chat filter for protocol whispers, leaving and rejoining a world,
 * and reading a missing or damaged config file. deliver passes text straight to Bob's message
 * handler on two paths, so the filter is tested beyond the whispers players send each other.
 */
package com.seldeza.playerlink.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Start, the chat filter, leaving and joining, and the config file. */
class StartAndChatTest {

    @Test
    void startWritesTheDefaultConfigAndLogsItsPath() throws Exception {
        // The players are built inside log so the start-up line is captured; the one-element array
        // carries them out of the lambda.
        Players[] started = new Players[1];
        String log = Players.log(() -> started[0] = new Players("Alice"));
        try (Players p = started[0]) {
            JsonObject cfg = p.json("Alice");
            assertTrue(cfg.get("enabled").getAsBoolean());
            assertEquals("msg", cfg.get("whisperCommand").getAsString());
            assertEquals(3000, cfg.get("posIntervalMs").getAsInt());
            assertTrue(cfg.getAsJsonArray("linkedPlayers").isEmpty());
            assertTrue(log.contains("Player Link initialized — config at " + p.config("Alice")), log);
        }
    }

    @Test
    void protocolMessagesAreHiddenOnEveryPathAndOtherChatIsShown() throws Exception {
        try (Players p = new Players("Alice", "Bob")) {
            // Players send a protocol whisper, a plain whisper and public chat.
            p.run("Alice /msg Bob PLNK1|END|Alice", "Alice /msg Bob hi", "Bob hello");
            // The same protocol text and plain text go through both the game-message path and the
            // profileless path.
            p.deliver("Bob", false, "PLNK1|DENY|Carol");
            p.deliver("Bob", true, "PLNK1|DENY|Carol");
            p.deliver("Bob", false, "Server restarts soon");
            p.deliver("Bob", true, "Maintenance at noon");
            assertTrue(p.printed("[Bob] Alice whispers to you: hi"));
            assertTrue(p.printed("[Alice] You whisper to Bob: hi"));
            assertTrue(p.printed("[Alice] <Bob> hello"));
            assertTrue(p.printed("[Bob] Server restarts soon"));
            // The profileless path formats with "[%s] %s" and Server, which gives the [Server]
            // prefix.
            assertTrue(p.printed("[Bob] [Server] Maintenance at noon"));
            // No line on any path shows the protocol prefix.
            assertFalse(p.printed("PLNK1"));
        }
    }

    @Test
    void leavingClearsTheStateButKeepsLinksAndJoiningSendsAPositionAtOnce() throws Exception {
        try (Players p = new Players("Alice", "Bob")) {
            p.link("Alice", "Bob");
            p.poll("Alice /plink list", "Bob — 0, 64, 0");
            // The long interval is set before leaving, so the position Bob later sees can only
            // come from the send on joining.
            p.run("Alice /plink set posIntervalMs 600000", "Alice leave", "Alice tp 7 70 7", "Alice join");
            p.await("[Alice] posIntervalMs = 600000");
            // Rejoining drops Bob's last position on Alice's side but keeps the key, so the lock
            // stays.
            assertEquals("waiting… 🔒", p.shown("Alice", "/plink list", "Bob — "));
            p.poll("Bob /plink list", "Alice — 7, 70, 7 🔒");
        }
    }

    @Test
    void aMissingEmptyOrBrokenFileGivesDefaultsAndNullsGiveEmptyCollections() throws Exception {
        try (Players p = new Players("Alice")) {
            Path file = p.config("Alice");
            // null means the file is deleted; each round first sets whisperCommand to w, so
            // reading msg proves reload fell back to the default and rewrote the file with it.
            for (String content : new String[] {null, "", "{ broken"}) {
                p.run("Alice /plink set whisperCommand w");
                if (content == null) Files.delete(file);
                else Files.writeString(file, content);
                p.run("Alice /plink reload");
                assertEquals("msg", p.get("Alice", "whisperCommand"));
                assertTrue(Files.readString(file).contains("\"whisperCommand\": \"msg\""));
            }
            // Explicit nulls for the collection keys load as empty collections, while a valid hudX
            // is kept.
            Files.writeString(file, "{\"linkedPlayers\": null, \"autoAcceptList\": null, \"linkKeys\": null, \"hudX\": 9}");
            p.run("Alice /plink reload");
            assertEquals("[]", p.get("Alice", "linkedPlayers"));
            assertEquals("[]", p.get("Alice", "autoAcceptList"));
            assertEquals("{}", p.get("Alice", "linkKeys"));
            assertEquals("9", p.get("Alice", "hudX"));
        }
    }
}
