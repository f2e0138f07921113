/* Stand-in for Minecraft's ItemStack (class_1799): one item with its data components. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162);

    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_7960() {
        return item == class_1802.field_8162;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    /** How the stand-in server prints a stack: its name, its item, a glint mark and its lore. */
    @Override
    public String toString() {
        class_2561 name = method_57824(class_9334.field_49631);
        class_9290 lore = method_57824(class_9334.field_49632);
        return (name == null ? item.toString() : name.getString() + " (" + item + ")")
                + (Boolean.TRUE.equals(method_57824(class_9334.field_49641)) ? " [glint]" : "")
                + (lore == null ? "" : " - " + lore.lines().stream().map(class_2561::getString).collect(Collectors.joining(" | ")));
    }
}
