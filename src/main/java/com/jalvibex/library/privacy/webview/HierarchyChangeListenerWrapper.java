/*
 * Forwards child-added and child-removed events to a wrapped listener, which may be null. An event
 * that arrives while the same kind of event is still being forwarded is dropped, so a listener
 * that adds or removes views from its callback does not re-enter itself.
 */
package com.jalvibex.library.privacy.webview;

import android.view.View;
import android.view.ViewGroup;

class HierarchyChangeListenerWrapper implements ViewGroup.OnHierarchyChangeListener {
    private ViewGroup.OnHierarchyChangeListener mWrapperListener;
    /**
     * There are separate flags for add and remove, so a removal triggered inside an add callback
     * still gets through. The flags are not reset if the wrapped listener throws.
     */
    private boolean mIsInsideViewAddedMethod;
    private boolean mIsInsideViewRemovedMethod;

    HierarchyChangeListenerWrapper(ViewGroup.OnHierarchyChangeListener wrappedListener) {
        mWrapperListener = wrappedListener;
    }

    ViewGroup.OnHierarchyChangeListener getWrapperListener() {
        return mWrapperListener;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (!mIsInsideViewAddedMethod) {
            mIsInsideViewAddedMethod = true;
            if (mWrapperListener != null) {
                mWrapperListener.onChildViewAdded(parent, child);
            }
            mIsInsideViewAddedMethod = false;
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (!mIsInsideViewRemovedMethod) {
            mIsInsideViewRemovedMethod = true;
            if (mWrapperListener != null) {
                mWrapperListener.onChildViewRemoved(parent, child);
            }
            mIsInsideViewRemovedMethod = false;
        }
    }
}
