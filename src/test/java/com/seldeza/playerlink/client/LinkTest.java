/*
 * Drives whole players through the Players helper with typed lines, then checks the chat lines
 * they print and the JSON config each player's mod writes. Each test opens its own players in
 * try-with-resources, so the launcher is closed afterwards. await and shown wait up to ten seconds
 * for a matching line, so steps are ordered by waiting for output; a "wait" line is used only
 * where a message needs time to arrive. Link state is read both from messages and from
 * linkedPlayers and linkKeys in the files.
 */
package com.seldeza.playerlink.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Linking and unlinking between players. */
class LinkTest {

    @Test
    void requestSuggestsTheOthersAndRefusesYourselfOrAnExistingLink() throws Exception {
        try (Players p = new Players("Alice", "Bob", "Carol")) {
            // Request suggestions list every other player but not Alice herself; the /pl alias on
            // the next line gives the same list.
            assertEquals("Bob, Carol", p.shown("Alice", "suggest /plink request ", "suggestions: "));
            assertEquals("Bob, Carol", p.shown("Alice", "suggest /pl request ", "suggestions: "));
            // The lowercase alice is still refused as Alice herself, so this check ignores case.
            p.run("Alice /plink request alice");
            p.await("[Alice] [PlayerLink] You can't link with yourself.");
            // link runs a full request and [Accept] click, so the repeated request below meets an
            // existing link.
            p.link("Alice", "Bob");
            p.run("Alice /plink request Bob");
            p.await("[Alice] [PlayerLink] You are already linked with Bob.");
        }
    }

    @Test
    void anIncomingRequestPromptsWithASoundOrIsAcceptedAtOnce() throws Exception {
        try (Players p = new Players("Alice", "Bob", "Carol")) {
            p.run("Alice /plink request Bob");
            p.await("[Bob] [PlayerLink] Alice wants to link with you. [Accept] [Deny]");
            p.await("[Bob] ♪ sound");

            // Carol's list names alice in lowercase, yet Alice's request is accepted without a
            // prompt, so list entries match regardless of case.
            p.run("Carol /plink set autoAcceptList bob, alice", "Alice /plink request Carol");
            p.await("[Carol] [PlayerLink] Linked with Alice");
            p.await("[Alice] [PlayerLink] Carol accepted");
            // autoAccept accepts Carol although Bob has no list entry for her.
            p.run("Bob /plink set autoAccept true", "Carol /plink request Bob");
            p.await("[Bob] [PlayerLink] Linked with Carol");
            p.await("[Carol] [PlayerLink] Bob accepted");

            // Alice forgets the link to Carol; Carol, still linked, answers her request without a prompt.
            JsonObject alice = p.json("Alice");
            // Only linkedPlayers is emptied; the rest of the file, linkKeys included, is written
            // back as read, and reload makes Alice load the edited file.
            alice.add("linkedPlayers", new JsonArray());
            Files.writeString(p.config("Alice"), alice.toString());
            p.run("Alice /plink reload");
            // Clearing here means the check below sees only lines printed after this point.
            p.clear();
            p.run("Alice /plink request Carol");
            p.await("[Alice] [PlayerLink] Carol accepted");
            // No line for Carol at all: she gets neither a prompt nor a "Linked with" notice.
            assertFalse(p.printed("[Carol]"));
        }
    }

    @Test
    void acceptAgreesOneKeyOnBothSides() throws Exception {
        try (Players p = new Players("Alice", "Bob", "Carol")) {
            // The wait gives Alice's request time to reach Bob before he accepts it.
            p.run("Alice /plink request Bob", "wait 300", "Bob /plink accept Alice");
            p.await("[Bob] [PlayerLink] Linked with Alice — you can now see each other live (encrypted).");
            p.await("[Alice] [PlayerLink] Bob accepted your link request — you can now see each other live (encrypted).");
            p.await("[Alice] ♪ sound");
            // Keys are stored under the peer's name in lowercase, while linkedPlayers keeps Bob's
            // capitalisation; both sides must hold the same key string.
            String key = p.json("Alice").getAsJsonObject("linkKeys").get("bob").getAsString();
            assertEquals(key, p.json("Bob").getAsJsonObject("linkKeys").get("alice").getAsString());
            assertEquals("Bob", p.json("Alice").getAsJsonArray("linkedPlayers").get(0).getAsString());

            // An ACK that answers no request of Alice's links nobody.
            p.run("Carol /msg Alice PLNK1|ACK|Carol", "wait 300");
            // After the 300 ms wait, Alice's linkedPlayers still lists Bob alone.
            assertEquals("[Bob]", p.get("Alice", "linkedPlayers"));
        }
    }

    @Test
    void denyDeclinesAPendingRequestOnly() throws Exception {
        try (Players p = new Players("Alice", "Bob")) {
            p.run("Alice /plink request Bob");
            p.await("[Bob] [PlayerLink] Alice wants to link");
            // clickchat presses the [Deny] button of the prompt instead of typing the command.
            p.run("Bob clickchat [Deny]");
            p.await("[Bob] [PlayerLink] Declined link request from Alice.");
            p.await("[Alice] [PlayerLink] Bob declined your link request.");
            // The request is gone once denied, so a second deny by command finds nothing.
            p.run("Bob /plink deny Alice");
            p.await("[Bob] [PlayerLink] No pending request from Alice.");
            // Alice gains no link from a denied request.
            assertEquals("[]", p.get("Alice", "linkedPlayers"));
        }
    }

    @Test
    void unlinkTellsThePeerAndUnlinkAllEndsEveryLink() throws Exception {
        try (Players p = new Players("Alice", "Bob", "Carol")) {
            p.link("Alice", "Bob");
            p.link("Alice", "Carol");
            // Unlink suggestions list the linked players.
            assertEquals("Bob, Carol", p.shown("Alice", "suggest /plink unlink ", "suggestions: "));
            p.run("Alice /plink unlink Bob");
            p.await("[Alice] [PlayerLink] Unlinked from Bob.");
            p.await("[Bob] [PlayerLink] Alice unlinked from you.");
            // Alice's unlink message already cleared Bob's side, so he has no link left to remove.
            p.run("Bob /plink unlink Alice");
            p.await("[Bob] [PlayerLink] No active link with Alice.");

            p.run("Alice /plink unlinkall");
            p.await("[Alice] [PlayerLink] Removed all links.");
            p.await("[Carol] [PlayerLink] Alice unlinked from you.");
            // unlinkall removes the stored keys as well as the links.
            assertTrue(p.json("Alice").getAsJsonObject("linkKeys").isEmpty());
            // shown returns a non-null rest once Carol prints a line starting with "You have no
            // links", so her side of the link ended too.
            assertNotNull(p.shown("Carol", "/plink list", "You have no links"));
        }
    }
}
