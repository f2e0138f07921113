/* Stand-in for Minecraft's Formatting (class_124): only the colours and styles APS Areas uses. */
package net.minecraft;

public enum class_124 {
    field_1054, field_1060, field_1061, field_1067, field_1075, field_1076, field_1080
}
