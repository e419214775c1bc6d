// Stand-in for xUtils 2's ViewUtils: sets @ViewInject fields and binds @OnClick/@OnItemClick/
// @OnItemLongClick/@OnTouch methods by reflection, looking the ids up under a root view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Walks the handler's class and its superclasses up to the first android/java class. A field
     * or binding whose id is not under root is left as it was.
     */
    public static void inject(Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View view = inject == null ? null : root.findViewById(inject.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                bind(handler, method, root);
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static void bind(final Object handler, final Method method, View root) {
        OnClick click = method.getAnnotation(OnClick.class);
        OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
        OnItemLongClick itemLongClick = method.getAnnotation(OnItemLongClick.class);
        OnTouch touch = method.getAnnotation(OnTouch.class);
        if (click == null && itemClick == null && itemLongClick == null && touch == null) {
            return;
        }
        method.setAccessible(true);
        for (int id : click == null ? new int[0] : click.value()) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(v -> call(handler, method, v));
            }
        }
        for (int id : itemClick == null ? new int[0] : itemClick.value()) {
            View view = root.findViewById(id);
            if (view instanceof AdapterView) {
                ((AdapterView<?>) view).setOnItemClickListener(
                        (parent, v, position, rowId) -> call(handler, method, parent, v, position, rowId));
            }
        }
        for (int id : itemLongClick == null ? new int[0] : itemLongClick.value()) {
            View view = root.findViewById(id);
            if (view instanceof AdapterView) {
                // A void method counts as not consuming the event.
                ((AdapterView<?>) view).setOnItemLongClickListener((parent, v, position, rowId) ->
                        Boolean.TRUE.equals(call(handler, method, parent, v, position, rowId)));
            }
        }
        for (int id : touch == null ? new int[0] : touch.value()) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnTouchListener((v, event) -> Boolean.TRUE.equals(call(handler, method, v, event)));
            }
        }
    }

    private static Object call(Object handler, Method method, Object... args) {
        try {
            return method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
