/*
 * Builds the area-management menus and drives the chat prompts that follow them. openMainMenu and
 * openEditMenu fill a fresh inventory with icon stacks and open it in an AreaMenu. AreaMenu sends
 * clicks back to handleClick, which maps slot numbers to actions, saves changes through
 * PortalManager and usually reopens a menu to show the new state. Actions that need typed text
 * close the menu and record a ChatState for the player. handleChatInput then consumes the next
 * chat message, acts on it, and either ends the prompt or chains to the next one. Both maps are
 * keyed by player UUID and shared by all these methods.
 */
package com.quadevex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public class MenuManager {

    /**
     * NONE is never stored. It is what getOrDefault returns for a player with no pending prompt.
     */
    public enum ChatState {
        NONE,
        WAITING_FOR_ID,
        WAITING_FOR_COMMAND,
        WAITING_FOR_BLOCKED_MSG,
        WAITING_FOR_TICK_RATE,
        WAITING_FOR_EDIT_COMMAND
    }

    /**
     * An entry exists only from startChatPrompt until the player's next chat message, which
     * removes it.
     */
    private static final Map<UUID, ChatState> chatStates = new ConcurrentHashMap<>();
    /**
     * This carries an area ID across prompts. It holds the new ID between WAITING_FOR_ID and
     * WAITING_FOR_COMMAND, or the existing area being edited for WAITING_FOR_EDIT_COMMAND.
     */
    private static final Map<UUID, String> pendingAreaIds = new ConcurrentHashMap<>();

    public static void openMainMenu(class_3222 player) {
        // 54 slots are 6 rows of 9, matching the 6 rows passed to AreaMenu. Slots 0 to 44 list
        // areas and slots 45 to 53 form the button row.
        class_1277 inv = new class_1277(54);

        // Area list (up to 45 slots: rows 0-4)
        Collection<PortalData> portals = PortalManager.getInstance().getAllPortals();
        // i is both the slot and the area's position in getAllPortals iteration order. handleClick
        // relies on the same order. With 50 areas, only the first 45 are shown.
        int i = 0;
        for (PortalData portal : portals) {
            if (i >= 45)
                break;
            inv.method_5447(i++, createIcon(class_1802.field_8895, "Area: " + portal.getId(),
                    "Locked: " + portal.isLocked(),
                    "TPA Allowed: " + portal.isTpaAllowed(),
                    "Block Entry: " + portal.isBlockEntry(),
                    "Click to edit."));
        }

        // Bottom row buttons
        inv.method_5447(45, createIcon(class_1802.field_8687, "Create New Area", "Requires pickaxe wand selection."));
        inv.method_5447(46, createIcon(class_1802.field_8876, "Get Subsection Wand", "Click to receive shovel wand."));
        inv.method_5447(47, createIcon(class_1802.field_8557, "Edit Tick Rate",
                "Current: " + PortalManager.getInstance().getCheckIntervalTicks()));
        inv.method_5447(49, createIcon(class_1802.field_8674, "Edit Blocked Message", "Click to change message."));

        // The lambda captures the inventory filled above. Each call builds a new inventory, so
        // menus never share state.
        player.method_17355(new class_747(
                (syncId, playerInv, p) -> new AreaMenu(syncId, playerInv, inv, 6, "MAIN", null),
                class_2561.method_43470("APS Areas - Main Menu")));
    }

    public static void openEditMenu(class_3222 player, String portalId) {
        PortalData portal = PortalManager.getInstance().getPortal(portalId);
        // For an unknown ID no menu opens, and whatever screen was open stays as it was.
        if (portal == null)
            return;

        // 27 slots are 3 rows, matching the 3 rows passed to AreaMenu. Buttons sit in slots 10 to
        // 16 of the middle row, with Back in slot 26.
        class_1277 inv = new class_1277(27);

        inv.method_5447(10, createIcon(class_1802.field_8594, "Toggle Lock",
                "Currently: " + (portal.isLocked() ? "Locked" : "Unlocked")));
        inv.method_5447(11, createIcon(class_1802.field_8634, "Toggle TPA",
                "Currently: " + (portal.isTpaAllowed() ? "Allowed" : "Blocked")));
        inv.method_5447(12, createIcon(class_1802.field_8255, "Toggle Block Entry",
                "Currently: " + (portal.isBlockEntry() ? "Blocking Entry" : "Allowing Entry")));
        inv.method_5447(13, createIcon(class_1802.field_8866, "Edit Commands",
                "Click to enter new commands via chat."));
        inv.method_5447(14, createIcon(class_1802.field_8876, "Add Subsection",
                "Add current shovel selection (" + portal.getSubsections().size() + " active)"));
        inv.method_5447(15, createIcon(class_1802.field_8626, "Clear Subsections", "Remove all exemption zones."));
        inv.method_5447(16, createIcon(class_1802.field_8077, "Delete Area", "Click to permanently remove."));
        inv.method_5447(26, createIcon(class_1802.field_8107, "Back", "Return to main menu."));

        player.method_17355(new class_747(
                (syncId, playerInv, p) -> new AreaMenu(syncId, playerInv, inv, 3, "EDIT", portalId),
                class_2561.method_43470("Editing: " + portalId)));
    }

    public static void handleClick(class_1657 entity, int slot, String menuType, String portalId) {
        // Clicks from anything other than a server player are ignored.
        if (!(entity instanceof class_3222 player))
            return;

        if (menuType.equals("MAIN")) {
            if (slot < 45) {
                Collection<PortalData> portals = PortalManager.getInstance().getAllPortals();
                // The slot indexes the current collection, not the one shown when the menu opened.
                // If areas were added or removed meanwhile, the slot can point at a different
                // area. If it is past the end, for example slot 3 with only 3 areas, nothing
                // happens.
                if (slot < portals.size()) {
                    String clickedId = portals.toArray(new PortalData[0])[slot].getId();
                    openEditMenu(player, clickedId);
                }
            } else if (slot == 45) {
                SelectionManager.Selection sel = SelectionManager.getSelection(player.method_5667());
                // Both corners must be set with the pickaxe wand. Otherwise the player gets a red
                // notice and the menu closes.
                if (sel != null && sel.isComplete()) {
                    // The menu is closed before prompting so the player can type the reply in
                    // chat.
                    player.method_7346();
                    startChatPrompt(player, ChatState.WAITING_FOR_ID, "Type a single-word ID for the new area (or 'cancel'):");
                } else {
                    player.method_7353(class_2561.method_43470("Select 2 points with the pickaxe wand first!").method_27692(class_124.field_1061), false);
                    player.method_7346();
                }
            } else if (slot == 46) {
                player.method_7346();
                PortalCommand.giveSubsectionWand(player);
            } else if (slot == 47) {
                player.method_7346();
                startChatPrompt(player, ChatState.WAITING_FOR_TICK_RATE, "Type the new check interval in ticks (or 'cancel'):");
            } else if (slot == 49) {
                player.method_7346();
                startChatPrompt(player, ChatState.WAITING_FOR_BLOCKED_MSG, "Type the new blocked access message (or 'cancel'):");
            }
        } else if (menuType.equals("EDIT") && portalId != null) {
            PortalData portal = PortalManager.getInstance().getPortal(portalId);
            // The area may have been deleted while this menu was open. If so, the player is sent
            // back to the main menu.
            if (portal == null) {
                openMainMenu(player);
                return;
            }

            if (slot == 10) { // Toggle Lock
                portal.setLocked(!portal.isLocked());
                PortalManager.getInstance().savePortals();
                // Reopening rebuilds the icons, so the "Currently:" lore shows the toggled value.
                openEditMenu(player, portalId);
            } else if (slot == 11) { // Toggle TPA
                portal.setTpaAllowed(!portal.isTpaAllowed());
                PortalManager.getInstance().savePortals();
                openEditMenu(player, portalId);
            } else if (slot == 12) { // Toggle Block Entry
                portal.setBlockEntry(!portal.isBlockEntry());
                PortalManager.getInstance().savePortals();
                openEditMenu(player, portalId);
            } else if (slot == 13) { // Edit Cmds
                player.method_7346(); // Close menu
                // The area ID is stored before the prompt. WAITING_FOR_EDIT_COMMAND reads it back
                // and removes it.
                pendingAreaIds.put(player.method_5667(), portalId);
                startChatPrompt(player, ChatState.WAITING_FOR_EDIT_COMMAND, "Type new commands separated by ';;' (or 'cancel'):");
            } else if (slot == 14) { // Add Subsection
                SubSelectionManager.Selection subSel = SubSelectionManager.getSelection(player.method_5667());
                if (subSel != null && subSel.isComplete()) {
                    portal.addSubsection(new PortalData.SubSection(subSel.pos1, subSel.pos2));
                    PortalManager.getInstance().savePortals();
                    player.method_7353(class_2561.method_43470("Subsection added successfully!").method_27692(class_124.field_1060), false);
                    openEditMenu(player, portalId);
                } else {
                    // On failure the edit menu stays open and nothing is saved.
                    player.method_7353(class_2561.method_43470("Make a selection with the subsection shovel wand first!").method_27692(class_124.field_1061), false);
                }
            } else if (slot == 15) { // Clear Subsections
                portal.clearSubsections();
                PortalManager.getInstance().savePortals();
                player.method_7353(class_2561.method_43470("Subsections cleared.").method_27692(class_124.field_1060), false);
                openEditMenu(player, portalId);
            } else if (slot == 16) { // Delete
                PortalManager.getInstance().removePortal(portalId);
                player.method_7353(class_2561.method_43470("Area deleted.").method_27692(class_124.field_1060), false);
                openMainMenu(player);
            } else if (slot == 26) { // Back
                openMainMenu(player);
            }
        }
    }

    /**
     * A new prompt overwrites any pending state for the player, so only one prompt is active at a
     * time.
     */
    private static void startChatPrompt(class_3222 player, ChatState state, String message) {
        chatStates.put(player.method_5667(), state);
        player.method_7353(class_2561.method_43470(message).method_27695(class_124.field_1054, class_124.field_1067), false);
    }

    /**
     * Returns true to let the message reach public chat and false to suppress it. QuadeVexMod
     * passes this value straight to the chat event.
     */
    public static boolean handleChatInput(class_3222 player, String message) {
        ChatState state = chatStates.getOrDefault(player.method_5667(), ChatState.NONE);
        if (state == ChatState.NONE)
            return true; // Let the message go through to global chat

        // The state is removed before the input is handled. Any reply, even an invalid one,
        // therefore ends the prompt. Only WAITING_FOR_ID sets a new state, by chaining to the
        // command prompt.
        chatStates.remove(player.method_5667());

        // "cancel" is matched case-insensitively, so "CANCEL" also stops the action.
        if (message.equalsIgnoreCase("cancel")) {
            player.method_7353(class_2561.method_43470("Action cancelled.").method_27692(class_124.field_1061), false);
            return false; // Cancel global chat
        }

        switch (state) {
            case WAITING_FOR_ID:
                // Only the first space-separated word is kept. Typing "spawn area" gives the ID
                // "spawn".
                String id = message.split(" ")[0]; // Enforce single word
                // A duplicate ID ends the whole creation flow, and the player has to start again
                // from the menu.
                if (PortalManager.getInstance().getPortal(id) != null) {
                    player.method_7353(class_2561.method_43470("ID already exists! Action cancelled.").method_27692(class_124.field_1061), false);
                    return false;
                }
                pendingAreaIds.put(player.method_5667(), id);
                startChatPrompt(player, ChatState.WAITING_FOR_COMMAND, "ID set to '" + id + "'. Now type commands separated by ';;' (or 'cancel'):");
                break;
            case WAITING_FOR_COMMAND:
                // The stored ID is removed whether or not creation succeeds. If the selection was
                // cleared or left incomplete meanwhile, nothing is created and no message is sent.
                String pendingId = pendingAreaIds.remove(player.method_5667());
                SelectionManager.Selection sel = SelectionManager.getSelection(player.method_5667());
                if (pendingId != null && sel != null && sel.isComplete()) {
                    // Commands are split on ";;" and trimmed. "say hi ;; give @p stone" becomes
                    // "say hi" and "give @p stone".
                    List<String> commands = Arrays.stream(message.split(";;")).map(String::trim)
                            .collect(Collectors.toList());
                    PortalManager.getInstance()
                            .addPortal(new PortalData(pendingId, sel.pos1, sel.pos2,
                                    player.method_37908().method_27983(), commands, false, true, false, new ArrayList<>()));
                    // Clearing the selection means the next area needs two fresh corners.
                    SelectionManager.clearSelection(player.method_5667());
                    player.method_7353(class_2561.method_43470("Area '" + pendingId + "' created!").method_27692(class_124.field_1060), false);
                }
                break;
            case WAITING_FOR_BLOCKED_MSG:
                // The whole message is stored as typed, spaces included.
                PortalManager.getInstance().setBlockedMessage(message);
                player.method_7353(class_2561.method_43470("Blocked message updated.").method_27692(class_124.field_1060), false);
                break;
            case WAITING_FOR_TICK_RATE:
                try {
                    // Any value parseInt accepts is passed on, including 0 or negative numbers.
                    // Input such as "20 ticks" or "1.5" throws and cancels the action.
                    int ticks = Integer.parseInt(message);
                    PortalManager.getInstance().setCheckIntervalTicks(ticks);
                    player.method_7353(class_2561.method_43470("Tick rate updated to " + ticks + ".").method_27692(class_124.field_1060), false);
                } catch (NumberFormatException e) {
                    player.method_7353(class_2561.method_43470("Invalid number. Action cancelled.").method_27692(class_124.field_1061), false);
                }
                break;
            case WAITING_FOR_EDIT_COMMAND:
                String eid = pendingAreaIds.remove(player.method_5667());
                // If the area was deleted before the reply arrived, getPortal finds nothing and
                // the reply is consumed with no message.
                PortalData portal = PortalManager.getInstance().getPortal(eid);
                if (portal != null) {
                    portal.setCommands(Arrays.stream(message.split(";;")).map(String::trim).collect(Collectors.toList()));
                    PortalManager.getInstance().savePortals();
                    player.method_7353(class_2561.method_43470("Commands updated for '" + eid + "'.").method_27692(class_124.field_1060), false);
                }
                break;
        }

        return false; // Consume message
    }

    /**
     * The name is set with two formatting styles and each lore string becomes one line in a single
     * style, in the given order. This is the same name component that QuadeVexMod reads to
     * recognize wands.
     */
    private static class_1799 createIcon(class_1792 item, String name, String... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name).method_27695(class_124.field_1054, class_124.field_1067));

        List<class_2561> loreTexts = new ArrayList<>();
        for (String line : lore) {
            loreTexts.add(class_2561.method_43470(line).method_27692(class_124.field_1080));
        }

        stack.method_57379(class_9334.field_49632, new class_9290(loreTexts));
        return stack;
    }
}
