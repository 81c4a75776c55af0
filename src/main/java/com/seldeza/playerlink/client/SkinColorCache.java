/*
 * Maps a player UUID to an opaque ARGB color without blocking the caller. On a cache hit it
 * returns the stored color. On a miss it returns a hue derived from the UUID hash and starts at
 * most one background skin download, whose face average, or the hash color on failure, is stored
 * for later calls. Both sets are concurrent because those background tasks write to them. clear()
 * empties both, after which fetches can start again.
 */
package com.seldeza.playerlink.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.TextureUrlChecker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

/**
 * Derives one icon color per player: takes the skin URL from the tab list entry,
 * downloads the skin and averages its face, using the hat overlay where it is opaque.
 * Falls back to a deterministic UUID-derived color while fetching or if no
 * skin is available.
 */
@Environment(EnvType.CLIENT)
public final class SkinColorCache {

    private static final Map<UUID, Integer> colors = new ConcurrentHashMap<>();
    /**
     * A UUID stays here after its fetch finishes, so each player is downloaded at most once until
     * clear().
     */
    private static final Set<UUID> pending = ConcurrentHashMap.newKeySet();

    /** 0xAARRGGBB. Never waits on the network — kicks off an async skin fetch on cache miss. */
    public static int colorFor(UUID uuid) {
        // A null UUID gets opaque white.
        if (uuid == null) return 0xFFFFFFFF;
        Integer c = colors.get(uuid);
        if (c != null) return c;

        fetchAsync(uuid);
        return fallbackColor(uuid);
    }

    public static void clear() {
        colors.clear();
        pending.clear();
    }

    private static void fetchAsync(UUID uuid) {
        // Set.add returns false when the UUID is already present, which stops duplicate fetches.
        if (!pending.add(uuid)) return; // already fetched or in flight

        String url = skinUrlFromTabList(uuid);
        // With no skin URL the mark is removed, so a later call tries again, for example once the
        // tab list has the entry.
        if (url == null) {
            pending.remove(uuid);
            return;
        }

        // Runs on the common fork-join pool; until it stores a result, colorFor keeps returning
        // the hash color.
        CompletableFuture.runAsync(() -> {
            try {
                int avg = averageFaceColor(url);
                colors.put(uuid, avg);
            } catch (Throwable t) {
                // non-critical — store the UUID-derived fallback instead
                colors.put(uuid, fallbackColor(uuid));
            }
        });
    }

    /**
     * Every null step or thrown exception in this chain ends in a null return.
     */
    private static String skinUrlFromTabList(UUID uuid) {
        try {
            class_634 networkHandler = class_310.method_1551().method_1562();
            if (networkHandler == null) return null;

            class_640 entry = networkHandler.method_2871(uuid);
            if (entry == null) return null;

            GameProfile profile = entry.method_2966();
            if (profile == null) return null;

            // Each textures value is Base64-encoded JSON. The first one with textures.SKIN.url
            // that passes the domain check wins; others are skipped.
            for (Property prop : profile.properties().get("textures")) {
                String json = new String(Base64.getDecoder().decode(prop.value()));
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                JsonObject textures = root.getAsJsonObject("textures");
                if (textures == null) continue;
                JsonObject skin = textures.getAsJsonObject("SKIN");
                if (skin == null) continue;
                String url = skin.get("url").getAsString();
                if (!TextureUrlChecker.isAllowedTextureDomain(url)) continue;
                return url;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** Averages the 8x8 face block, taking the hat overlay pixel wherever its alpha is above half. */
    private static int averageFaceColor(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
        // Five-second connect and read timeouts limit how long a pool thread can be held.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try (InputStream in = conn.getInputStream(); class_1011 img = class_1011.method_4309(in)) {
            long r = 0, g = 0, b = 0;
            for (int y = 0; y < 8; y++) {
                for (int x = 0; x < 8; x++) {
                    int base = img.method_61940(8 + x, 8 + y); // face
                    int hat = img.method_61940(40 + x, 8 + y); // hat overlay
                    // A hat pixel replaces the base pixel when its alpha is 0x80 or more; at 0x7F
                    // or less the base is used.
                    int px = ((hat >>> 24) > 0x7F) ? hat : base;
                    r += (px >> 16) & 0xFF;
                    g += (px >> 8) & 0xFF;
                    b += px & 0xFF;
                }
            }
            // Each channel sum covers 64 pixels, so dividing by 64 gives a truncated mean. For
            // example, 32 pixels with red 255 and 32 with red 0 give 8160 / 64 = 127. Alpha is
            // forced to 0xFF.
            return 0xFF000000 | ((int) (r / 64) << 16) | ((int) (g / 64) << 8) | (int) (b / 64);
        } finally {
            conn.disconnect();
        }
    }

    private static int fallbackColor(UUID uuid) {
        // The low 16 bits of the hash scale to a hue in [0, 6). For example, 0x8000 gives 3.0, so
        // i = 3, f = 0, p = 0.18 and q = 0.9, and the result is 0xFF2DE5E5.
        float hue = (uuid.hashCode() & 0xFFFF) / 65536f * 6f;
        float s = 0.80f, v = 0.90f;
        int i = (int) hue % 6;
        float f = hue - (int) hue;
        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);
        float rf, gf, bf;
        // HSV-to-RGB sector mapping with saturation 0.8 and value 0.9; hue stays below 6, so the
        // default branch covers sector 5.
        switch (i) {
            case 0 -> { rf = v; gf = t; bf = p; }
            case 1 -> { rf = q; gf = v; bf = p; }
            case 2 -> { rf = p; gf = v; bf = t; }
            case 3 -> { rf = p; gf = q; bf = v; }
            case 4 -> { rf = t; gf = p; bf = v; }
            default -> { rf = v; gf = p; bf = q; }
        }
        // Channels are truncated, so none exceeds 229 (0.9 × 255).
        return 0xFF000000 | ((int) (rf * 255) << 16) | ((int) (gf * 255) << 8) | (int) (bf * 255);
    }

    private SkinColorCache() {
    }
}
