/*
 * Checks what Alice's client draws. hud prints the tracker's text or writes it to a PNG, and
 * screen does the same for the open settings screen. click, scroll and type drive that screen at
 * given pixel positions. Settings changed on the screen are read back with /plink get, and pixels
 * are read from the written images with ImageIO.
 */
package com.seldeza.playerlink.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD tracker, the skin colour, the settings screen and ModMenu. */
class ScreenTest {

    /**
     * Reads the file afresh on each call, so it sees the image most recently written to that path.
     */
    private static int pixel(Path png, int x, int y) throws Exception {
        return ImageIO.read(png.toFile()).getRGB(x, y);
    }

    @Test
    void theTrackerShowsARowPerLinkAndHidesWithF1F3OrTheSettings() throws Exception {
        try (Players p = new Players("Alice", "Bob", "Carol")) {
            p.run("Bob tp 3 64 4", "Carol dim the_nether");
            p.link("Alice", "Bob");
            p.link("Alice", "Carol");
            // Bob at 3, 64, 4 is 5 blocks from Alice's starting 0, 64, 0 (the square root of 9 +
            // 16); Carol, in the Nether, shows her dimension in place of a distance.
            p.poll("Alice hud", "Bob  5m ↑ | Carol · Nether");
            // Turning Alice to yaw 90 changes Bob's arrow from ↑ to ← while the distance stays.
            p.run("Alice yaw 90");
            assertEquals("Bob  5m ← | Carol · Nether", p.shown("Alice", "hud", "hud: "));
            p.run("Alice /plink set staleMs 1", "wait 20");
            assertEquals("Bob  5m ← (stale) | Carol · Nether", p.shown("Alice", "hud", "hud: "));
            // With hudShowStale off, Bob's stale row is dropped rather than just marked.
            p.run("Alice /plink set hudShowStale false");
            assertEquals("Carol · Nether", p.shown("Alice", "hud", "hud: "));
            // After Carol leaves and Alice rejoins, Bob has no position yet and Carol is offline.
            p.run("Carol leave", "Alice leave", "Alice join");
            assertEquals("Bob · waiting… | Carol · offline", p.shown("Alice", "hud", "hud: "));

            // Each pair hides the tracker and then undoes it: F1 and F3 are pressed twice,
            // hudEnabled is set back, and toggle runs twice; hide[0] labels a failing case.
            for (String[] hide : new String[][] {{"f1", "f1"}, {"f3", "f3"},
                    {"/plink set hudEnabled false", "/plink set hudEnabled true"}, {"/plink toggle", "/plink toggle"}}) {
                p.run("Alice " + hide[0]);
                assertEquals("", p.shown("Alice", "hud", "hud: "), hide[0]);
                p.run("Alice " + hide[1]);
            }
            assertEquals("Bob · waiting… | Carol · offline", p.shown("Alice", "hud", "hud: "));
        }
    }

    @Test
    void theDotTakesTheSkinsFaceColourWithTheOpaqueHatAndAUuidColourWithoutASkin(@TempDir Path skins) throws Exception {
        // Face pixels at x 8 to 15 and y 8 to 15 are red; the hat layer at x 40 to 47 is opaque
        // blue in its top four rows and translucent white in the bottom four.
        BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 8; y < 16; y++) {
            for (int x = 0; x < 8; x++) {
                skin.setRGB(8 + x, y, 0xFFC80000);
                skin.setRGB(40 + x, y, y < 12 ? 0xFF0000C8 : 0x40FFFFFF);
            }
        }
        ImageIO.write(skin, "png", skins.resolve("Bob.png").toFile());
        try (Players p = new Players(Set.of(), skins, "Alice", "Bob", "Carol")) {
            p.link("Alice", "Bob");
            p.link("Alice", "Carol");
            Path png = p.dir.resolve("hud.png");
            // Re-renders until Bob's dot reads 0xFF640064, the mean of four blue hat rows (0, 0,
            // 200) and four red face rows (200, 0, 0), so the translucent hat rows leave the face
            // colour alone.
            for (long end = System.currentTimeMillis() + 10_000; pixel(p.run("Alice hud " + png).dir.resolve("hud.png"), 5, 5) != 0xFF640064; ) {
                assertTrue(System.currentTimeMillis() < end, "Bob's dot never took his skin colour");
                Thread.sleep(50);
            }
            // Carol has no skin file, so her dot must be fully opaque and differ from both
            // 0xFFAAAAAA and Bob's colour.
            int carol = pixel(png, 5, 18);
            assertEquals(0xFF, carol >>> 24);
            assertNotEquals(0xFFAAAAAA, carol);
            assertNotEquals(0xFF640064, carol);
        }
    }

    @Test
    void theSettingsScreenSwitchesTabsScrollsEditsAndSavesOrCancels() throws Exception {
        try (Players p = new Players("Alice")) {
            p.run("Alice /plink config");
            assertTrue(p.shown("Alice", "screen", "screen: ").contains("| General | GENERAL | Enable mod |"));
            // After these two clicks the screen shows the Map & HUD tab with its XAERO MAP
            // heading.
            p.run("Alice click 695 185", "Alice click 170 174");
            assertTrue(p.shown("Alice", "screen", "screen: ").contains("| Map & HUD | XAERO MAP |"));
            // Scrolling by -5 moves that heading out of view.
            p.run("Alice scroll 400 300 -5");
            assertFalse(p.shown("Alice", "screen", "screen: ").contains("XAERO MAP"));
            // The typed 0 is appended to hudX's 4, giving 40; after the last click, /plink get
            // sees both this and debugLogging set to true.
            p.run("Alice click 640 208", "Alice type 0", "Alice click 685 420");
            assertEquals("true", p.get("Alice", "debugLogging"));
            assertEquals("40", p.get("Alice", "hudX"));

            Path before = p.dir.resolve("before.png");
            Path after = p.dir.resolve("after.png");
            // The screen is reopened and imaged before and after a click, so the pixel at 130, 400
            // must differ between the two images.
            p.run("Alice /plink config", "Alice click 155 206", "Alice screen " + before, "Alice click 695 140", "Alice screen " + after);
            assertNotEquals(pixel(before, 130, 400), pixel(after, 130, 400));
            // After this click no screen is open, and translucentUI still reads false.
            p.run("Alice click 597 420");
            assertEquals("", p.shown("Alice", "screen", "no screen is open"));
            assertEquals("false", p.get("Alice", "translucentUI"));
        }
    }

    @Test
    void modMenuOpensTheSameScreen() throws Exception {
        try (Players p = new Players("Alice")) {
            p.run("Alice modmenu");
            // The ModMenu entry opens the same tabbed screen, listing the tab names and then the
            // General page.
            assertTrue(p.shown("Alice", "screen", "screen: ").startsWith("General | Sharing | Privacy | Map & HUD | Menu | General |"));
        }
    }
}
