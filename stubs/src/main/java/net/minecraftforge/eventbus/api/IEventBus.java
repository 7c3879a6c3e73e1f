// Stand-in for Forge's IEventBus: registers listeners and posts events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A Class registers its static @SubscribeEvent methods; any other object its instance
     * @SubscribeEvent methods. Each such method takes exactly one parameter, a subclass of Event.
     */
    void register(Object target);

    /**
     * The lambda's event type cannot be read, so the listener is offered every posted event;
     * a ClassCastException thrown by the lambda's own cast means "not my type" and is ignored.
     */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls every matching listener in registration order. Always returns false (nothing is cancelable). */
    boolean post(Event event);
}
