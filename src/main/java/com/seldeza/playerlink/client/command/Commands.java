/*
 * Builds one Brigadier command tree under the literal plink each time the client command
 * registration event fires. It then registers a literal pl that redirects to the same node, so
 * every subcommand works under either name. Link subcommands pass the typed player name straight
 * to LinkManager. Settings subcommands read and write through ConfigManager, whose key list also
 * feeds tab completion. All replies go out through the feedback helper as section-sign formatted
 * text, and every handler returns 1 whether or not its action succeeded.
 */
package com.seldeza.playerlink.client.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.seldeza.playerlink.client.ConfigManager;
import com.seldeza.playerlink.client.link.LinkManager;
import com.seldeza.playerlink.client.link.LinkStore;
import com.seldeza.playerlink.client.link.LinkedPlayer;
import com.seldeza.playerlink.client.modmenu.ConfigScreen;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

/**
 * Registers the {@code /plink} (alias {@code /pl}) client-side commands,
 * including link management and the settings ({@code set}/{@code get}/{@code config}).
 */
@Environment(EnvType.CLIENT)
public final class Commands {

    private Commands() {}

    /**
     * Only adds a listener; the tree is assembled inside it from the dispatcher the event
     * supplies, so nothing exists until the event fires.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            LiteralArgumentBuilder<FabricClientCommandSource> root = ClientCommandManager.literal("plink");

            // word() stops at the first space, so a player name is a single token; request offers
            // completions from the player list, while accept and deny take any typed name as is.
            root.then(ClientCommandManager.literal("request")
                    .then(ClientCommandManager.argument("player", StringArgumentType.word())
                            .suggests(Commands::suggestOnlinePlayers)
                            .executes(ctx -> { LinkManager.requestLink(StringArgumentType.getString(ctx, "player")); return 1; })));

            root.then(ClientCommandManager.literal("accept")
                    .then(ClientCommandManager.argument("player", StringArgumentType.word())
                            .executes(ctx -> { LinkManager.acceptLink(StringArgumentType.getString(ctx, "player")); return 1; })));

            root.then(ClientCommandManager.literal("deny")
                    .then(ClientCommandManager.argument("player", StringArgumentType.word())
                            .executes(ctx -> { LinkManager.denyLink(StringArgumentType.getString(ctx, "player")); return 1; })));

            // Completions here come from the config's linkedPlayers list rather than from online
            // players, so someone who is offline can still be unlinked by tab completion.
            root.then(ClientCommandManager.literal("unlink")
                    .then(ClientCommandManager.argument("player", StringArgumentType.word())
                            .suggests(Commands::suggestLinked)
                            .executes(ctx -> { LinkManager.unlink(StringArgumentType.getString(ctx, "player")); return 1; })));

            // Takes no argument and acts at once, with no confirmation step.
            root.then(ClientCommandManager.literal("unlinkall")
                    .executes(ctx -> { LinkManager.unlinkAll(); return 1; }));

            root.then(ClientCommandManager.literal("list")
                    .executes(Commands::listLinks));

            root.then(ClientCommandManager.literal("toggle")
                    .executes(ctx -> {
                        // Flips the global flag and saves immediately so the choice persists; the
                        // message reads the flag after the flip, so it reports the new state.
                        ConfigManager.get().enabled = !ConfigManager.get().enabled;
                        ConfigManager.save();
                        feedback(ctx, "§7PlayerLink: " + (ConfigManager.get().enabled ? "§aenabled" : "§cdisabled"));
                        return 1;
                    }));

            // ---- in-game settings ----
            root.then(ClientCommandManager.literal("set")
                    .then(ClientCommandManager.argument("key", StringArgumentType.word())
                            .suggests((c, b) -> {
                                // Every key is offered on each request; nothing here narrows the
                                // list by what has been typed so far.
                                for (String k : ConfigManager.listKeys()) b.suggest(k);
                                return b.buildFuture();
                            })
                            .then(ClientCommandManager.argument("value", StringArgumentType.greedyString())
                                    .executes(ctx -> {
                                        String key = StringArgumentType.getString(ctx, "key");
                                        String val = StringArgumentType.getString(ctx, "value");
                                        try {
                                            // A null result means the key is unknown; any
                                            // exception setField throws is reported as an invalid
                                            // value with its message instead of reaching the
                                            // dispatcher.
                                            String res = ConfigManager.setField(key, val);
                                            if (res == null) {
                                                ctx.getSource().sendError(class_2561.method_43470("Unknown key: " + key));
                                            } else {
                                                feedback(ctx, "§7" + key + " §f= §a" + res);
                                            }
                                        } catch (Exception e) {
                                            ctx.getSource().sendError(class_2561.method_43470("Invalid value: " + e.getMessage()));
                                        }
                                        // Returns 1 on error too, so the dispatcher treats the
                                        // command as handled either way.
                                        return 1;
                                    }))));

            root.then(ClientCommandManager.literal("get")
                    .then(ClientCommandManager.argument("key", StringArgumentType.word())
                            .suggests((c, b) -> {
                                for (String k : ConfigManager.listKeys()) b.suggest(k);
                                return b.buildFuture();
                            })
                            .executes(ctx -> {
                                String key = StringArgumentType.getString(ctx, "key");
                                // getField signals an unknown key with null, the same convention
                                // setField uses.
                                String v = ConfigManager.getField(key);
                                if (v == null) ctx.getSource().sendError(class_2561.method_43470("Unknown key: " + key));
                                else feedback(ctx, "§7" + key + " §f= §a" + v);
                                return 1;
                            })));

            root.then(ClientCommandManager.literal("config")
                    .executes(ctx -> {
                        class_310 mc = class_310.method_1551();
                        mc.method_63588(() -> mc.method_1507(new ConfigScreen(null)));
                        return 1;
                    }));

            root.then(ClientCommandManager.literal("dump")
                    .executes(ctx -> {
                        // Prints the key count, then each key with its current getField value,
                        // then the settings file location from ConfigManager.path.
                        List<String> keys = ConfigManager.listKeys();
                        feedback(ctx, "§7── PlayerLink config (" + keys.size() + " keys) ──");
                        for (String k : keys) {
                            feedback(ctx, "§7" + k + " §f= §a" + ConfigManager.getField(k));
                        }
                        feedback(ctx, "§8file: " + ConfigManager.path());
                        return 1;
                    }));

            root.then(ClientCommandManager.literal("reload")
                    .executes(ctx -> {
                        // The confirmation is sent unconditionally once load returns.
                        ConfigManager.load();
                        feedback(ctx, "§7PlayerLink config reloaded.");
                        return 1;
                    }));

            root.then(ClientCommandManager.literal("help").executes(Commands::help));
            // A bare plink with no subcommand shows the same help text as plink help.
            root.executes(Commands::help);

            // register returns the built plink node; the alias redirects to it, so pl request
            // Steve runs exactly like plink request Steve.
            LiteralCommandNode<FabricClientCommandSource> node = dispatcher.register(root);
            dispatcher.register(ClientCommandManager.literal("pl").redirect(node));
        });
    }

    /**
     * Suggests every name in nh's entry list except entries with a null name and the one matching
     * self ignoring case; with self Alex, an entry alex is left out. When nh is null no names are
     * suggested.
     */
    private static CompletableFuture<Suggestions> suggestOnlinePlayers(CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder b) {
        class_634 nh = class_310.method_1551().method_1562();
        String self = class_310.method_1551().method_1548().method_1676();
        if (nh != null) {
            for (class_640 e : nh.method_2880()) {
                String n = e.method_2966() == null ? null : e.method_2966().name();
                if (n != null && !n.equalsIgnoreCase(self)) b.suggest(n);
            }
        }
        return b.buildFuture();
    }

