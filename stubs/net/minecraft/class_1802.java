/* Stand-in for Minecraft's Items (class_1802): the items APS Areas names, each in the item registry. */
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8647 = register("wooden_pickaxe");
    public static final class_1792 field_8876 = register("wooden_shovel");
    public static final class_1792 field_8895 = register("map");
    public static final class_1792 field_8687 = register("emerald");
    public static final class_1792 field_8557 = register("clock");
    public static final class_1792 field_8674 = register("writable_book");
    public static final class_1792 field_8594 = register("iron_door");
    public static final class_1792 field_8634 = register("ender_pearl");
    public static final class_1792 field_8255 = register("shield");
    public static final class_1792 field_8866 = register("command_block");
    public static final class_1792 field_8626 = register("tnt");
    public static final class_1792 field_8077 = register("barrier");
    public static final class_1792 field_8107 = register("arrow");

    /**
     * Unlike Minecraft's items, each item here holds only its id, with no settings such as stack
     * size or durability.
     */
    private static class_1792 register(String path) {
        class_2960 id = class_2960.method_12829(path);
        return class_7923.field_41178.register(id, new class_1792(id));
    }
}
