/*
 * Mod entry point that connects server events to the area system. PortalManager is initialized
 * when the server starts, told to stop when the server is stopping, and ticked at the end of every
 * server tick. Commands come from PortalCommand, and every chat message passes through MenuManager
 * so a pending prompt can swallow it. A held item named as a wand turns clicks into selection
 * corners: left-click on a block sets corner 1, right-click on a block sets corner 2, and
 * right-click in the air with the area wand opens the main menu.
 */
package com.quadevex;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuadeVexMod implements ModInitializer {
    public static final String MOD_ID = "apsareas";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing APS Areas Mod");

        ServerLifecycleEvents.SERVER_STARTED.register(server -> PortalManager.getInstance().init(server));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> PortalManager.getInstance().onServerStop());

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            PortalCommand.register(dispatcher);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            PortalManager.getInstance().tick(server);
        });

        // Register Chat Events
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // The lambda returns whatever MenuManager.handleChatInput returns, so false stops the
            // message from being broadcast. Only the message's plain string is passed.
            return MenuManager.handleChatInput(sender, message.method_46291().getString());
        });

        // Register Wand For Left-Click (Attack)
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            if (!world.method_8608() && !player.method_7325()) {
                // The stack is read the same way whatever hand is involved. This callback has no
                // hand check.
                class_1799 stack = player.method_6047();

                // The area wand is tested first. An item whose name contains both wand texts is
                // treated as the area wand.
                if (isWand(stack)) {
                    SelectionManager.setPos1(player.method_5667(), pos);
                    player.method_7353(
                            class_2561.method_43470("Pos 1 set to " + pos.method_23854()).method_27692(class_124.field_1076), false);
                    // A result other than the PASS returned at the end stops further handling of
                    // this click, so the wand does not go on to hit the block.
                    return class_1269.field_5812;
                } else if (isSubsectionWand(stack)) {
                    SubSelectionManager.setPos1(player.method_5667(), pos);
                    player.method_7353(
                            class_2561.method_43470("Subsection Pos 1 set to " + pos.method_23854()).method_27692(class_124.field_1075), false); // AQUA
                    return class_1269.field_5812;
                }
            }
            return class_1269.field_5811; // PASS
        });

        // Register Wand For Right-Click (Use Block)
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // The held stack is read the same way whatever hand fired the event. The hand check
            // stops one click from being handled once per hand.
            if (!world.method_8608() && !player.method_7325() && hand == class_1268.field_5808) {
                class_1799 stack = player.method_6047();

                if (isWand(stack)) {
                    // The corner is the clicked block itself, not the space next to the clicked
                    // face.
                    class_2338 pos = hitResult.method_17777();
                    SelectionManager.setPos2(player.method_5667(), pos);
                    player.method_7353(
                            class_2561.method_43470("Pos 2 set to " + pos.method_23854()).method_27692(class_124.field_1076), false);
                    return class_1269.field_5812;
                } else if (isSubsectionWand(stack)) {
                    class_2338 pos = hitResult.method_17777();
                    SubSelectionManager.setPos2(player.method_5667(), pos);
                    player.method_7353(
                            class_2561.method_43470("Subsection Pos 2 set to " + pos.method_23854()).method_27692(class_124.field_1075), false);
                    return class_1269.field_5812;
                }
            }
            return class_1269.field_5811;
        });

        // Register Wand For Right-Click In Air (Use Item)
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Only open on the main hand
            if (!world.method_8608() && hand == class_1268.field_5808) {
                class_1799 stack = player.method_6047();
                if (isWand(stack)) {
                    // The cast relies on the world check above, which limits this to the side
                    // where players are server players.
                    MenuManager.openMainMenu((class_3222) player);
                    return class_1271.method_22427(stack);
                } else if (isSubsectionWand(stack)) {
                    // The subsection wand only marks corners. Subsections are added from the edit
                    // menu's Add Subsection button.
                    player.method_7353(
                            class_2561.method_43470("Use the shovel selection inside an area's edit menu to add a subsection.").method_27692(class_124.field_1075), false);
                    return class_1271.method_22427(stack);
                }
            }
            // Non-wand items pass through unchanged for normal use.
            return class_1271.method_22430(player.method_5998(hand));
        });
    }

    private boolean isWand(class_1799 stack) {
        if (stack.method_7960())
            return false;
        class_2561 customName = stack.method_57824(class_9334.field_49631);
        // The match is a substring test on the custom name, and the item type is not checked. A
        // stack named "Old APS Area Wand" also counts, while a stack with no custom name never
        // does.
        return customName != null && customName.getString().contains("APS Area Wand");
    }

    private boolean isSubsectionWand(class_1799 stack) {
        if (stack.method_7960())
            return false;
        class_2561 customName = stack.method_57824(class_9334.field_49631);
        // This uses the same substring rule as isWand, with the subsection wand text.
        return customName != null && customName.getString().contains("APS Subsection Wand");
    }
}
