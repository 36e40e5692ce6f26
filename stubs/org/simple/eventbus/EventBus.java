// Stand-in for the simple EventBus library: delivers tagged events to @Subscriber methods on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final Set<Object> subscribers = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        synchronized (subscribers) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    /**
     * Every delivery runs on the main thread here; the library also honors a subscriber's thread
     * mode, which can run it on the posting thread or in the background.
     */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(event, tag);
            }
        });
    }

    private void deliver(Object event, String tag) {
        Object[] targets;
        synchronized (subscribers) {
            targets = subscribers.toArray();
        }
        for (Object target : targets) {
            synchronized (subscribers) {
                if (!subscribers.contains(target)) continue;
            }
            Set<String> seen = new HashSet<>();
            for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber s = m.getAnnotation(Subscriber.class);
                    Class<?>[] params = m.getParameterTypes();
                    if (s == null || !s.tag().equals(tag) || params.length != 1 || !accepts(params[0], event)) continue;
                    // An overridden method is reached once, through the subclass.
                    if (!Modifier.isPrivate(m.getModifiers()) && !seen.add(m.getName() + "(" + params[0].getName())) continue;
                    invoke(target, m, event);
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("android.");
    }

    private static boolean accepts(Class<?> type, Object event) {
        if (event == null) return !type.isPrimitive();
        return MethodType.methodType(type).wrap().returnType().isInstance(event);
    }

    private static void invoke(Object target, Method m, Object event) {
        try {
            m.setAccessible(true);
            m.invoke(target, event);
        } catch (InvocationTargetException e) {
            Log.e("EventBus", "subscriber " + m + " failed", e.getCause());
        } catch (Exception e) {
            Log.e("EventBus", "cannot call subscriber " + m, e);
        }
    }
}
