/*
 * Tests PortalData without a server. It checks deserialize and serialize on areas.dat lines, then
 * isPlayerInside and SubSection.contains on areas built in code.
 */
package com.quadevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/** The areas.dat line format and the containment rules areas rest on. */
class PortalDataTest {
    /**
     * The dimension isPlayerInside compares against; the nether value in the containment test is
     * built the same way from another id.
     */
    static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_12829("minecraft:overworld"));

    @Test
    void linesWithAndWithoutBlockEntryAndSubsections() {
        // Commands split on ;; and subsections on @@, with six numbers each; serialize gives back
        // the exact same line.
        String line = "a|minecraft:the_nether|0,64,0|9,70,9|true|false|true|say 1;;say 2|1,64,1,2,65,2@@3,64,3,4,65,4";
        PortalData area = PortalData.deserialize(line);
        assertTrue(area.isLocked() && !area.isTpaAllowed() && area.isBlockEntry());
        assertEquals(List.of("say 1", "say 2"), area.getCommands());
        assertEquals(2, area.getSubsections().size());
        assertEquals(line, area.serialize());

        // A seven-field line with no block entry field and no subsections still loads, with block
        // entry off and no subsections.
        PortalData old = PortalData.deserialize("b|minecraft:overworld|0,64,0|9,70,9|true|true|say old");
        assertFalse(old.isBlockEntry());
        assertEquals(List.of("say old"), old.getCommands());
        assertTrue(old.getSubsections().isEmpty());

        // An empty commands field gives an empty list, not one empty command.
        assertTrue(PortalData.deserialize("c|minecraft:overworld|0,64,0|9,70,9|false|true|false||none").getCommands().isEmpty());
        // A corner with two numbers, or a dimension that is not a valid id, makes deserialize
        // return null.
        assertNull(PortalData.deserialize("d|minecraft:overworld|0,64|9,70,9|false|true|false|say|none"));
        assertNull(PortalData.deserialize("e|Not An Id|0,64,0|9,70,9|false|true|false|say|none"));
    }

    @Test
    void containmentIsInclusiveInEitherCornerOrderAndLeavesOutSubsections() {
        // The larger corner comes first, and both corners still count as inside, so corner order
        // does not matter.
        PortalData area = new PortalData("a", new class_2338(10, 70, 10), new class_2338(0, 60, 0), OVERWORLD, List.of(), false, true, false,
                List.of(new PortalData.SubSection(new class_2338(5, 60, 5), new class_2338(6, 70, 6))));
        assertTrue(area.isPlayerInside(new class_2338(0, 60, 0), OVERWORLD));
        assertTrue(area.isPlayerInside(new class_2338(10, 70, 10), OVERWORLD));
        // x 11 is one block past the edge.
        assertFalse(area.isPlayerInside(new class_2338(11, 65, 5), OVERWORLD));
        // 5,65,6 lies in the subsection 5..6, which counts as outside.
        assertFalse(area.isPlayerInside(new class_2338(5, 65, 6), OVERWORLD));
        class_5321<class_1937> nether = class_5321.method_29179(class_7924.field_41223, class_2960.method_12829("minecraft:the_nether"));
        // The same coordinates in another dimension are outside.
        assertFalse(area.isPlayerInside(new class_2338(1, 65, 1), nether));
    }

    @Test
    void flatSelectionsReachTwoBlocksUp() {
        // Both corners sit at y 64. The box reaches up to y 66, two blocks higher, and nothing
        // below 64.
        PortalData.SubSection flat = new PortalData.SubSection(new class_2338(0, 64, 0), new class_2338(3, 64, 3));
        assertTrue(flat.contains(new class_2338(1, 66, 1)));
        assertFalse(flat.contains(new class_2338(1, 67, 1)));
        assertFalse(flat.contains(new class_2338(1, 63, 1)));
        // An area whose corners share one y gets the same two-block reach.
        PortalData area = new PortalData("a", new class_2338(0, 64, 0), new class_2338(3, 64, 3), OVERWORLD, List.of(), false, true, false, List.of());
        assertTrue(area.isPlayerInside(new class_2338(3, 66, 3), OVERWORLD));
        assertFalse(area.isPlayerInside(new class_2338(3, 67, 3), OVERWORLD));
    }
}
