/*
 * Stand-in for Fabric API's Event: listeners in registration order, called through one invoker
 * that the event's own type builds over them.
 */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();

    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(listeners);
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** Drops every listener, as a new server process starts with none; the stand-in server calls it before loading mods. */
    public static void clearAll() {
        ALL.forEach(event -> event.listeners.clear());
    }
}
