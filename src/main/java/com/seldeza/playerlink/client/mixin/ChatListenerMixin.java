/*
 * Hooks the start of three client chat-receiving methods and passes each incoming message's text
 * to LinkManager.handleRaw. When handleRaw returns true the callback is cancelled, so that message
 * skips the rest of the hooked method. Messages for which handleRaw returns false continue through
 * normal handling unchanged.
 */
package com.seldeza.playerlink.client.mixin;

import com.mojang.authlib.GameProfile;
import com.seldeza.playerlink.client.link.LinkManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts incoming chat so protocol messages are handled and never displayed.
 */
@Environment(EnvType.CLIENT)
@Mixin(targets = "net/minecraft/class_7594")
public abstract class ChatListenerMixin {

    /** System / overlay messages. */
    @Inject(method = "method_44736", at = @At("HEAD"), cancellable = true)
    private void playerlink$onGame(class_2561 message, boolean overlay, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole original method body, not just the display step.
        if (message != null && LinkManager.handleRaw(message.getString())) {
            ci.cancel();
        }
    }

    /** Chat messages without a sender profile. */
    @Inject(method = "method_45746", at = @At("HEAD"), cancellable = true)
    private void playerlink$onProfileless(class_2561 message,
                                          class_2556.class_7602 params, CallbackInfo ci) {
        if (message != null && LinkManager.handleRaw(message.getString())) {
            ci.cancel();
        }
    }

    /** Player chat messages. */
    @Inject(method = "method_45748", at = @At("HEAD"), cancellable = true)
    private void playerlink$onSigned(class_7471 message, GameProfile sender,
                                     class_2556.class_7602 params, CallbackInfo ci) {
        // This hook passes the string returned by method_44862 rather than getString, but the same
        // handleRaw decision cancels it.
        if (message != null && LinkManager.handleRaw(message.method_44862())) {
            ci.cancel();
        }
    }
}
