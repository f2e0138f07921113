/*
 * Holds each player's two corner picks in memory, keyed by UUID; corners can be set in either
 * order and nothing is written to disk.
 */
package com.quadevex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;

public class SelectionManager {
    private static final Map<UUID, Selection> selections = new HashMap<>();

    public static void setPos1(UUID uuid, class_2338 pos) {
        selections.computeIfAbsent(uuid, k -> new Selection()).pos1 = pos;
    }

    public static void setPos2(UUID uuid, class_2338 pos) {
        selections.computeIfAbsent(uuid, k -> new Selection()).pos2 = pos;
    }

    /**
     * Returns null for a player who has set neither corner; isComplete tells whether both corners
     * are present.
     */
    public static Selection getSelection(UUID uuid) {
        return selections.get(uuid);
    }

    public static void clearSelection(UUID uuid) {
        selections.remove(uuid);
    }

    public static class Selection {
        public class_2338 pos1;
        public class_2338 pos2;

        public boolean isComplete() {
            return pos1 != null && pos2 != null;
        }
    }
}
