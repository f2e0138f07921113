/* Stand-in for Minecraft's DefaultedRegistry (class_7922): entries by id, the default one for an unknown id. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_7922<T> {
    private final Map<class_2960, T> entries = new HashMap<>();
    private final Supplier<T> defaultEntry;

    public class_7922(Supplier<T> defaultEntry) {
        this.defaultEntry = defaultEntry;
    }

    public T register(class_2960 id, T entry) {
        entries.put(id, entry);
        return entry;
    }

    public T method_10223(class_2960 id) {
        // The default is fetched first, so the entries' holder class has filled the map by then.
        T fallback = defaultEntry.get();
        return entries.getOrDefault(id, fallback);
    }
}
