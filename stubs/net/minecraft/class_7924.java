/* Stand-in for Minecraft's RegistryKeys (class_7924): the key of the registry of dimensions. */
package net.minecraft;

public class class_7924 {
    public static final class_5321<?> field_41223 = class_5321.ofRegistry(class_2960.method_12829("dimension"));
}
