/*
 * register scans an object's annotated public methods into two parallel lists, where index i pairs
 * the object with one method, so an object with two subscriber methods appears twice. post picks,
 * under the lock, the entries whose tag equals the given tag and whose parameter accepts the
 * event. It then calls them outside the lock, in registration order.
 */
package com.selrifen.v5.libs.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers posted events, on the main thread, to the registered methods marked with the same
 * {@link Subscriber} tag whose parameter accepts the event.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    /**
     * Kept the same size as methods; subscribers.get(i) is the receiver of methods.get(i).
     */
    private final List<Object> subscribers = new ArrayList<>();
    private final List<Method> methods = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Registers the subscriber's public methods marked with {@link Subscriber} that take one
     * parameter. Registering the same object again does nothing.
     */
    public synchronized void register(Object subscriber) {
        // contains compares with equals. An object whose class has no subscriber methods is never
        // added, so it is scanned again each time it registers.
        if (subscribers.contains(subscriber)) {
            return;
        }
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
                // getMethods returns only public methods, inherited ones included; setAccessible
                // still allows a public method of a non-public class to be invoked.
                method.setAccessible(true);
                subscribers.add(subscriber);
                methods.add(method);
            }
        }
    }

    public void post(final Object event, String tag) {
        final List<Object> targets = new ArrayList<>();
        final List<Method> targetMethods = new ArrayList<>();
        // The matches are copied, so delivery runs without the lock and a subscriber may post or
        // register while it is being called.
        synchronized (this) {
            for (int i = 0; i < methods.size(); i++) {
                Method method = methods.get(i);
                // A null event matches nothing, since isInstance(null) is false.
                if (method.getAnnotation(Subscriber.class).tag().equals(tag)
                        && method.getParameterTypes()[0].isInstance(event)) {
                    targets.add(subscribers.get(i));
                    targetMethods.add(method);
                }
            }
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < targets.size(); i++) {
                    try {
                        targetMethods.get(i).invoke(targets.get(i), event);
                    } catch (InvocationTargetException e) {
                        // The subscriber's own exception becomes the cause, and throwing skips the
                        // remaining targets.
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        // On the main thread delivery is synchronous and finishes before post returns; from
        // another thread it runs later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
        }
    }
}
