/*
 * Looks up and caches, in static fields, private framework fields of WindowManagerImpl, its global
 * window manager and PopupWindow, and makes them accessible. getViews() returns the global
 * manager's window roots as a List whether the field holds a list or an array.
 */
package com.jalvibex.library.events.touches;

import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TouchesReflectionHelper {

    private static Field sGlobalField;
    private static Field sTouchInterceptorField;

    private static Field sViewsField;

    public static Field getGlobalField() throws ClassNotFoundException, NoSuchFieldException {
        if (sGlobalField == null) {
            sGlobalField = Class.forName("android.view.WindowManagerImpl").getDeclaredField("mGlobal");
            sGlobalField.setAccessible(true);
        }

        return sGlobalField;
    }

    public static Field getTouchInterceptorField() throws NoSuchFieldException {
        if (sTouchInterceptorField == null) {
            sTouchInterceptorField = PopupWindow.class.getDeclaredField("mTouchInterceptor");
            sTouchInterceptorField.setAccessible(true);
        }

        return sTouchInterceptorField;
    }

    public static Field getViewsField(Object globalWindowManager) throws NoSuchFieldException {
        if (sViewsField == null) {
            // Resolved from the class of the first argument and cached; later calls reuse it
            // whatever object they pass.
            sViewsField = globalWindowManager.getClass().getDeclaredField("mViews");
            sViewsField.setAccessible(true);
        }

        return sViewsField;
    }

    public static List<?> getViews(Object globalWindowManager) throws NoSuchFieldException, IllegalAccessException {
        Field viewsField = getViewsField(globalWindowManager);
        Object viewsObject = viewsField.get(globalWindowManager);

        List<?> views = null;
        // A List is returned as is, and a View array is copied into a new list. Any other value,
        // including null, yields null, which the caller treats as nothing to scan.
        if (viewsObject instanceof List<?>){
            views = (List<?>)viewsObject;
        } else if (viewsObject instanceof View[]){
            views = new ArrayList<>(Arrays.asList((View[])viewsObject));
        }

        return views;
    }

    private TouchesReflectionHelper() {

    }

}
