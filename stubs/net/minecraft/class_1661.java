/*
 * Stand-in for Minecraft's PlayerInventory (class_1661): 36 slots, the first nine the hotbar, one
 * of which is selected for the main hand.
 */
package net.minecraft;

public class class_1661 extends class_1277 {
    public int selectedSlot;

    public class_1661() {
        super(36);
    }

    public class_1799 getMainHandStack() {
        return method_5438(selectedSlot);
    }

    /** Puts the stack in the first empty slot; with none free it would drop, which here loses it. */
    public void method_7398(class_1799 stack) {
        for (int i = 0; i < method_5439(); i++) {
            if (method_5438(i).method_7960()) {
                method_5447(i, stack);
                return;
            }
        }
    }
}
