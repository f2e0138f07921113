/* Stand-in for Minecraft's MessageType (class_2556), for its Parameters type handed to chat listeners. */
package net.minecraft;

public class class_2556 {
    public record class_7602(class_2561 name) {
    }
}
