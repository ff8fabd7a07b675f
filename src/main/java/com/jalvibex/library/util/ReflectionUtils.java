/*
 * Reflection helpers that locate methods and fields the way Java inheritance exposes them, plus a
 * cached lookup of an inner-class object's enclosing-instance field. findInheritedMethod and
 * findInheritedField walk from a class up its superclass chain. They use isInheritable to filter
 * by access level relative to a package, and checkParams or isTypeCompatible to match types either
 * exactly or by assignability. The walk ends either with a match or with an exception once the
 * chain runs past the top class.
 */
package com.jalvibex.library.util;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class that contains some reflection utils frequently used in code
 *
 */
public class ReflectionUtils {

    /**
     * Shared by all callers; every access is guarded by synchronizing on this map itself.
     */
    private static final HashMap<Class, Field> sClassToOuterClassInstanceField =
            new HashMap<Class, Field>();

    private ReflectionUtils() {
    }

    /**
     * Looks up the field named this$0 on the object's exact class, makes it accessible once and
     * caches the Field per class. A class lacking that field makes getDeclaredField throw
     * NoSuchFieldException and nothing is cached, so each later call for that class tries again.
     */
    public static Field getOuterClassInstanceField(Object objectOfInnerClass) throws
            NoSuchFieldException {
        synchronized (sClassToOuterClassInstanceField) {
            Field field;

            Class<?> innerClass = objectOfInnerClass.getClass();
            if (sClassToOuterClassInstanceField.containsKey(innerClass)) {

                field = sClassToOuterClassInstanceField.get(innerClass);

            } else {

                field = objectOfInnerClass.getClass().getDeclaredField("this$0");
                field.setAccessible(true);

                sClassToOuterClassInstanceField.put(innerClass, field);
            }
            return field;
        }
    }

    /**
     * Declared methods of clazz are scanned and the first one matching name, access and parameters
     * wins. Otherwise the search recurses into the superclass, now passing clazz's own package for
     * the access check. It never returns null: the chain ends either in a match or in
     * NoSuchMethodException once getSuperclass yields null.
     */
    public static Method findInheritedMethod(Package pack, Class clazz, String methodName,
            Class[] paramTypes, boolean strictTypes) throws
            NoSuchMethodException {
        if (clazz == null) {
            throw new NoSuchMethodException("No class");
        }
        if (methodName == null) {
            throw new NoSuchMethodException("No method name");
        }

        // find accurate method in current class.
        Method method = null;
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length && method == null; i++) {
            if (methods[i].getName().equals(methodName) &&
                    isInheritable(pack, methods[i]) &&
                    checkParams(methods[i].getParameterTypes(), paramTypes, strictTypes)) {
                method = methods[i];
            }
        }
        // if method was not found, search in super-class
        if (method == null) {
            method = findInheritedMethod(clazz.getPackage(), clazz.getSuperclass(), methodName,
                    paramTypes, strictTypes);
        }
        return method;
    }

    /**
     * Same walk as findInheritedMethod, but a declared field that is not inheritable from pack, or
     * whose type does not match, also sends the search on to the superclass.
     */
    public static Field findInheritedField(Package pack, Class clazz, String fieldName, Class type,
            boolean strictTypes) throws
            NoSuchFieldException {
        if (clazz == null) {
            throw new NoSuchFieldException("No class");
        }
        if (fieldName == null) {
            throw new NoSuchFieldException("No field name");
        }

        Field field;
        try {
            // find field in current class
            field = clazz.getDeclaredField(fieldName);
            // check field access and type
            if (!isInheritable(pack, field) ||
                    !isTypeCompatible(type, field.getType(), strictTypes)) {
                field = findInheritedField(clazz.getPackage(), clazz.getSuperclass(), fieldName,
                        type, strictTypes);
            }
        } catch (NoSuchFieldException e) {
            // field was not found in current class, search in super-class
            field = findInheritedField(clazz.getPackage(), clazz.getSuperclass(), fieldName, type,
                    strictTypes);
        }
        return field;
    }

    /**
     * Public and protected members always pass and private ones never do. Package-private ones
     * pass only when pack equals the declaring class's package, so pack must be non-null for them.
     * A null member yields false.
     */
    public static boolean isInheritable(Package pack, Member member) {
        boolean b = false;
        if (member != null) {
            int modifiers = member.getModifiers();
            if (Modifier.isPublic(modifiers)) {
                b = true; // Access level is public
            } else if (Modifier.isProtected(modifiers)) {
                b = true; // Access level is protected
            } else if (!Modifier.isPrivate(modifiers) && pack
                    .equals(member.getDeclaringClass().getPackage())) {
                b = true; // Access level is package (default) private
            }
        }
        return b;
    }

    /**
     * Both null match; one null or differing lengths fail. Strict mode needs each pair to be
     * equal. Loose mode needs each declared type to accept the supplied one, so a declared Object
     * parameter matches a supplied String but not the reverse. The loops stop at the first
     * mismatch, leaving i short of the length.
     */
    public static boolean checkParams(Class[] methodParams, Class[] params, boolean strictTypes) {
        boolean b = true;
        if (methodParams == null && params == null) {
            return b;
        } else if (methodParams == null && params != null) {
            b = false;
        } else if (methodParams != null && params == null) {
            b = false;
        } else if (methodParams.length != params.length) {
            b = false;
        } else if (methodParams.length != 0) {
            int i = 0;
            if (strictTypes) {
                for (; i < methodParams.length && methodParams[i].equals(params[i]); i++) {
                    // no code here
                }
            } else {
                for (; i < methodParams.length && methodParams[i].isAssignableFrom(params[i]);
                        i++) {
                    //no code here
                }
            }
            if (i != methodParams.length) {
                b = false;
            }
        }
        return b;
    }

    /**
     * Compares only names and parameter type lists in order, ignoring return type, modifiers and
     * declaring class; null arguments give false.
     */
    public static boolean isSameSignature(Method method1, Method method2) {
        boolean b = false;
        if (method1 != null && method2 != null) {
            List list1 = Arrays.asList(method1.getParameterTypes());
            List list2 = Arrays.asList(method2.getParameterTypes());
            if (method1.getName().equals(method2.getName()) && list1.equals(list2)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Two nulls count as compatible and a single null as not; otherwise strict mode demands equal
     * classes, and loose mode requires class2 to be assignable to class1.
     */
    public static boolean isTypeCompatible(Class class1, Class class2, boolean strictTypes) {
        boolean ret = true;
        if (class1 == null && class2 != null) {
            ret = false; // only class1 is missing
        } else if (class1 != null && class2 == null) {
            ret = false; // only class2 is missing
        } else if (class1 == null && class2 == null) {
            ret = true; // both are missing
        } else {
            if (strictTypes) {
                ret = class1.equals(class2);
            } else {
                ret = class1.isAssignableFrom(class2);
            }
        }
        return ret;
    }

}
