/*
 * Runs once at client start and loads the config before registering commands. It hooks an
 * end-of-tick handler that does nothing while mc.field_1724 is null; otherwise it runs
 * LinkManager.onClientTick on every tick and XaeroTrackerBridge.tickRegister every 20th tick. On
 * disconnect it resets LinkManager and empties SkinColorCache, so icon colors are worked out again
 * on the next connection. A HUD element named "tracker" hands drawing to LinkHud.render.
 */
package com.seldeza.playerlink.client;

import com.seldeza.playerlink.client.command.Commands;
import com.seldeza.playerlink.client.hud.LinkHud;
import com.seldeza.playerlink.client.link.LinkManager;
import com.seldeza.playerlink.client.xaero.XaeroTrackerBridge;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PLAYERLINK CLIENT
 *
 * Sets up config, commands, the per-tick link logic, the Xaero bridge and the HUD overlay.
 */
@Environment(EnvType.CLIENT)
public class PlayerLinkClient implements ClientModInitializer {

    public static final String MOD_ID = "playerlink";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Counts ticks between Xaero refreshes; it only advances on ticks where mc.field_1724 is
     * non-null.
     */
    private int xaeroCooldown = 0;

    @Override
    public void onInitializeClient() {
        ConfigManager.init();
        Commands.register();

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (mc.field_1724 == null) return;

            LinkManager.onClientTick();

            // refresh the Xaero registration every 20 ticks
            if (++xaeroCooldown >= 20) {
                xaeroCooldown = 0;
                XaeroTrackerBridge.tickRegister();
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            LinkManager.onDisconnect();
            SkinColorCache.clear();
        });

        // Tracker overlay on the main HUD.
        HudElementRegistry.addLast(class_2960.method_60655(MOD_ID, "tracker"),
                (context, tickCounter) -> LinkHud.render(context));

        LOGGER.info("Player Link initialized — config at {}", ConfigManager.path());
    }
}
