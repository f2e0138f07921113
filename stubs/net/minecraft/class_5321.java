/*
 * Stand-in for Minecraft's RegistryKey (class_5321): one instance per registry and id, so keys
 * compare with ==.
 */
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    private static final Map<String, class_5321<?>> INSTANCES = new ConcurrentHashMap<>();
    private static final class_2960 ROOT = class_2960.method_12829("root");

    private final class_2960 value;

    private class_5321(class_2960 value) {
        this.value = Objects.requireNonNull(value);
    }

    public static <T> class_5321<T> method_29179(class_5321<?> registry, class_2960 value) {
        return intern(registry.value, value);
    }

    /** The key naming a registry itself, such as the registry of dimensions. */
    public static <T> class_5321<T> ofRegistry(class_2960 id) {
        return intern(ROOT, id);
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> intern(class_2960 registry, class_2960 value) {
        return (class_5321<T>) INSTANCES.computeIfAbsent(registry + " " + value, k -> new class_5321<>(value));
    }

    public class_2960 method_29177() {
        return value;
    }
}
