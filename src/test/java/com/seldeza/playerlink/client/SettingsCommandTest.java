/*
 * Exercises the /plink commands that read and change Alice's settings, checking both the chat
 * replies and the JSON file they write. get is the main probe: it prints "key = value", and shown
 * returns the value text.
 */
package com.seldeza.playerlink.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** toggle, set and get, dump, reload and help. */
class SettingsCommandTest {

    @Test
    void toggleFlipsTheModAndSavesIt() throws Exception {
        try (Players p = new Players("Alice", "Bob")) {
            p.run("Alice /plink toggle");
            p.await("[Alice] PlayerLink: disabled");
            // The change is in the file as soon as the reply appears, not only held in memory.
            assertTrue(Files.readString(p.config("Alice")).contains("\"enabled\": false"));
            p.run("Bob /plink request Alice", "wait 300");
            // While disabled, Alice shows no prompt for Bob's request; the wait gives the request
            // time to arrive.
            assertFalse(p.printed("[Alice] [PlayerLink] Bob wants to link"));
            p.run("Alice /plink toggle");
            p.await("[Alice] PlayerLink: enabled");
        }
    }

    @Test
    void setAndGetConvertValuesAndReportUnknownKeysAndBadValues() throws Exception {
        try (Players p = new Players("Alice")) {
            // set and get suggest the same key names.
            String keys = p.shown("Alice", "suggest /plink set ", "suggestions: ");
            assertTrue(keys.startsWith("autoAccept, autoAcceptList, debugLogging,"), keys);
            assertEquals(keys, p.shown("Alice", "suggest /plink get ", "suggestions: "));
            // A comma-separated value becomes a list, 2.5 stays a decimal, and no reads as false.
            p.run("Alice /plink set autoAcceptList Bob, Carol", "Alice /plink set posMinMoveBlocks 2.5", "Alice /plink set hudEnabled no");
            assertEquals("[Bob, Carol]", p.get("Alice", "autoAcceptList"));
            assertEquals("2.5", p.get("Alice", "posMinMoveBlocks"));
            assertEquals("false", p.get("Alice", "hudEnabled"));
            assertTrue(Files.readString(p.config("Alice")).contains("\"posMinMoveBlocks\": 2.5"));
            // Both set and get report an unknown key; shown with an empty prefix returns the whole
            // text after "[Alice] ".
            p.run("Alice /plink set colour red");
            p.await("[Alice] Unknown key: colour");
            assertEquals("Unknown key: colour", p.shown("Alice", "/plink get colour", ""));
            // Text for the integer hudX fails, and any value for the map-typed linkKeys fails;
            // each error names the key and the cause.
            p.run("Alice /plink set hudX left", "Alice /plink set linkKeys x");
            p.await("[Alice] Invalid value: Failed to set hudX: For input string: \"left\"");
            p.await("[Alice] Invalid value: Failed to set linkKeys: Unsupported config type: Map");
            // The failed set leaves hudX at 4.
            assertEquals("4", p.get("Alice", "hudX"));
        }
    }

    @Test
    void dumpListsEveryKeyAndTheFileAndReloadTakesEditsToTheFile() throws Exception {
        try (Players p = new Players("Alice")) {
            p.run("Alice /plink dump");
            // The header counts 23 keys, and the dump also names the file's path.
            p.await("[Alice] ── PlayerLink config (23 keys) ──");
            p.await("[Alice] whisperCommand = msg");
            p.await("[Alice] file: " + p.config("Alice"));
            // Editing the file alone does not change the live value until reload reads it.
            Files.writeString(p.config("Alice"), Files.readString(p.config("Alice")).replace("\"hudY\": 4", "\"hudY\": 77"));
            assertEquals("4", p.get("Alice", "hudY"));
            p.run("Alice /plink reload");
            p.await("[Alice] PlayerLink config reloaded.");
            assertEquals("77", p.get("Alice", "hudY"));
        }
    }

    @Test
    void helpShowsForHelpTheBareCommandAndTheAlias() throws Exception {
        try (Players p = new Players("Alice")) {
            for (String command : new String[] {"/plink help", "/plink", "/pl help"}) {
                // Clearing before each command makes each await match only that command's output.
                p.clear();
                p.run("Alice " + command);
                p.await("[Alice] ── Player Link ──");
                p.await("[Alice] /plink request <player> — ask a friend (who has the mod) to link");
            }
            // The /pl alias also runs list, which with no links points the player to request.
            assertEquals("You have no links. Use /plink request <player>.", p.shown("Alice", "/pl list", ""));
        }
    }
}
