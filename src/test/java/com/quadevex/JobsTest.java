/*
 * Runs the mod end to end through console lines. Each test writes config.properties and areas.dat
 * into a temporary config folder, then starts a MinecraftServer over it and joins an operator Op
 * at level 4 and a player Alex. The test then sends lines such as "Op /apsareas menu", "Op click
 * 45" or "tick", and checks the printed text. run clears the captured output before each batch, so
 * an assertion sees only what that batch printed. Tests that rewrite a file after start send
 * "console apsareas reload" before acting on it. Static state that output cannot show is read
 * directly from SelectionManager and PortalManager.
 */
package com.quadevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;

/** Each job of the mod, driven through the stand-in server the way its console drives it. */
class JobsTest {
    /**
     * The spawn area: overworld, corners 0,64,0 and 10,64,10, unlocked, tpa allowed and entry not
     * blocked. It has three commands split by ;;, with {player} and {x}_{y}_{z} filled in on
     * entry, so Alex at 0,64,0 runs "apsareas key Alex at0_64_0 true". Its one subsection, 4,64,4
     * to 5,64,5, counts as outside the area.
     */
    static final String SPAWN = "spawn|minecraft:overworld|0,64,0|10,64,10|false|true|false"
            + "|apsareas key {player} at{x}_{y}_{z} true;;bogus;;apsareas key {player} spawn true|4,64,4,5,64,5";
    /**
     * The vault area: locked, tpa allowed and entry blocked. It has one command and "none" for
     * subsections; lockedAreasNeedTheKey walks Alex into it.
     */
    static final String VAULT = "vault|minecraft:overworld|20,64,20|30,64,30|true|true|true|apsareas key {player} spawn false|none";

    /**
     * JUnit gives each test a fresh folder, so files saved by one test are never read by another.
     */
    @TempDir
    Path dir;
    /**
     * Shared by every server a test starts, including the second server in
     * stopSavesAndTheNextStartHasTheSameAreas.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        // file("") resolves to config/apsareas itself, so this creates the folder both files go
        // in.
        Files.createDirectories(file(""));
        // An interval of 1 makes every tick check positions. The message keeps {player} so
        // lockedAreasNeedTheKey can see it filled in as "Locked, Alex".
        Files.writeString(file("config.properties"), "check_interval_ticks=1\nblocked_message=Locked, {player}\n");
        Files.writeString(file("areas.dat"), SPAWN + "\n" + VAULT + "\n");
        // start reads both files, which is why they are written first.
        server = new MinecraftServer(dir, new PrintStream(out, true));
        server.start();
        // Op gets level 4 and Alex no level. The tests rely on Alex lacking operator commands.
        run("join Op 4", "join Alex");
    }

    Path file(String name) {
        return dir.resolve("config").resolve("apsareas").resolve(name);
    }

    /**
     * Lines run in order, each through server.run, so a later line sees the state the earlier ones
     * left. The return value holds only this batch's output because out is reset first.
     */
    String run(String... lines) {
        out.reset();
        for (String line : lines) server.run(line);
        return out.toString();
    }

    @Test
    void loadReadsBothFiles() {
        // Slots follow areas.dat order, spawn then vault. "Current: 1" is check_interval_ticks
        // from config.properties.
        String shown = run("Op /apsareas menu");
        assertTrue(shown.contains("[Op] screen opened: APS Areas - Main Menu"));
        assertTrue(shown.contains("slot 0: Area: spawn (minecraft:map) - Locked: false | TPA Allowed: true | Block Entry: false"));
        assertTrue(shown.contains("slot 1: Area: vault"));
        assertTrue(shown.contains("Current: 1"));
    }

    @Test
    void wandsByCommandForOperatorsOnly() {
        String shown = run("Op /apsareas wand", "Op /apsareas subwand", "Op inv");
        assertTrue(shown.contains("[Op] slot 0: APS Area Wand (minecraft:wooden_pickaxe) [glint]"));
        assertTrue(shown.contains("[Op] slot 1: APS Subsection Wand (minecraft:wooden_shovel) [glint]"));
        // Alex has no operator level, so the command is unknown to him and no wand is given.
        assertTrue(run("Alex /apsareas wand", "Alex inv").contains("[Alex] Unknown or incomplete command"));
        // out still holds the Alex batch, so the missing slot line shows his inventory stayed
        // empty.
        assertFalse(out.toString().contains("slot 0"));
        // From the console the wand command prints nothing at all.
        assertEquals("", run("console apsareas wand"));
    }

