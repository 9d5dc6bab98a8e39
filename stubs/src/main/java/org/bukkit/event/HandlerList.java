// Stand-in for the Paper server API (not the real API): only what IxreRex calls.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The registered @EventHandler methods; registering a listener twice calls it twice. */
public final class HandlerList {
    private static final List<Map.Entry<Listener, Method>> HANDLERS = new ArrayList<>();

    private HandlerList() {}

    public static void register(Listener listener) {
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class)) HANDLERS.add(new SimpleEntry<>(listener, m));
    }

    public static void unregisterAll(Listener listener) { HANDLERS.removeIf(h -> h.getKey() == listener); }

    /** Calls each handler, registered when the event comes, whose parameter takes it. */
    public static void call(Object event) {
        for (Map.Entry<Listener, Method> h : List.copyOf(HANDLERS)) {
            if (!h.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.getValue().invoke(h.getKey(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
