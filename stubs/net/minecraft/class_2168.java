/*
 * Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, a player or the
 * console, at which permission level; what it is told goes to that player or the console.
 */
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public boolean method_43737() {
        return player != null;
    }

    public class_3222 method_44023() {
        return player;
    }

    public void method_9213(class_2561 message) {
        server.show(player == null ? "console" : player.getNameString(), message.getString());
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        method_9213(feedback.get());
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_2168 method_9206(int level) {
        return new class_2168(server, player, level);
    }
}
