/* Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, with a permission level. */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final int permissionLevel;

    public class_3222(MinecraftServer server, String name, int permissionLevel, class_3218 world, double x, double y, double z) {
        super(server, name, world, x, y, z);
        this.permissionLevel = permissionLevel;
    }

    public class_3218 method_51469() {
        return world;
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        moveTo(world, x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
        server.show(getNameString(), "teleported to " + x + " " + y + " " + z + " in " + world.method_27983().method_29177());
    }

    public class_2168 method_5671() {
        // The level is fixed when the player joins; Minecraft works it out from the server's
        // operator list.
        return new class_2168(server, this, permissionLevel);
    }
}
