/*
 * Draws the linked-player overlay: one row per name in the config's linkedPlayers, stacked down
 * from the configured HUD position. render returns early when the mod or HUD is switched off,
 * there is no player or world, the HUD is hidden, the debug screen is open, or no links exist.
 * Each label follows a fixed precedence: no position yet, then a different dimension, then a
 * same-dimension row with optional distance, direction arrow and stale marker. Positions come from
 * LinkStore and the square's colour from SkinColorCache.
 */
package com.seldeza.playerlink.client.hud;

import com.seldeza.playerlink.client.Config;
import com.seldeza.playerlink.client.ConfigManager;
import com.seldeza.playerlink.client.SkinColorCache;
import com.seldeza.playerlink.client.link.LinkStore;
import com.seldeza.playerlink.client.link.LinkedPlayer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5321;

/**
 * Renders the linked-player HUD and handles the visibility logic. The whole
 * state-dependent decision chain ("render or not, what's the label") lives
 * here.
 */
@Environment(EnvType.CLIENT)
public final class LinkHud {

    // ARGB
    private static final int C_BG = 0x66000000;
    /**
     * Opaque text colours: white for fresh rows, then progressively darker greys for
     * other-dimension, stale and no-position rows.
     */
    private static final int C_NAME = 0xFFFFFFFF;
    private static final int C_DIM = 0xFFB0B0B0;
    private static final int C_STALE = 0xFF808080;
    private static final int C_OFF = 0xFF6B6B6B;

    private LinkHud() {}

    public static void render(class_332 ctx) {
        Config cfg = ConfigManager.get();
        if (!cfg.enabled || !cfg.hudEnabled) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        if (mc.field_1690.field_1842) return;          // hide while the HUD is hidden
        if (mc.method_53526().method_53536()) return;  // hide while the debug screen is open
        if (cfg.linkedPlayers.isEmpty()) return;

        class_327 tr = mc.field_1772;
        class_5321<class_1937> myDim = mc.field_1687.method_27983();
        double px = mc.field_1724.method_23317(), py = mc.field_1724.method_23318(), pz = mc.field_1724.method_23321();
        float yaw = mc.field_1724.method_36454();

        int x = cfg.hudX;
        int y = cfg.hudY;
        // font line height is 9
        int rowH = 9 + 4;
        // Side of the coloured square in pixels; the label begins 4 pixels to its right.
        int dot = 6;

        for (String name : cfg.linkedPlayers) {
            LinkedPlayer p = LinkStore.get(name);
            // A null network handler also counts as offline, so every no-position row reads
            // offline in that case.
            boolean offline = mc.method_1562() == null || mc.method_1562().method_2874(name) == null;

            String label;
            int color;
            if (p == null || !p.hasPosition) {
                label = name + " §8· " + (offline ? "offline" : "waiting…");
                color = C_OFF;
            } else if (p.dimension != null && !p.dimension.equals(myDim)) {
                label = name + " §8· " + dimShort(p.dimension);
                color = C_DIM;
            } else {
                boolean stale = LinkStore.isStale(p);
                // continue skips the row before y advances, so a hidden stale player leaves no
                // gap.
                if (stale && !cfg.hudShowStale) continue;
                StringBuilder sb = new StringBuilder(name);
                if (cfg.hudShowDistance) {
                    double dx = p.x - px, dy = p.y - py, dz = p.z - pz;
                    int dist = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);
                    sb.append("  §7").append(dist).append("m");
                }
                if (cfg.hudShowDirection) {
                    sb.append(" §f").append(arrow(px, pz, p.x, p.z, yaw));
                }
                if (stale) sb.append(" §8(stale)");
                label = sb.toString();
                color = stale ? C_STALE : C_NAME;
            }

            int textW = tr.method_1727(label);
            // With a label 50 pixels wide, rowW is 6 + 4 + 50 = 60 and the background spans x - 2
            // to x + 62.
            int rowW = dot + 4 + textW;

            ctx.method_25294(x - 2, y - 2, x + rowW + 2, y + 9 + 2, C_BG);
            // Grey is used when there is no stored player or it has no uuid.
            int dotColor = p != null && p.uuid != null ? SkinColorCache.colorFor(p.uuid) : 0xFFAAAAAA;
            ctx.method_25294(x, y, x + dot, y + dot, dotColor);
            ctx.method_51433(tr, label, x + dot + 4, y, color, true);

            // Rows step 13 pixels: the 9-pixel line plus 4 of spacing.
            y += rowH;
        }
    }

    /**
     * Up/right/down/left arrow pointing from the player to the target, relative
     * to the player's current yaw.
     */
    private static String arrow(double px, double pz, double tx, double tz, float playerYaw) {
        double dx = tx - px;
        double dz = tz - pz;
        // Minecraft yaw: atan2(-dx, dz) in degrees points to the target in world space.
        double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
        double rel = class_3532.method_15338(targetYaw - playerYaw);
        // Four 90-degree buckets centred on 0, 90 and -90; anything else, including exactly -135,
        // falls through to down.
        if (rel > -45 && rel <= 45) return "↑";
        if (rel > 45 && rel <= 135) return "→";
        if (rel > -135 && rel <= -45) return "←";
        return "↓";
    }

    private static String dimShort(class_5321<class_1937> dim) {
        // Three known path values get short names; any other path is shown exactly as returned.
        String path = dim.method_29177().method_12832();
        return switch (path) {
            case "overworld" -> "Overworld";
            case "the_nether" -> "Nether";
            case "the_end" -> "End";
            default -> path;
        };
    }
}
