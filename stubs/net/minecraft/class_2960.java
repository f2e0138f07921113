/* Stand-in for Minecraft's Identifier (class_2960): a namespace and a path, "minecraft" when none is given. */
package net.minecraft;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record class_2960(String namespace, String path) {
    private static final Pattern ID = Pattern.compile("(?:([a-z0-9_.-]*):)?([a-z0-9_.\\-/]*)");

    /** Returns null for text that is no valid id, such as one with capitals or spaces. */
    public static class_2960 method_12829(String id) {
        Matcher m = ID.matcher(id);
        if (!m.matches()) return null;
        return new class_2960(m.group(1) == null || m.group(1).isEmpty() ? "minecraft" : m.group(1), m.group(2));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
