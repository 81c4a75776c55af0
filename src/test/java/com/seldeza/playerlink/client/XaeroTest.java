/*
 * Loads both Xaero map mods next to Alice and Bob, and reads through the map line which players
 * each map currently shows. An expected entry is the player's UUID, position and dimension.
 */
package com.seldeza.playerlink.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Linked players on Xaero's World Map and Minimap. */
class XaeroTest {

    @Test
    void linkedPlayersInTheSameDimensionShowOnBothMapsUnlessHidden() throws Exception {
        try (Players p = new Players(Set.of("xaeroworldmap", "xaerominimap"), null, "Alice", "Bob")) {
            p.run("Bob tp 5 70 -6");
            p.link("Alice", "Bob");
            // Bob's id is the offline-mode UUID of "OfflinePlayer:Bob"; tp 5 70 -6 shows as 5.5
            // 70.0 -5.5, with x and z each moved by 0.5.
            String bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8))
                    + " 5.5 70.0 -5.5 minecraft:overworld";
            p.poll("Alice map", "[Alice] minimap: " + bob);
            assertEquals(bob, p.shown("Alice", "map", "worldmap: "));

            p.run("Alice /plink set minimapHeads false");
            assertEquals(bob, p.shown("Alice", "map", "worldmap: "));
            assertEquals("nobody", p.shown("Alice", "map", "minimap: "));
            p.run("Alice /plink set worldMapHeads false");
            assertEquals("nobody", p.shown("Alice", "map", "worldmap: "));

            // Once Bob's Nether position arrives, he disappears from Alice's overworld world map.
            p.run("Alice /plink set worldMapHeads true", "Bob /plink set heartbeatMs 100", "Bob /plink set posIntervalMs 100", "Bob dim the_nether");
            p.poll("Alice map", "[Alice] worldmap: nobody");
        }
    }
}
