/*
 * A factory call wraps the target, and inject() picks the root view from the target's type. It
 * then hands both to the static inject, which walks the class chain and sets each annotated field
 * from findViewById. The static factories (inject, from, of, with and bind) are the same, as are
 * the instance calls injectViews and bind.
 */
package com.tencent.gamehelper.utils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the {@link ViewId} fields of an object, its superclasses' included, with the views of
 * those ids. An Activity's views are looked up in its window, a View's among its children;
 * anything else names the view to look in.
 */
public class ViewInjector {
    private final Object target;

    private ViewInjector(Object target) {
        this.target = target;
    }

    public static ViewInjector inject(Object target) {
        return new ViewInjector(target);
    }

    public static ViewInjector from(Object target) {
        return new ViewInjector(target);
    }

    public static ViewInjector of(Object target) {
        return new ViewInjector(target);
    }

    public static ViewInjector with(Object target) {
        return new ViewInjector(target);
    }

    public static ViewInjector bind(Object target) {
        return new ViewInjector(target);
    }

    public void inject() {
        if (target instanceof Activity) {
            // The decor view covers the whole window, so the content view must be set before this
            // call for its ids to be found.
            inject(target, ((Activity) target).getWindow().getDecorView());
        } else if (target instanceof View) {
            inject(target, (View) target);
        } else {
            // Targets that are neither Activity nor View must call inject(target, source) instead.
            throw new IllegalArgumentException("no view to look in for " + target.getClass().getName());
        }
    }

    public void injectViews() {
        inject();
    }

    public void bind() {
        inject();
    }

    public static void inject(Object target, View source) {
        // Walks up from the runtime class and stops at the first class whose name starts with
        // "android.", so fields of framework superclasses are not scanned.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                // value takes precedence when non-zero; otherwise id is used.
                int id = viewId.value() != 0 ? viewId.value() : viewId.id();
                // Needed so private fields can be set.
                field.setAccessible(true);
                try {
                    // A view that is not found is stored as null. A view whose class does not fit
                    // the field's type makes Field.set throw IllegalArgumentException, which is
                    // not caught here.
                    field.set(target, source.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
