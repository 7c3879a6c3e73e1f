// Stand-in for Forge's event bus implementation: dispatches posted events to registered listeners in registration order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BusImpl implements IEventBus {
    private static final Logger LOGGER = LogManager.getLogger("EventBus");

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public BusImpl() {
    }

    @Override
    public void register(Object target) {
        Objects.requireNonNull(target, "target");
        boolean staticOnly = target instanceof Class<?>;
        Class<?> type = staticOnly ? (Class<?>) target : target.getClass();
        List<Method> methods = staticOnly ? staticListeners(type) : instanceListeners(type);
        if (methods.isEmpty()) {
            LOGGER.debug("{} has no @SubscribeEvent methods", type.getName());
        }
        Object instance = staticOnly ? null : target;
        List<Listener> found = new ArrayList<>();
        for (Method method : methods) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + describe(method)
                        + " must take exactly one parameter, a subclass of " + Event.class.getName());
            }
            if (!method.trySetAccessible()) {
                throw new IllegalArgumentException("@SubscribeEvent method " + describe(method) + " is not accessible");
            }
            found.add(new MethodListener(method, instance, params[0]));
        }
        listeners.addAll(found);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Objects.requireNonNull(listener, "listener");
        listeners.add(new ConsumerListener((Consumer<Event>) listener));
    }

    @Override
    public boolean post(Event event) {
        Objects.requireNonNull(event, "event");
        for (Listener listener : listeners) {
            listener.dispatch(event);
        }
        return false;
    }

    private static List<Method> staticListeners(Class<?> type) {
        List<Method> out = new ArrayList<>();
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new IllegalArgumentException("@SubscribeEvent method " + describe(method)
                        + " is not static; register an instance of " + type.getName() + " instead of the class");
            }
            out.add(method);
        }
        out.sort(METHOD_ORDER);
        return out;
    }

    private static List<Method> instanceListeners(Class<?> type) {
        List<Method> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Method> declared = new ArrayList<>();
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                    continue;
                }
                if (Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + describe(method)
                            + " is static; register the class " + c.getName() + " instead of an instance");
                }
                // An overriding method in a subclass replaces the one it overrides.
                if (seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    declared.add(method);
                }
            }
            declared.sort(METHOD_ORDER);
            out.addAll(declared);
        }
        return out;
    }

    private static final Comparator<Method> METHOD_ORDER = Comparator
            .comparing(Method::getName)
            .thenComparing(m -> Arrays.toString(m.getParameterTypes()));

    private static String describe(Method method) {
        return method.getDeclaringClass().getName() + "." + method.getName();
    }

    private static RuntimeException propagate(Throwable t) {
        if (t instanceof RuntimeException re) {
            return re;
        }
        if (t instanceof Error error) {
            throw error;
        }
        return new RuntimeException(t);
    }

    private interface Listener {
        void dispatch(Event event);
    }

    private static final class MethodListener implements Listener {
        private final Method method;
        private final Object instance;
        private final Class<?> eventType;

        private MethodListener(Method method, Object instance, Class<?> eventType) {
            this.method = method;
            this.instance = instance;
            this.eventType = eventType;
        }

        @Override
        public void dispatch(Event event) {
            if (!eventType.isInstance(event)) {
                return;
            }
            try {
                method.invoke(instance, event);
            } catch (InvocationTargetException e) {
                throw propagate(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static final class ConsumerListener implements Listener {
        private final Consumer<Event> consumer;
        // Event classes already known to pass, or to fail, the consumer's own cast.
        private final Set<Class<?>> accepted = ConcurrentHashMap.newKeySet();
        private final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        private ConsumerListener(Consumer<Event> consumer) {
            this.consumer = consumer;
        }

        @Override
        public void dispatch(Event event) {
            Class<?> eventClass = event.getClass();
            if (rejected.contains(eventClass)) {
                return;
            }
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                if (!accepted.contains(eventClass) && isOwnCast(e, eventClass)) {
                    rejected.add(eventClass);
                    return;
                }
                accepted.add(eventClass);
                throw e;
            } catch (RuntimeException | Error e) {
                accepted.add(eventClass);
                throw e;
            }
            accepted.add(eventClass);
        }

        /**
         * True when the exception comes from the cast in the consumer's own accept method:
         * lambda classes are hidden, so their frames are left out and the top frame is this
         * dispatch method; an ordinary Consumer class shows its accept bridge directly above it.
         */
        private boolean isOwnCast(ClassCastException e, Class<?> eventClass) {
            String message = e.getMessage();
            if (message != null && !message.contains(eventClass.getName())) {
                return false;
            }
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) {
                // Stack trace omitted by the VM: nothing better than the message to go on.
                return true;
            }
            if (isDispatchFrame(trace[0])) {
                return true;
            }
            return trace.length > 1
                    && trace[0].getClassName().equals(consumer.getClass().getName())
                    && trace[0].getMethodName().equals("accept")
                    && isDispatchFrame(trace[1]);
        }

        private static boolean isDispatchFrame(StackTraceElement frame) {
            return frame.getClassName().equals(ConsumerListener.class.getName())
                    && frame.getMethodName().equals("dispatch");
        }
    }
}