    @Test
    void configuredWandItemsAndUnknownIdFallback() throws Exception {
        // A valid id replaces the pickaxe, while an id with no item behind it falls back to the
        // wooden shovel.
        Files.writeString(file("config.properties"), "wand_item=minecraft:emerald\nsubsection_wand_item=minecraft:no_such_item\n");
        String shown = run("console apsareas reload", "Op /apsareas wand", "Op /apsareas subwand", "Op inv");
        assertTrue(shown.contains("slot 0: APS Area Wand (minecraft:emerald)"));
        assertTrue(shown.contains("slot 1: APS Subsection Wand (minecraft:wooden_shovel)"));
    }

    @Test
    void areaWandSelectsCorners() {
        // With the area wand held, attack sets Pos 1 and use sets Pos 2.
        String shown = run("Op /apsareas wand", "Op attack 1 2 3", "Op use 4 5 6");
        assertTrue(shown.contains("[Op] Pos 1 set to 1, 2, 3"));
        assertTrue(shown.contains("[Op] Pos 2 set to 4, 5, 6"));
    }

    @Test
    void subsectionWandSelectsItsOwnCorners() {
        String shown = run("Op /apsareas subwand", "Op attack 1 2 3", "Op use 4 5 6");
        assertTrue(shown.contains("[Op] Subsection Pos 1 set to 1, 2, 3"));
        assertTrue(shown.contains("[Op] Subsection Pos 2 set to 4, 5, 6"));
        // The shovel's corners go to SubSelectionManager, so SelectionManager still has nothing
        // for Op.
        assertNull(SelectionManager.getSelection(server.method_3760().getPlayer("Op").method_5667()));
    }

    @Test
    void mainMenuByCommandOrWandInAir() {
        // use with no coordinates is a click in air; with the pickaxe it opens the main menu.
        assertTrue(run("Op /apsareas wand", "Op use").contains("screen opened: APS Areas - Main Menu"));
        // hold 1 switches to the shovel in slot 1, and a click in air with it only prints a hint.
        assertTrue(run("Op /apsareas subwand", "Op hold 1", "Op use").contains("Use the shovel selection inside an area's edit menu"));
    }

    @Test
    void createAreaByMenuAndChat() throws Exception {
        // Slot 45 creates an area, and refuses while Op has no two pickaxe corners.
        assertTrue(run("Op /apsareas menu", "Op click 45").contains("Select 2 points with the pickaxe wand first!"));
        run("Op /apsareas wand", "Op attack 1 64 1", "Op use 2 64 2");
        // The reply spawn names an existing area, so the prompt ends there.
        assertTrue(run("Op /apsareas menu", "Op click 45", "Op chat spawn").contains("ID already exists! Action cancelled."));
        // Replying cancel also ends the prompt.
        assertTrue(run("Op /apsareas menu", "Op click 45", "Op chat cancel").contains("Action cancelled."));
        // Once no prompt is open, chat reaches other players again.
        assertTrue(run("Op chat hello").contains("[Alex] <Op> hello"));
        // The first reply sets the id, and only "market" is kept from "market now". The second
        // reply sets the commands.
        String shown = run("Op /apsareas menu", "Op click 45", "Op chat market now", "Op chat say a ;; say b");
        assertTrue(shown.contains("[Op] Area 'market' created!"));
        // Neither prompt reply is broadcast as chat.
        assertFalse(shown.contains("<Op>"));
        // The saved line has the pickaxe corners, unlocked, tpa allowed, entry not blocked and no
        // subsections. The spaces around ;; were trimmed.
        assertTrue(Files.readString(file("areas.dat")).contains("market|minecraft:overworld|1,64,1|2,64,2|false|true|false|say a;;say b|none"));
    }

