/* Stand-in for Minecraft's Direction (class_2350): the face a click hits; the console always hits the top. */
package net.minecraft;

public enum class_2350 {
    UP
}