    /**
     * Reads the config list directly, so suggestions match what the HUD iterates over.
     */
    private static CompletableFuture<Suggestions> suggestLinked(CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder b) {
        for (String n : ConfigManager.get().linkedPlayers) b.suggest(n);
        return b.buildFuture();
    }

    /**
     * Builds one chat line per link, choosing a status in fixed order: offline first, then waiting
     * for a position, then stale, then live coordinates.
     */
    private static int listLinks(CommandContext<FabricClientCommandSource> ctx) {
        List<String> links = LinkManager.links();
        if (links.isEmpty()) {
            feedback(ctx, "§7You have no links. Use §f/plink request <player>§7.");
            return 1;
        }
        feedback(ctx, "§7── Linked players (" + links.size() + ") ──");
        class_634 nh = class_310.method_1551().method_1562();
        for (String name : links) {
            LinkedPlayer p = LinkStore.get(name);
            String status;
            // The offline test only runs when nh is non-null; with nh null every link falls
            // through to the position checks instead of showing offline.
            if (nh != null && nh.method_2874(name) == null) {
                status = "§8offline";
            } else if (p == null || !p.hasPosition) {
                status = "§ewaiting…";
            } else if (LinkStore.isStale(p)) {
                // Math.floor before the int cast rounds negatives down: x = -3.2 prints -4, where
                // a bare cast would print -3, matching the block the player is in.
                status = "§e" + (int) Math.floor(p.x) + ", " + (int) Math.floor(p.y) + ", " + (int) Math.floor(p.z) + " §8(stale)";
            } else {
                status = "§a" + (int) Math.floor(p.x) + ", " + (int) Math.floor(p.y) + ", " + (int) Math.floor(p.z);
            }
            // The lock mark is added whenever LinkManager reports a key for that name, whatever
            // the position status.
            String lock = LinkManager.hasKey(name) ? " §2🔒" : "";
            feedback(ctx, "§f" + name + " §7— " + status + lock);
        }
        return 1;
    }

    /**
     * Static text only; it lists the subcommands without dump, get or reload.
     */
    private static int help(CommandContext<FabricClientCommandSource> ctx) {
        feedback(ctx, "§b── Player Link ──");
        feedback(ctx, "§f/plink request <player> §7— ask a friend (who has the mod) to link");
        feedback(ctx, "§f/plink accept <player> §7— accept their request");
        feedback(ctx, "§f/plink deny <player> §7— decline a request");
        feedback(ctx, "§f/plink unlink <player> §7— stop sharing with someone");
        feedback(ctx, "§f/plink unlinkall §7— remove every link");
        feedback(ctx, "§f/plink list §7— show your links and their positions (🔒 = encrypted)");
        feedback(ctx, "§f/plink toggle §7— turn the mod on/off");
        feedback(ctx, "§f/plink config §7— open the settings GUI");
        feedback(ctx, "§f/plink set <key> <value> §7— change a setting from chat (e.g. whisperCommand)");
        feedback(ctx, "§8Coordinates are end-to-end encrypted by default (key agreed at link time).");
        feedback(ctx, "§8Tip: if /msg isn't your server's whisper command, run /plink set whisperCommand w");
        return 1;
    }

    /**
     * Every reply in this class funnels through here; the colours come from the section-sign codes
     * inside the string.
     */
    private static void feedback(CommandContext<FabricClientCommandSource> ctx, String s) {
        ctx.getSource().sendFeedback(class_2561.method_43470(s));
    }
}