    @Test
    void settingsFromMenu() throws Exception {
        // Slot 47 sets the check interval and takes only a number.
        assertTrue(run("Op /apsareas menu", "Op click 47", "Op chat fast").contains("Invalid number. Action cancelled."));
        // Slot 49 sets the blocked message, which is saved to config.properties.
        run("Op /apsareas menu", "Op click 47", "Op chat 7", "Op /apsareas menu", "Op click 49", "Op chat Keep out");
        String settings = Files.readString(file("config.properties"));
        assertTrue(settings.contains("check_interval_ticks=7"));
        assertTrue(settings.contains("blocked_message=Keep out"));
        // Slot 46 hands out the subsection wand.
        assertTrue(run("Op /apsareas menu", "Op click 46").contains("[Op] APS Subsection Wand received!"));
    }

    @Test
    void editArea() throws Exception {
        // Slot 0 opens spawn's edit menu. Slots 10, 11 and 12 flip locked, tpa and block entry,
        // and 14 adds the shovel selection, which Op has not made yet.
        String shown = run("Op /apsareas menu", "Op click 0", "Op click 10", "Op click 11", "Op click 12", "Op click 14");
        assertTrue(shown.contains("Currently: Locked") && shown.contains("Currently: Blocked") && shown.contains("Currently: Blocking Entry"));
        assertTrue(shown.contains("Make a selection with the subsection shovel wand first!"));
        shown = run("Op /apsareas subwand", "Op attack 6 64 6", "Op use 7 64 7", "Op /apsareas menu", "Op click 0", "Op click 14");
        // spawn already had one subsection, so adding the new one makes two. The saved line joins
        // them with @@.
        assertTrue(shown.contains("Add current shovel selection (2 active)"));
        assertTrue(Files.readString(file("areas.dat")).contains("|4,64,4,5,64,5@@6,64,6,7,64,7"));
        // Slot 15 removes every subsection.
        assertTrue(run("Op click 15").contains("(0 active)"));
        // Slot 13 replaces the commands through a chat reply.
        run("Op click 13", "Op chat say x;;say y");
        // The three flips saved as true|false|true, with the new commands and no subsections.
        assertTrue(Files.readString(file("areas.dat")).contains("spawn|minecraft:overworld|0,64,0|10,64,10|true|false|true|say x;;say y|none"));
        // Slot 26 goes back to the main menu.
        assertTrue(run("Op /apsareas menu", "Op click 0", "Op click 26").contains("APS Areas - Main Menu"));
        // Slot 16 deletes the area from areas.dat.
        run("Op click 0", "Op click 16");
        assertFalse(Files.readString(file("areas.dat")).contains("spawn|"));
    }

    @Test
    void enteringRunsCommandsOncePerEntry() {
        // Alex starts at 0,64,0 inside spawn, so the first tick runs its commands.
        String shown = run("tick");
        // Alex is level 0, so his area commands only run because they run at level 4.
        assertTrue(shown.contains("[Alex] Area 'at0_64_0' does not exist."));
        assertTrue(shown.contains("[Alex] Key state for Alex on area 'spawn' set to true."));
        // Alex has not left, so a second tick runs nothing.
        assertEquals("", run("tick"));
        // 4,64,4 is in spawn's subsection, so the move leaves the area, which prints nothing.
        assertEquals("", run("Alex move 4 64 4", "tick"));
        // Coming back to 2,64,3 is a new entry, so the commands run again with the new
        // coordinates.
        assertTrue(run("Alex move 2 64 3", "tick").contains("[Alex] Area 'at2_64_3' does not exist."));
    }

    @Test
    void checkIntervalCountsTicks() throws Exception {
        // Alex starts outside every area, so the later move counts as an entry.
        run("Alex move 50 64 50", "tick");
        Files.writeString(file("config.properties"), "check_interval_ticks=3\n");
        run("console apsareas reload", "Alex move 1 64 1");
        // With an interval of 3, the first two ticks after the move run no check.
        assertEquals("", run("tick 2"));
        assertTrue(run("tick").contains("Key state for Alex on area 'spawn'"));
    }

