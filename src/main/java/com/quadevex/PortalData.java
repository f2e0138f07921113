/*
 * Holds one named box-shaped area in a single dimension, with its command list, lock,
 * teleport-request and block-entry flags and a list of carved-out subsections, and converts it to
 * and from one line of text. Containment is computed from the two corners as given, so corner
 * order never matters, and any point inside a subsection counts as outside the area. serialize and
 * deserialize must agree on field order and separators; PortalManager writes one serialize line
 * per area and reads each back through deserialize.
 */
package com.quadevex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * The id, corners and dimension are final, so moving or renaming an area means building a new
 * instance, while the flags and lists change in place.
 */
public class PortalData {
    private final String id;
    private final class_2338 pos1;
    private final class_2338 pos2;
    private final class_5321<class_1937> dimension;
    private List<String> commands;
    private boolean locked;
    private boolean tpaAllowed;
    private boolean blockEntry;
    private final List<SubSection> subsections;

    // Sub-selection region logic
    public static class SubSection {
        public final class_2338 pos1;
        public final class_2338 pos2;

        public SubSection(class_2338 pos1, class_2338 pos2) {
            this.pos1 = pos1;
            this.pos2 = pos2;
        }

        /**
         * Sorts each axis into min and max and tests inclusively, so both corner blocks are
         * inside. A selection whose corners share one Y is treated as three blocks tall: corners
         * at y=64 give a range of 64 to 66, so a flat selection still contains positions up to two
         * blocks above it.
         */
        public boolean contains(class_2338 point) {
            int minX = Math.min(pos1.method_10263(), pos2.method_10263());
            int maxX = Math.max(pos1.method_10263(), pos2.method_10263());
            int minY = Math.min(pos1.method_10264(), pos2.method_10264());
            int maxY = Math.max(pos1.method_10264(), pos2.method_10264());
            int minZ = Math.min(pos1.method_10260(), pos2.method_10260());
            int maxZ = Math.max(pos1.method_10260(), pos2.method_10260());

            if (minY == maxY) {
                maxY += 2;
            }

            return point.method_10263() >= minX && point.method_10263() <= maxX &&
                   point.method_10264() >= minY && point.method_10264() <= maxY &&
                   point.method_10260() >= minZ && point.method_10260() <= maxZ;
        }

        /**
         * Writes six comma-separated integers, first corner then second, such as
         * "0,64,0,10,70,10"; deserialize reads them back in the same order.
         */
        public String serialize() {
            return String.format("%d,%d,%d,%d,%d,%d",
                    pos1.method_10263(), pos1.method_10264(), pos1.method_10260(),
                    pos2.method_10263(), pos2.method_10264(), pos2.method_10260());
        }

