/* Stand-in for Minecraft's World (class_1937): a dimension known by its registry key. */
package net.minecraft;

public class class_1937 {
    private final class_5321<class_1937> key;

    public class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    /** Every world of the stand-in server is a server world. */
    public boolean method_8608() {
        return false;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }
}