    @Test
    void lockedAreasNeedTheKey() {
        // The first tick runs spawn's commands; then Alex steps into the vault without its key.
        run("tick", "Alex move 25 64 25");
        String shown = run("tick");
        assertTrue(shown.contains("[Alex] Locked, Alex"));
        assertTrue(shown.contains("[Alex] teleported to 0.5 64.0 0.5 in minecraft:overworld"));
        // The vault's command, which would set the spawn key to false, does not run on a refused
        // entry.
        assertFalse(shown.contains("set to false"));
        // The same x and z in the nether lie outside the overworld vault.
        run("Alex move 25 64 25 minecraft:the_nether", "tick", "Alex move 25 64 25 minecraft:overworld");
        assertFalse(run("tick", "Alex move 0 64 0").contains("teleported"));
        // Giving a key for an area that does not exist only prints an error.
        assertTrue(run("Op /apsareas key Alex nothere true").contains("[Op] Area 'nothere' does not exist."));
        assertTrue(run("Op /apsareas key Alex vault true").contains("[Op] Key state for Alex on area 'vault' set to true."));
        // With the vault key, the entry is let through and the vault's command sets Alex's spawn
        // key to false.
        assertTrue(run("tick", "Alex move 25 64 25", "tick").contains("[Alex] Key state for Alex on area 'spawn' set to false."));
    }

    @Test
    void tpaIsDeniedOnlyInsideAreasThatBlockIt() throws Exception {
        // spawn allows tpa, so entering it changes no permission.
        assertFalse(run("tick").contains("[LuckPerms]"));
        // Turns off spawn's tpa flag, the sixth field, and drops vault from the file.
        Files.writeString(file("areas.dat"), SPAWN.replace("|false|true|false|", "|false|false|false|") + "\n");
        run("console apsareas reload", "Alex move 50 64 50", "tick");
        // Entering adds tpa=false for Alex, and leaving removes it again.
        assertTrue(run("Alex move 1 64 1", "tick").contains("[LuckPerms] Alex: tpa=false added"));
        assertTrue(run("Alex move 50 64 50", "tick").contains("[LuckPerms] Alex: tpa=false removed"));
    }

    @Test
    void keysIgnoreTheCaseOfAreaIds() {
        run("Op /apsareas key Alex vault true");
        // The key was given as vault and is found under VAULT.
        assertTrue(PortalManager.getInstance().hasPlayerKey(server.method_3760().getPlayer("Alex"), "VAULT"));
    }

    @Test
    void reloadRereadsBothFiles() throws Exception {
        // The file now holds only a market area and the interval is 9.
        Files.writeString(file("areas.dat"), VAULT.replace("vault", "market") + "\n");
        Files.writeString(file("config.properties"), "check_interval_ticks=9\n");
        assertTrue(run("console apsareas reload").contains("[console] Reloaded areas and settings."));
        String shown = run("Op /apsareas menu");
        assertTrue(shown.contains("slot 0: Area: market") && shown.contains("Current: 9"));
        // reload replaces the areas rather than merging them, so spawn is gone.
        assertFalse(shown.contains("Area: spawn"));
    }

    @Test
    void stopSavesAndTheNextStartHasTheSameAreas() throws Exception {
        // Deleting both files shows that stop writes what is held in memory.
        Files.delete(file("areas.dat"));
        Files.delete(file("config.properties"));
        server.stop();
        // Areas are saved in load order, split by the platform line separator.
        assertTrue(Files.readString(file("areas.dat")).startsWith(SPAWN + System.lineSeparator() + VAULT));
        assertTrue(Files.readString(file("config.properties")).contains("blocked_message=Locked, {player}"));
        // A second server over the same folder reads what stop saved, and Op must join again.
        server = new MinecraftServer(dir, new PrintStream(out, true));
        server.start();
        String shown = run("join Op 4", "Op /apsareas menu");
        assertTrue(shown.contains("slot 0: Area: spawn") && shown.contains("slot 1: Area: vault") && shown.contains("Current: 1"));
    }
}
