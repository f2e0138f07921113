/*
 * Stand-in for Minecraft's PlayerEntity (class_1657): a player's uuid, name, position, world, tags,
 * inventory and open screen; what the player is shown goes to the stand-in server's output.
 */
package net.minecraft;

import java.util.HashSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1657 {
    protected final MinecraftServer server;
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final Set<String> tags = new HashSet<>();
    private final class_1661 inventory = new class_1661();
    protected class_3218 world;
    protected double x, y, z;
    protected float yaw, pitch;
    private class_1707 screen;
    private int syncId;

    public class_1657(MinecraftServer server, String name, class_3218 world, double x, double y, double z) {
        this.server = server;
        this.name = name;
        moveTo(world, x, y, z);
    }

    public void moveTo(class_3218 world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getNameString() {
        return name;
    }

    public class_1707 getOpenScreen() {
        return screen;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** The stand-in server has no spectator mode. */
    public boolean method_7325() {
        return false;
    }

    public class_1799 method_6047() {
        return inventory.getMainHandStack();
    }

    /** The off hand is always empty here. */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : class_1799.field_8037;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // The overlay flag is ignored here, so every message prints the same way; in Minecraft,
        // overlay true shows the text above the hotbar instead of in chat.
        server.show(name, message.getString());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /** Replaces any open screen and shows the new one's title and filled slots. */
    public OptionalInt method_17355(class_3908 factory) {
        syncId = syncId % 100 + 1;
        screen = factory.createMenu(syncId, inventory, this);
        server.show(name, "screen opened: " + factory.method_5476().getString());
        class_1263 slots = screen.method_7629();
        for (int i = 0; i < slots.method_5439(); i++) {
            if (!slots.method_5438(i).method_7960()) server.show(name, "  slot " + i + ": " + slots.method_5438(i));
        }
        return OptionalInt.of(syncId);
    }

    public void method_7346() {
        if (screen != null) server.show(name, "screen closed");
        screen = null;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public boolean method_5780(String tag) {
        // There is no tag limit here; Minecraft's Entity refuses a new tag and returns false once
        // the entity already has 1024 tags.
        return tags.add(tag);
    }

    public boolean method_5738(String tag) {
        return tags.remove(tag);
    }

    public Set<String> method_5752() {
        return tags;
    }
}
