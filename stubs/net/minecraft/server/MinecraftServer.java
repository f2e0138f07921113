/*
 * Stand-in for Minecraft's dedicated server, and the console that starts it. start() registers
 * the LuckPerms stand-in and does the Fabric loader's part: it loads every mod's fabric.mod.json
 * from the classpath, calls each main entrypoint's onInitialize, fires command registration and
 * SERVER_STARTED. run() then carries out one console line (see the README), firing the events the
 * game would, and everything a player or the console is shown is printed as "[name] text".
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import luckperms.LuckPermsStandIn;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_7471;
import net.minecraft.class_7924;

public class MinecraftServer {
    private final Path runDirectory;
    private final PrintStream out;
    private final class_2170 commandManager = new class_2170();
    private final class_3324 playerManager = new class_3324();
    private final Map<String, class_3218> worlds = new HashMap<>();

    public MinecraftServer(Path runDirectory, PrintStream out) {
        this.runDirectory = runDirectory;
        this.out = out;
    }

    /** Runs the server in the directory given as the first argument, or the working directory. */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
        }
        server.stop();
    }

    public void start() throws Exception {
        Event.clearAll();
        LuckPermsStandIn.register(this);
        for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // Each main entry is read as a plain class name and built with its no-argument
                // constructor. Fabric also accepts entries written as objects with a value and an
                // adapter, and method or field references. On a dedicated server, Fabric also runs
                // the server entrypoints, which are skipped here.
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157(), class_2170.class_5364.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        out.println("Server started in " + runDirectory.toAbsolutePath().normalize());
    }

    public void stop() {
        // SERVER_STOPPED never fires here, unlike Fabric, which fires it after SERVER_STOPPING
        // once the server has shut down.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        out.println("Server stopped");
    }

    /** Carries out one console line; false when the line is stop. */
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> { return false; }
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        // Each tick fires only END_SERVER_TICK. Fabric also fires
                        // START_SERVER_TICK and the per-world tick events, whose listeners never
                        // run here.
                        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
                    }
                }
                case "join" -> join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                case "console" -> execute(new class_2168(this, null, 4), line.trim().substring("console".length()).trim());
                default -> {
                    class_3222 player = playerManager.getPlayer(words[0]);
                    if (player == null) {
                        out.println("No player " + words[0] + " is online");
                    } else {
                        act(player, words, line.trim().substring(words[0].length()).trim());
                    }
                }
            }
        } catch (RuntimeException e) {
            out.println("Cannot do '" + line.trim() + "': " + e);
        }
        return true;
    }

    private void join(String name, int level) {
        if (playerManager.getPlayer(name) != null) {
            out.println(name + " is already online");
            return;
        }
        playerManager.method_14571().add(new class_3222(this, name, level, world("minecraft:overworld"), 0, 64, 0));
        out.println(name + " joined the game");
    }

    private void act(class_3222 player, String[] words, String action) {
        if (action.startsWith("/")) {
            execute(player.method_5671(), action.substring(1));
            return;
        }
        switch (words[1]) {
            case "chat" -> {
                String text = action.substring("chat".length()).trim();
                if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new class_7471(class_2561.method_43470(text)),
                        player, new class_2556.class_7602(player.method_5477()))) {
                    playerManager.method_14571().forEach(p -> show(p.getNameString(), "<" + player.getNameString() + "> " + text));
                }
            }
            case "hold" -> player.method_31548().selectedSlot = Integer.parseInt(words[2]);
            case "attack" -> AttackBlockCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, pos(words), class_2350.UP);
            case "use" -> {
                if (words.length < 5 || UseBlockCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808,
                        new class_3965(pos(words))) == class_1269.field_5811) {
                    UseItemCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808);
                }
            }
            case "click" -> {
                class_1707 screen = player.getOpenScreen();
                if (screen == null) {
                    show(player.getNameString(), "no screen is open");
                } else {
                    boolean shift = words.length > 3 && words[3].equals("shift");
                    screen.method_7593(Integer.parseInt(words[2]), 0, shift ? class_1713.field_7794 : class_1713.field_7790, player);
                }
            }
            case "move" -> player.moveTo(words.length > 5 ? world(words[5]) : player.method_51469(),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "inv" -> {
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 stack = player.method_31548().method_5438(i);
                    if (!stack.method_7960()) show(player.getNameString(), "slot " + i + ": " + stack);
                }
            }
            default -> out.println("Unknown action '" + words[1] + "'");
        }
    }

    private static class_2338 pos(String[] words) {
        return new class_2338(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    private void execute(class_2168 source, String command) {
        try {
            commandManager.method_9235().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** The world of a dimension id, made when first named. */
    private class_3218 world(String id) {
        class_2960 dimension = class_2960.method_12829(id);
        if (dimension == null) throw new IllegalArgumentException("invalid dimension id " + id);
        return worlds.computeIfAbsent(dimension.toString(), k -> new class_3218(class_5321.method_29179(class_7924.field_41223, dimension)));
    }

    /** Prints what a player, or the console, is shown. */
    public void show(String name, String text) {
        out.println("[" + name + "] " + text);
    }

    public Path method_3831() {
        return runDirectory;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }
}
