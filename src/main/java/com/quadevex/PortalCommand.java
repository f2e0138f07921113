/*
 * Builds the /apsareas command tree and its handlers, which hand out the two wands, open the menu,
 * set per-area keys on a player and reload stored areas. Every branch hangs under one root that
 * requires permission level 4 through method_9259, so the handlers below never check permissions
 * themselves. The wand handlers read the configured item id from the PortalManager singleton each
 * time they run, so a changed setting takes effect on the next wand given without registering the
 * command again.
 */
package com.quadevex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public class PortalCommand {

    /**
     * Brigadier dispatches by literal: "wand", "subwand", "menu" and "reload" take no arguments,
     * while "key" needs a player, a single-word area id and a boolean, in that order, for example
     * apsareas key <player> spawn true.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("apsareas")
                .requires(src -> src.method_9259(4)) // OP level 4
                .then(
                    class_2170.method_9247("wand")
                        .executes(PortalCommand::giveWand)
                )
                .then(
                    class_2170.method_9247("subwand")
                        .executes(PortalCommand::giveSubWandCommand)
                )
                .then(
                    class_2170.method_9247("menu")
                        .executes(PortalCommand::openMenu)
                )
                .then(
                    class_2170.method_9247("key")
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .then(
                                    class_2170.method_9244("id", StringArgumentType.word())
                                        .then(
                                            class_2170.method_9244("key", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    // Arguments are read back by the names declared on
                                                    // the nested nodes above, so renaming a node without
                                                    // renaming its lookup here makes the command fail
                                                    // when run.
                                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                                    String id = StringArgumentType.getString(ctx, "id");
                                                    boolean hasKey = BoolArgumentType.getBool(ctx, "key");
                                                    return setPlayerKey(ctx, target, id, hasKey);
                                                })
                                        )
                                )
                        )
                )
                .then(
                    class_2170.method_9247("reload")
                        .executes(PortalCommand::reloadPortals)
                )
        );
    }

    /**
     * Returns 1 only when the source is a player (method_43737); console or command-block sources
     * get 0 and nothing opens.
     */
    private static int openMenu(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (src.method_43737()) {
            MenuManager.openMainMenu(src.method_44023());
            return 1;
        }
        return 0;
    }

    /**
     * Same player-only check as openMenu, returning 0 when no player issued the command.
     */
    private static int giveWand(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (src.method_43737()) {
            class_3222 player = src.method_44023();
            giveMainWand(player);
            return 1;
        }
        return 0;
    }

    /**
     * Public so other code can give the wand without going through the command. The configured
     * string is parsed into an identifier; if parsing yields null or the registry lookup returns
     * class_1802.field_8162, which is treated as an unknown id, the wand falls back to
     * class_1802.field_8647. A misspelled wand_item therefore still produces a wand rather than
     * nothing.
     */
    public static void giveMainWand(class_3222 player) {
        String wandItemStr = PortalManager.getInstance().getWandItem();
        class_2960 itemId = class_2960.method_12829(wandItemStr);
        class_1792 itemType = class_1802.field_8647;
        if (itemId != null && class_7923.field_41178.method_10223(itemId) != class_1802.field_8162) {
            itemType = class_7923.field_41178.method_10223(itemId);
        }
        class_1799 wand = new class_1799(itemType);
        // Both components are set before the stack is inserted, so the stack in the inventory
        // already carries the styled name and the true flag.
        wand.method_57379(class_9334.field_49631, class_2561.method_43470("APS Area Wand").method_27695(class_124.field_1076, class_124.field_1067));
        wand.method_57379(class_9334.field_49641, true);
        player.method_31548().method_7398(wand);
        player.method_7353(class_2561.method_43470("Main Area Wand received!").method_27692(class_124.field_1060), false);
    }

    private static int giveSubWandCommand(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (src.method_43737()) {
            class_3222 player = src.method_44023();
            giveSubsectionWand(player);
            return 1;
        }
        return 0;
    }

    /**
     * Same steps as giveMainWand, but it reads subsection_wand_item, falls back to
     * class_1802.field_8876 and uses its own name and colour, so the two wands differ by name even
     * when both are configured to the same item.
     */
    public static void giveSubsectionWand(class_3222 player) {
        String subWandItemStr = PortalManager.getInstance().getSubsectionWandItem();
        class_2960 subItemId = class_2960.method_12829(subWandItemStr);
        class_1792 subItemType = class_1802.field_8876;
        if (subItemId != null && class_7923.field_41178.method_10223(subItemId) != class_1802.field_8162) {
            subItemType = class_7923.field_41178.method_10223(subItemId);
        }
        class_1799 subWand = new class_1799(subItemType);
        subWand.method_57379(class_9334.field_49631, class_2561.method_43470("APS Subsection Wand").method_27695(class_124.field_1075, class_124.field_1067));
        subWand.method_57379(class_9334.field_49641, true);
        player.method_31548().method_7398(subWand);
        player.method_7353(class_2561.method_43470("APS Subsection Wand received!").method_27692(class_124.field_1060), false);
    }

    /**
     * Unknown area ids are refused, so no key tag is ever set for an area that does not exist. The
     * area lookup is case-sensitive while PortalManager lowercases the tag, so the id must match
     * the area exactly even though the key itself ignores case.
     */
    private static int setPlayerKey(CommandContext<class_2168> ctx, class_3222 target, String id, boolean hasKey) {
        class_2168 src = ctx.getSource();
        PortalManager mgr = PortalManager.getInstance();
        if (mgr.getPortal(id) == null) {
            src.method_9213(class_2561.method_43470("Area '" + id + "' does not exist.").method_27692(class_124.field_1061));
            return 0;
        }
        mgr.setPlayerKey(target, id, hasKey);
        src.method_9226(() -> class_2561.method_43470("Key state for " + target.method_5477().getString() + " on area '" + id + "' set to " + hasKey + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Re-runs init, which re-reads config.properties and areas.dat and replaces in-memory areas,
     * so area changes made in place but never saved are lost; per-player presence tracking is
     * kept, so players already inside an area are not triggered again.
     */
    private static int reloadPortals(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        PortalManager.getInstance().init(src.method_9211());
        src.method_9226(() -> class_2561.method_43470("Reloaded areas and settings.").method_27692(class_124.field_1060), true);
        return 1;
    }
}
