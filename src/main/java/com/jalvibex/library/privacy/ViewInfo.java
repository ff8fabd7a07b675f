/*
 * Per-view record for the privacy code. It holds the inherited rectangle history, weak references
 * to the scroll container and decor view, focus state with its timing, and a lazily cached dialog
 * check. The scroll, zoom, layout and invalidation hooks do nothing here and report no change, and
 * getStatesToProcess returns the main states as they are.
 */
package com.jalvibex.library.privacy;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.List;

class ViewInfo extends ViewStatesContainer {
    /**
     * Weak references keep this record from holding views alive; the getters return null once a
     * view is collected or when none was given.
     */
    private final WeakReference<View> mScrollContainer;    // May be null
    private final WeakReference<View> mDecorView;

    Boolean HasFocus;
    Long LostFocusTimestamp;
    FocusedStateHandlingType FocusedStateHandlingType;

    long LastShownTimestamp;

    private Boolean mIsInDialog;

    public ViewInfo(View scrollContainer,
                    View decorView) {
        mScrollContainer = scrollContainer == null ? null : new WeakReference<>(scrollContainer);
        mDecorView = decorView == null ? null : new WeakReference<>(decorView);
    }

    public View getScrollContainer() {
        return mScrollContainer == null ? null : mScrollContainer.get();
    }

    public View getDecorView() {
        return mDecorView == null ? null : mDecorView.get();
    }

    /**
     * HasFocus is a Boolean, and unboxing a null throws NullPointerException, so it must be set
     * before this is called.
     */
    public boolean wasFocusedAfterTimestamp(long timestamp) {
        return HasFocus || LostFocusTimestamp != null && LostFocusTimestamp >= timestamp;
    }

    public boolean isInDialog(View contentView) {
        // Only a root with WindowManager.LayoutParams caches the result; the early false returns
        // are not cached, so later calls check again.
        if (mIsInDialog == null) {
            final View rootView = contentView.getRootView();

            if (rootView == null) {
                return false;
            }

            final ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();

            // TODO: see how PopupDecorView impacts on this decision
            if (!(layoutParams instanceof WindowManager.LayoutParams)) {
                return false;
            }

            final WindowManager.LayoutParams casted = (WindowManager.LayoutParams) layoutParams;
            // The assignment both caches and returns the result: true when the root window type is
            // TYPE_APPLICATION.
            return mIsInDialog = casted.type == WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        return mIsInDialog;
    }

    /**
     * Returns the container's live list, not a copy.
     */
    public List<ViewState> getStatesToProcess() {
        return getMainStates();
    }

    public void onGlobalScrollChanged() {
        // do nothing
    }

    public boolean wasZoomChangedAfterTimestamp(long timestamp) {
        // do nothing
        return false;
    }

    public boolean wasScrollPositionChangedAfterTimestamp(long timestamp) {
        // do nothing
        return false;
    }

    public boolean isInvalidated(View view) {
        // do nothing
        return false;
    }

    public void onLayoutChange(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // do nothing
    }
}
