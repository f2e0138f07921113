/*
 * Holds each player's two subsection wand corners in memory, keyed by UUID, apart from the area
 * wand's corners in SelectionManager; corners can be set in either order and nothing is written to
 * disk.
 */
package com.quadevex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;

public class SubSelectionManager {
    private static final Map<UUID, Selection> selections = new HashMap<>();

    public static void setPos1(UUID uuid, class_2338 pos) {
        selections.computeIfAbsent(uuid, k -> new Selection()).pos1 = pos;
    }

    public static void setPos2(UUID uuid, class_2338 pos) {
        selections.computeIfAbsent(uuid, k -> new Selection()).pos2 = pos;
    }

    /**
     * Returns null for a player who has set neither corner.
     */
    public static Selection getSelection(UUID uuid) {
        return selections.get(uuid);
    }

    public static class Selection extends SelectionManager.Selection {
    }
}