        /**
         * Needs at least six integer fields: fewer throw ArrayIndexOutOfBoundsException and
         * non-numbers throw NumberFormatException, both caught for the whole line by
         * PortalData.deserialize. Fields past the sixth are ignored.
         */
        public static SubSection deserialize(String data) {
            String[] coords = data.split(",");
            return new SubSection(
                new class_2338(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2])),
                new class_2338(Integer.parseInt(coords[3]), Integer.parseInt(coords[4]), Integer.parseInt(coords[5]))
            );
        }
    }

    /**
     * Both lists are copied, so later changes to the caller's lists do not reach this area;
     * getCommands and getSubsections then hand out these internal lists, and changes made through
     * them alter the area directly without anything being saved.
     */
    public PortalData(String id, class_2338 pos1, class_2338 pos2, class_5321<class_1937> dimension, List<String> commands, boolean locked, boolean tpaAllowed, boolean blockEntry, List<SubSection> subsections) {
        this.id = id;
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.dimension = dimension;
        this.commands = new ArrayList<>(commands);
        this.locked = locked;
        this.tpaAllowed = tpaAllowed;
        this.blockEntry = blockEntry;
        this.subsections = new ArrayList<>(subsections);
    }

    public String getId() { return id; }
    public List<String> getCommands() { return commands; }
    public void setCommands(List<String> commands) { this.commands = new ArrayList<>(commands); }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public boolean isTpaAllowed() { return tpaAllowed; }
    public void setTpaAllowed(boolean tpaAllowed) { this.tpaAllowed = tpaAllowed; }
    public boolean isBlockEntry() { return blockEntry; }
    public void setBlockEntry(boolean blockEntry) { this.blockEntry = blockEntry; }
    public List<SubSection> getSubsections() { return subsections; }
    public void addSubsection(SubSection sub) { subsections.add(sub); }
    public void clearSubsections() { subsections.clear(); }

    /**
     * Checks in three steps: a different dimension key returns false, then a position inside any
     * subsection returns false even when it lies within the outer bounds, then the same inclusive
     * box test as SubSection.contains, including the three-block height for flat selections.
     * Subsections are only reached after the dimension check, so they always belong to the area's
     * dimension.
     */
    public boolean isPlayerInside(class_2338 playerPos, class_5321<class_1937> playerDim) {
        if (playerDim != this.dimension) return false;

        // If player is in any subsection, they are NOT in the parent restricted area logically
        for (SubSection sub : subsections) {
            if (sub.contains(playerPos)) {
                return false;
            }
        }

        int minX = Math.min(pos1.method_10263(), pos2.method_10263());
        int maxX = Math.max(pos1.method_10263(), pos2.method_10263());
        int minY = Math.min(pos1.method_10264(), pos2.method_10264());
        int maxY = Math.max(pos1.method_10264(), pos2.method_10264());
        int minZ = Math.min(pos1.method_10260(), pos2.method_10260());
        int maxZ = Math.max(pos1.method_10260(), pos2.method_10260());

        if (minY == maxY) {
            maxY += 2;
        }

        return playerPos.method_10263() >= minX && playerPos.method_10263() <= maxX &&
               playerPos.method_10264() >= minY && playerPos.method_10264() <= maxY &&
               playerPos.method_10260() >= minZ && playerPos.method_10260() <= maxZ;
    }

    /**
     * Produces id|dimension|x,y,z|x,y,z|locked|tpaAllowed|blockEntry|commands|subsections, joining
     * commands with ";;" and subsections with "@@", and writing "none" when there are no
     * subsections. An unlocked area with one command and no subsections ends in
     * "|false|true|false|say hi|none". Nothing is escaped, so these separators must not appear
     * inside ids or commands.
     */
    public String serialize() {
        String cmds = String.join(";;", commands);
        StringBuilder subStr = new StringBuilder();
        for (int i = 0; i < subsections.size(); i++) {
            subStr.append(subsections.get(i).serialize());
            if (i < subsections.size() - 1) subStr.append("@@");
        }
        if (subStr.isEmpty()) subStr.append("none");
        
        return String.format("%s|%s|%d,%d,%d|%d,%d,%d|%b|%b|%b|%s|%s",
                id, dimension.method_29177().toString(),
                pos1.method_10263(), pos1.method_10264(), pos1.method_10260(),
                pos2.method_10263(), pos2.method_10264(), pos2.method_10260(),
                locked, tpaAllowed, blockEntry, cmds, subStr.toString());
    }

    /**
     * Any parsing problem is logged and null is returned instead of an exception, so one bad line
     * never stops the rest of a file from loading.
     */
    public static PortalData deserialize(String line) {
        try {
            String[] parts = line.split("\\|");
            String id = parts[0];
            
            class_5321<class_1937> dim = class_5321.method_29179(
                class_7924.field_41223,
                class_2960.method_12829(parts[1])
            );

            String[] p1 = parts[2].split(",");
            class_2338 pos1 = new class_2338(Integer.parseInt(p1[0]), Integer.parseInt(p1[1]), Integer.parseInt(p1[2]));

            String[] p2 = parts[3].split(",");
            class_2338 pos2 = new class_2338(Integer.parseInt(p2[0]), Integer.parseInt(p2[1]), Integer.parseInt(p2[2]));

            // Boolean.parseBoolean accepts only "true" in any case; anything else, including a
            // typo, reads as false rather than failing.
            boolean locked = Boolean.parseBoolean(parts[4]);
            boolean tpaAllowed = Boolean.parseBoolean(parts[5]);
            boolean blockEntry = (parts.length > 6) ? Boolean.parseBoolean(parts[6]) : false;

            // A line written by serialize splits into nine fields, so cmdIdx is 7 and the
            // subsections sit at index 8.
            int cmdIdx = (parts.length > 7) ? 7 : 6;
            // Lines without the block-entry field keep their commands at index 6
            if (parts.length <= 7) {
                blockEntry = false;
            }
            List<String> commands = new ArrayList<>();
            // String.split drops only trailing empty strings, so a line ending in "||none" still
            // has an empty commands field here; an empty or "none" field yields no commands.
            String rawCmds = parts[cmdIdx];
            if (!rawCmds.isEmpty() && !rawCmds.equals("none")) {
                // Arrays.asList gives a fixed-size list, which causes no trouble because the
                // constructor copies it into an ArrayList.
                commands = Arrays.asList(rawCmds.split(";;"));
            }

            List<SubSection> subsections = new ArrayList<>();
            // The subsection field may be absent; when missing or "none" the area gets no
            // subsections, and empty pieces between "@@" separators are skipped.
            if (parts.length > cmdIdx + 1 && !parts[cmdIdx + 1].equals("none")) {
                String[] subs = parts[cmdIdx + 1].split("@@");
                for (String s : subs) {
                    if (!s.isEmpty()) subsections.add(SubSection.deserialize(s));
                }
            }

            return new PortalData(id, pos1, pos2, dim, commands, locked, tpaAllowed, blockEntry, subsections);
        } catch (Exception e) {
            QuadeVexMod.LOGGER.error("Failed to deserialize portal data: " + line, e);
            return null;
        }
    }
}
