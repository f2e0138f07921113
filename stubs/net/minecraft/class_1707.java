/*
 * Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): a chest screen over an
 * inventory. Moving items between slots is the game's own work and is not modelled, and there is
 * no client to send content updates to.
 */
package net.minecraft;

public class class_1707 {
    private final class_1263 inventory;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        this.inventory = inventory;
    }

    public class_1263 method_7629() {
        return inventory;
    }

    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
    }

    public void method_7623() {
    }
}
