/*
 * Looks up classes, one field and several methods of a buffered-source library by reflection.
 * Class names are built from the package prefix given at construction, so the same code can target
 * the library under whatever package it is loaded. Each public getter resolves its member on first
 * call and caches it in a field. Class lookups go through private getters so that each class is
 * loaded once per instance. Lookup failures reach the caller as ClassNotFoundException or
 * NoSuchMethod/NoSuchFieldException, except for the request method, whose absence is remembered
 * and reported as null.
 */
package com.jalvibex.library.network;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.MessageFormat;

public class NetworkReflectionHelper {
    private Field mBufferedSourceField;
    private Method mSourceRequestMethod;
    private Method mSourceBufferMethod;
    private Method mSourceRequireMethod;

    private Method mBufferReadStringMethod;
    private Method mBufferCloneMethod;
    private Method mBufferSizeMethod;

    private Method mOkBufferCloneMethod;
    private Method mOkBufferSizeMethod;
    private Method mOkBufferReadBytesMethod;

    /**
     * Once set, getSourceRequestMethod returns null at once and never repeats the failed lookup.
     */
    private boolean mIsSourceRequestMethodAbsent;

    private Class<?> mBufferClass;
    private Class<?> mOkBufferClass;
    private Class<?> mRealBufferedSourceClass;

    /**
     * Prefix for every class name below; a prefix "p" yields names such as "p.RealBufferedSource"
     * and "p.Buffer".
     */
    private String mPackageName;

    public NetworkReflectionHelper(String packageName) {
        this.mPackageName = packageName;
    }

    public Field getBufferedSourceField() throws ClassNotFoundException, NoSuchFieldException {
        if (mBufferedSourceField == null) {
            // "RealBufferedSource$1" is the binary name of the first anonymous class inside
            // RealBufferedSource. "this$0" is the synthetic field javac gives such a class for its
            // enclosing instance, so reading this field on the inner object returns its
            // RealBufferedSource.
            String className = MessageFormat.format("{0}.RealBufferedSource$1", mPackageName);
            mBufferedSourceField = Class.forName(className).getDeclaredField("this$0");
            // The synthetic field is not public, so it must be made accessible before it can be
            // read.
            mBufferedSourceField.setAccessible(true);
        }

        return mBufferedSourceField;
    }

    /* the request method may be missing in the loaded library, so NoSuchMethodException is used here
       to check if method is absent */
    public Method getSourceRequestMethod() throws ClassNotFoundException {
        Method result = null;
        if (!mIsSourceRequestMethodAbsent) {
            try {
                if (mSourceRequestMethod == null) {
                    // getMethod finds only public methods, inherited ones included. A
                    // ClassNotFoundException from the class lookup is not caught here, so it
                    // propagates and is not recorded as absence.
                    mSourceRequestMethod = getRealBufferedSourceClass().getMethod("request", long.class);
                }

                result = mSourceRequestMethod;
            } catch (NoSuchMethodException e) {
                // Remembering the absence turns later calls into a cheap null return instead of a
                // repeated reflective lookup.
                mIsSourceRequestMethodAbsent = true;
            }
        }

        return result;
    }

    public Method getSourceBufferMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (mSourceBufferMethod == null) {
            mSourceBufferMethod = getRealBufferedSourceClass().getMethod("buffer");
        }

        return mSourceBufferMethod;
    }

    public Method getSourceRequireMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (mSourceRequireMethod == null) {
            mSourceRequireMethod = getRealBufferedSourceClass().getMethod("require", long.class);
        }

        return mSourceRequireMethod;
    }

    private Class<?> getRealBufferedSourceClass() throws ClassNotFoundException {
        if (mRealBufferedSourceClass == null) {
            String className = MessageFormat.format("{0}.RealBufferedSource", mPackageName);
            mRealBufferedSourceClass = Class.forName(className);
        }

        return mRealBufferedSourceClass;
    }

    private Class<?> getBufferClass() throws ClassNotFoundException {
        if (mBufferClass == null) {
            String className = MessageFormat.format("{0}.Buffer", mPackageName);
            mBufferClass = Class.forName(className);
        }

        return mBufferClass;
    }

    public Method getBufferReadStringMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (mBufferReadStringMethod == null) {
            // Matches only the overload taking a java.nio Charset.
            mBufferReadStringMethod = getBufferClass().getMethod("readString", Charset.class);
        }

        return mBufferReadStringMethod;
    }

    public Method getBufferCloneMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (mBufferCloneMethod == null) {
            mBufferCloneMethod = getBufferClass().getMethod("clone");
        }

        return mBufferCloneMethod;
    }

    public Method getBufferSizeMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (mBufferSizeMethod == null) {
            mBufferSizeMethod = getBufferClass().getMethod("size");
        }

        return mBufferSizeMethod;
    }

    public Method getOkBufferReadBytesMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (mOkBufferReadBytesMethod == null) {
            // getDeclaredMethod is used instead of getMethod, so a non-public readBytes declared
            // on OkBuffer itself is found, but an inherited one is not. setAccessible then allows
            // invoking it.
            mOkBufferReadBytesMethod = getOkBufferClass().getDeclaredMethod("readBytes", long.class);
            mOkBufferReadBytesMethod.setAccessible(true);
        }

        return mOkBufferReadBytesMethod;
    }

    public Method getOkBufferCloneMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (mOkBufferCloneMethod == null) {
            mOkBufferCloneMethod = getOkBufferClass().getMethod("clone");
        }

        return mOkBufferCloneMethod;
    }

    public Method getOkBufferSizeMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (mOkBufferSizeMethod == null) {
            mOkBufferSizeMethod = getOkBufferClass().getMethod("size");
        }

        return mOkBufferSizeMethod;
    }

    private Class<?> getOkBufferClass() throws ClassNotFoundException {
        if (mOkBufferClass == null) {
            // The OkBuffer class is resolved separately from Buffer, so its three getters work
            // even when only one of the two classes exists.
            String className = MessageFormat.format("{0}.OkBuffer", mPackageName);
            mOkBufferClass = Class.forName(className);
        }

        return mOkBufferClass;
    }
}
