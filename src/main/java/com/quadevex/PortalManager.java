/*
 * Keeps the process-wide areas and settings, stores them under config/apsareas in the server
 * directory, and checks online players against the areas at a set tick interval. init must run
 * with a server before saves or loads touch disk; until then the paths are null and every save and
 * load returns without doing anything. Each check compares where a player is now with the area ids
 * recorded for them last time, so area commands run only on the step from outside to inside. The
 * last position outside every area that blocks them is kept to send players back to.
 */
package com.quadevex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public class PortalManager {
    /**
     * Joined with the lowercased area id to form the player tag that stands for a key, so keys
     * live on the player and not in areas.dat.
     */
    private static final String KEY_TAG_PREFIX = "aps_key_";
    /**
     * The LuckPerms node denied to players while they are inside an area whose TPA is not allowed.
     */
    public static final String TPA_PERMISSION = "tpa";
    /**
     * Created lazily by getInstance and kept for the life of the process, so per-player tracking
     * survives a reload.
     */
    private static PortalManager INSTANCE;

    /**
     * Keeps insertion order, so areas are saved and checked in the order they were added or
     * loaded; a put with an existing id replaces that area at its old position.
     */
    private final Map<String, PortalData> portals = new LinkedHashMap<>();
    /**
     * Per player, the ids of the areas they were inside at the last check; entries are detected
     * against this set.
     */
    private final Map<UUID, Set<String>> playersInPortals = new HashMap<>();
    /**
     * Per player, the block position from the latest check at which no area blocked them.
     */
    private final Map<UUID, class_2338> lastSafePositions = new HashMap<>();
    /**
     * Per player, the dimension that their stored safe position lies in.
     */
    private final Map<UUID, class_5321<class_1937>> lastSafeDimensions = new HashMap<>();

    private Path baseDir;
    private Path areasPath;
    private Path settingsPath;
    
    private int checkIntervalTicks = 5;
    /**
     * Counts tick calls since the last check and is reset to zero whenever a check runs.
     */
    private int tickCounter = 0;

    private String blockedMessage = "You cannot use this area because it is locked and you do not have the required key.";
    private String wandItem = "minecraft:wooden_pickaxe";
    private String subsectionWandItem = "minecraft:wooden_shovel";

    private PortalManager() {}

    public static PortalManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PortalManager();
        }
        return INSTANCE;
    }

    /**
     * Resolves the paths, creates the directory, then loads settings before areas. A failed
     * directory creation is only logged; the loads then find no files and keep the current values.
     */
    public void init(MinecraftServer server) {
        baseDir = server.method_3831().resolve("config").resolve("apsareas");
        areasPath = baseDir.resolve("areas.dat");
        settingsPath = baseDir.resolve("config.properties");
        
        try {
            Files.createDirectories(baseDir);
        } catch (IOException e) {
            QuadeVexMod.LOGGER.error("Failed to create config directory", e);
        }

        loadSettings();
        loadPortals();
    }

    public int getCheckIntervalTicks() { return checkIntervalTicks; }
    /**
     * Clamped to at least 1, so 0 or a negative value means a check on every tick; each setter
     * writes the settings file at once.
     */
    public void setCheckIntervalTicks(int ticks) {
        this.checkIntervalTicks = Math.max(1, ticks);
        saveSettings();
    }

    public String getBlockedMessage() { return blockedMessage; }
    public void setBlockedMessage(String blockedMessage) {
        this.blockedMessage = blockedMessage;
        saveSettings();
    }

    public String getWandItem() { return wandItem; }
    public void setWandItem(String wandItem) {
        this.wandItem = wandItem;
        saveSettings();
    }

    public String getSubsectionWandItem() { return subsectionWandItem; }
    public void setSubsectionWandItem(String subsectionWandItem) {
        this.subsectionWandItem = subsectionWandItem;
        saveSettings();
    }

    /**
     * Rewrites the whole area file on every add; an area with an existing id replaces the old one.
     */
    public void addPortal(PortalData portal) {
        portals.put(portal.getId(), portal);
        savePortals();
    }

    public boolean removePortal(String id) {
        boolean removed = portals.remove(id) != null;
        if (removed) savePortals();
        return removed;
    }

    /**
     * Returns the live view of the map, so removals through it change the areas without saving.
     */
    public Collection<PortalData> getAllPortals() {
        return portals.values();
    }

    public PortalData getPortal(String id) {
        return portals.get(id);
    }

    /**
     * Adding or removing the tag is all that grants or revokes a key; area ids that differ only in
     * case share one key.
     */
    public void setPlayerKey(class_3222 player, String areaId, boolean hasKey) {
        String tag = KEY_TAG_PREFIX + areaId.toLowerCase(Locale.ROOT);
        if (hasKey) {
            player.method_5780(tag);
        } else {
            player.method_5738(tag);
        }
    }

    public boolean hasPlayerKey(class_3222 player, String areaId) {
        String tag = KEY_TAG_PREFIX + areaId.toLowerCase(Locale.ROOT);
        return player.method_5752().contains(tag);
    }

    /**
     * Reads the presence sets from the last check rather than positions, so the answer can lag by
     * up to checkIntervalTicks ticks; ids whose area has since been removed are skipped.
     */
    public boolean isPlayerInRestrictedTpaArea(class_3222 player) {
        UUID uuid = player.method_5667();
        Set<String> currentPortals = playersInPortals.get(uuid);
        if (currentPortals == null || currentPortals.isEmpty()) {
            return false;
        }
        for (String portalId : currentPortals) {
            PortalData portal = portals.get(portalId);
            if (portal != null && !portal.isTpaAllowed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With checkIntervalTicks at 5, calls 1 to 4 only count and the fifth runs the check and
     * resets the counter, so players are checked on every fifth call. The counter does not move
     * while there are no areas.
     */
    public void tick(MinecraftServer server) {
        if (portals.isEmpty()) return;

        tickCounter++;
        if (tickCounter < checkIntervalTicks) {
            return;
        }
        tickCounter = 0;

        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uuid = player.method_5667();
            class_2338 playerPos = player.method_24515();
            class_5321<class_1937> playerDim = player.method_37908().method_27983();

            Set<String> currentlyIn = playersInPortals.computeIfAbsent(uuid, k -> new HashSet<>());
            boolean inAnyRestrictedBlock = false;
            boolean areasChanged = false;

            for (PortalData portal : portals.values()) {
                // Every area is tested for every online player on each check, so the cost grows
                // with players times areas.
                boolean inside = portal.isPlayerInside(playerPos, playerDim);
                boolean wasInside = currentlyIn.contains(portal.getId());

                // A locked portal only works for players holding the key for this specific portal
                boolean isFunctionalForPlayer = !portal.isLocked() || hasPlayerKey(player, portal.getId());

                // If locked, and player enters/is inside portal area AND no key exists, and they are blocked from entering
                if (inside && !isFunctionalForPlayer && portal.isBlockEntry()) {
                    inAnyRestrictedBlock = true;
                }

                // The id is recorded even when the player is refused, so the commands or the
                // refusal message fire once per entry, not on every check while the player stays
                // inside.
                if (inside && !wasInside) {
                    // Player entered this portal
                    currentlyIn.add(portal.getId());
                    areasChanged = true;
                    if (isFunctionalForPlayer) {
                        executePortalCommands(server, player, portal);
                    } else {
                        // The refusal message goes through the same placeholder replacement as
                        // area commands.
                        String substitutedMsg = substituteVariables(blockedMessage, player);
                        player.method_7353(class_2561.method_43470(substitutedMsg).method_27692(class_124.field_1061), false);
                    }
                } else if (!inside && wasInside) {
                    // Player left this portal
                    currentlyIn.remove(portal.getId());
                    areasChanged = true;
                }
            }

            if (areasChanged) {
                LuckPermsHook.setTpaPermission(uuid, TPA_PERMISSION, !isPlayerInRestrictedTpaArea(player));
            }

            // When any blocking area holds the player, they are moved to the X/Z centre of the
            // stored block at its Y, keeping their facing; with no stored position in their current
            // dimension they stay put. Being moved out makes the next check see them outside, so
            // walking back in repeats the refusal. The stored position only changes on checks where
            // nothing blocks them, so it trails their path by up to one interval.
            if (inAnyRestrictedBlock) {
                // Teleport back to last safe position
                class_2338 safePos = lastSafePositions.get(uuid);
                if (safePos != null && lastSafeDimensions.get(uuid) == playerDim) {
                    player.method_14251(player.method_51469(), safePos.method_10263() + 0.5, safePos.method_10264(), safePos.method_10260() + 0.5, player.method_36454(), player.method_36455());
                }
            } else {
                // Save their safe position if they are not inside any restricted area
                lastSafePositions.put(uuid, playerPos);
                lastSafeDimensions.put(uuid, playerDim);
            }
        }
    }

    /**
     * Runs the area's commands in list order, replacing placeholders in each one; a command that
     * is blank after replacement is skipped.
     */
    private void executePortalCommands(MinecraftServer server, class_3222 player, PortalData portal) {
        for (String command : portal.getCommands()) {
            String substituted = substituteVariables(command, player);
            if (!substituted.isBlank()) {
                runCommand(server, player, portal.getId(), substituted);
            }
        }
    }

    /**
     * Strips at most one leading slash and parses the rest with the server dispatcher, using a
     * source built from the player's own source through method_9206(4). A failure is logged with
     * the area id and error message, and the next command in the list still runs.
     */
    private void runCommand(MinecraftServer server, class_3222 player, String portalId, String command) {
        String withoutSlash = command.startsWith("/") ? command.substring(1) : command;
        class_2168 elevatedSource = player.method_5671().method_9206(4);
        try {
            server.method_3734().method_9235().execute(withoutSlash, elevatedSource);
        } catch (Exception e) {
            QuadeVexMod.LOGGER.error("Area '{}': error executing '{}': {}", portalId, withoutSlash, e.getMessage());
        }
    }

    /**
     * Replaces every {player}, {x}, {y} and {z} with the name and current block coordinates; for a
     * player at 10, 64, -3, "tp {player} {x} 100 {z}" becomes "tp <name> 10 100 -3". Other braces
     * are left as written.
     */
    private String substituteVariables(String command, class_3222 player) {
        return command
                .replace("{player}", player.method_5477().getString())
                .replace("{x}", String.valueOf(player.method_24515().method_10263()))
                .replace("{y}", String.valueOf(player.method_24515().method_10264()))
                .replace("{z}", String.valueOf(player.method_24515().method_10260()));
    }

    /**
     * Overwrites config.properties with all four settings; does nothing before init has set the
     * path.
     */
    public void saveSettings() {
        if (settingsPath == null) return;
        Properties props = new Properties();
        props.setProperty("check_interval_ticks", String.valueOf(checkIntervalTicks));
        props.setProperty("blocked_message", blockedMessage);
        props.setProperty("wand_item", wandItem);
        props.setProperty("subsection_wand_item", subsectionWandItem);
        
        try (OutputStream out = Files.newOutputStream(settingsPath)) {
            props.store(out, "APSAreas Mod Settings");
        } catch (IOException e) {
            QuadeVexMod.LOGGER.error("Failed to save settings", e);
        }
    }

    /**
     * Missing keys fall back to defaults and the interval is clamped to at least 1. The interval
     * is parsed first, so a non-numeric value throws before any field is assigned and every
     * setting keeps its current value.
     */
    private void loadSettings() {
        if (settingsPath == null || !Files.exists(settingsPath)) return;
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(settingsPath)) {
            props.load(in);
            this.checkIntervalTicks = Math.max(1, Integer.parseInt(props.getProperty("check_interval_ticks", "5")));
            this.blockedMessage = props.getProperty("blocked_message", this.blockedMessage);
            this.wandItem = props.getProperty("wand_item", "minecraft:wooden_pickaxe");
            this.subsectionWandItem = props.getProperty("subsection_wand_item", "minecraft:wooden_shovel");
        } catch (Exception e) {
            QuadeVexMod.LOGGER.error("Failed to load settings", e);
        }
    }

    /**
     * Rewrites areas.dat from scratch with one serialized line per area in map order; does nothing
     * before init.
     */
    public void savePortals() {
        if (areasPath == null) return;
        try (BufferedWriter writer = Files.newBufferedWriter(areasPath)) {
            for (PortalData portal : portals.values()) {
                writer.write(portal.serialize());
                writer.newLine();
            }
        } catch (IOException e) {
            QuadeVexMod.LOGGER.error("Failed to save areas", e);
        }
    }

    /**
     * Clears the in-memory areas first, so a missing file leaves none. Blank lines and lines
     * starting with # are skipped, lines that fail to parse are dropped, and a later line with a
     * repeated id replaces the earlier one.
     */
    private void loadPortals() {
        portals.clear();
        if (areasPath == null || !Files.exists(areasPath)) return;
        try (BufferedReader reader = Files.newBufferedReader(areasPath)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                PortalData portal = PortalData.deserialize(line);
                if (portal != null) {
                    portals.put(portal.getId(), portal);
                }
            }
        } catch (IOException e) {
            QuadeVexMod.LOGGER.error("Failed to load areas", e);
        }
    }

    /**
     * Saves both files, then clears per-player tracking so the next start begins with no recorded
     * presence or stored positions.
     */
    public void onServerStop() {
        savePortals();
        saveSettings();
        playersInPortals.clear();
        lastSafePositions.clear();
        lastSafeDimensions.clear();
    }
}
