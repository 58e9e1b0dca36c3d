package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host: Forge's event bus. register finds the object's @SubscribeEvent methods;
 * post calls, in registration order, each one whose parameter type the event is.
 */
public class EventBus {
    private final List<Object> targets = new ArrayList<>();
    private final List<Method> handlers = new ArrayList<>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)
                    && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                targets.add(target);
                handlers.add(method);
            }
        }
    }

    /**
     * Returns whether a handler cancelled the event.
     */
    public boolean post(Event event) {
        for (int i = 0; i < handlers.size(); i++) {
            Method handler = handlers.get(i);
            if (!handler.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.invoke(targets.get(i), event);
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Event handler " + handler + " failed", exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return event.isCanceled();
    }
}
