/*
 * A menu with a set number of rows whose container slots act as buttons rather than item storage.
 * A click inside the container is passed to MenuManager.handleClick along with the stored menu
 * type and area ID, and the menu is then re-synced so no item appears moved. Shift-clicks from the
 * player's own inventory are dropped. Every other click goes through normal handling.
 */
package com.quadevex;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_3917;

public class AreaMenu extends class_1707 {

    /**
     * MenuManager.handleClick compares this value against "MAIN" and "EDIT". Any other value makes
     * every button click do nothing.
     */
    private final String menuType; // "MAIN" or "EDIT"
    /**
     * This is null for the main menu. In that case handleClick skips the edit branch.
     */
    private final String portalId;

    public AreaMenu(int syncId, class_1661 playerInventory, class_1263 inventory, int rows, String menuType,
            String portalId) {
        super(getScreenHandlerType(rows), syncId, playerInventory, inventory, rows);
        this.menuType = menuType;
        this.portalId = portalId;
    }

    /**
     * Row counts 1 to 5 each get their own type. Any other value, including the 6 used by the main
     * menu, falls to the default.
     */
    private static class_3917<class_1707> getScreenHandlerType(int rows) {
        return switch (rows) {
            case 1 -> class_3917.field_18664;
            case 2 -> class_3917.field_18665;
            case 3 -> class_3917.field_17326;
            case 4 -> class_3917.field_18666;
            case 5 -> class_3917.field_18667;
            default -> class_3917.field_17327;
        };
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // If the slot clicked is inside our custom inventory size
        if (slotIndex >= 0 && slotIndex < this.method_7629().method_5439()) {
            MenuManager.handleClick(player, slotIndex, menuType, portalId);
            this.method_7623(); // Force synchronization
            // Returning here skips the superclass, so the clicked icon is never picked up or
            // moved.
            return;
        }

        // Prevent shift-clicking from player inventory into our menu
        if (actionType == class_1713.field_7794) {
            return;
        }

        // Only clicks in the player's own inventory area reach this point.
        super.method_7593(slotIndex, button, actionType, player);
    }
}
