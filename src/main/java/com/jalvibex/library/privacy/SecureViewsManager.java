/*
 * Records timestamped on-screen rectangles for registered secure views, for their nearest
 * scrollable ancestors, for their root views and for the soft keyboard, so a caller can ask which
 * screen areas were secure during a recent time window. Layout, scroll, global-focus and app-bar
 * offset listeners feed states into per-view containers held in weak-keyed maps guarded by
 * mSyncObject, and many of them defer the work to the UI thread. getViewStatesForPeriod later
 * reads those states back. For each view it narrows the window, adds keyboard rectangles for a
 * focused input, and adjusts the view's rectangles using its scroll container's and root view's
 * recorded positions. Views must be registered through addSecureView or addWebView before any
 * listener fires for them or any query can report them.
 */
package com.jalvibex.library.privacy;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.data.JalvibexState;
import com.jalvibex.library.data.MultiWindowState;
import com.jalvibex.library.data.NotOnlyDialogClosedListener;
import com.jalvibex.library.network.ajax.JsNetworkListener;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.RectangleUtils;
import com.jalvibex.library.util.ThreadUtils;
import com.jalvibex.library.util.gui.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class SecureViewsManager {

    /**
     * Age limit for the recorded states of non-web views and for keyboard rectangles; older
     * entries are pruned before new ones are added.
     */
    public static final long KEEP_VIEW_POSITION_TIME_MS = 300;
    /**
     * Age limit for WebViewInfo states, and also the look-back window getStartTimestamp uses for
     * web views.
     */
    public static final long KEEP_WEB_VIEW_POSITION_TIME_MS = 1000;
    /**
     * Look-back window for views inside dialogs: 300 + 1000 = 1300 ms before the requested end
     * time.
     */
    private static final long DIALOG_CHECK_PERIOD_MS = KEEP_VIEW_POSITION_TIME_MS + 1000;

    /**
     * If the last layout callback is at most this old, getViewStatesForPeriod first re-samples the
     * positions of shown views.
     */
    private static final long UPDATE_POSITION_AFTER_LAYOUT_TIME_MS = 200;
    /**
     * How long after multi-window mode was last observed the shorter look-back window still
     * applies to ordinary views.
     */
    private static final long MULTI_WINDOW_CHECK_PERIOD_MS = 1000;
    /**
     * Look-back window for ordinary views while multi-window mode is recent; equal to 1000 ms.
     */
    private static final long WEB_VIEW_CHECK_PERIOD_MS = MULTI_WINDOW_CHECK_PERIOD_MS;

    /**
     * Converted lazily to pixels in initializePxValues and subtracted from the visible-frame
     * bottom when building the keyboard rectangle.
     */
    private static final int KEYBOARD_RECT_VERTICAL_ADDITION_DP = 85; // DP
    /**
     * Set once by the static initializer; when false, every NestedScrollView and AppBarLayout code
     * path is skipped.
     */
    private static boolean sIsNestedScrollViewClassLoaded;

    private static final String sLogTag = SecureViewsManager.class.getSimpleName();
    private static final boolean sIsVerbose = false;

    /**
     * Weak keys let a view that is no longer referenced elsewhere drop out of tracking without
     * calling removeSecureView.
     */
    private final WeakHashMap<View, ViewInfo> mViewToInfoMap = new WeakHashMap<>();
    /**
     * Keyed by the first ScrollView or NestedScrollView ancestor of a secure view; the value also
     * remembers the last scroll position and app-bar offset.
     */
    private final WeakHashMap<View, ScrollViewInfo> mScrollViewToInfoMap = new WeakHashMap<>();
    /**
     * Keyed by the root view of each secure view; addDecorView installs a fresh container on every
     * registration.
     */
    private final WeakHashMap<View, ViewStatesContainer> mDecorViewToInfoMap = new WeakHashMap<>();

    /**
     * Guarded by its own monitor, not mSyncObject; a rectangle is appended only when it differs
     * from the last one stored.
     */
    private final List<CoordinatesInfo<Rect>> mKeyboardRectInfos = new LinkedList<>();

    /**
     * Scratch set reused within one onScrollChanged call to mark scroll views that moved enough;
     * emptied before and after use.
     */
    private final HashSet<View> mChangedScrollViews = new HashSet<>();
    /**
     * Scratch list shared by getMinSavedScrollViewPosition and getMaxDecorViewRect; both are
     * called while mSyncObject is held in getViewStatesForPeriod.
     */
    private final ArrayList<ViewState> mActualScrollViewStates = new ArrayList<>();

    /**
     * Guards the three view maps and the fields of the infos stored in them.
     */
    private final Object mSyncObject = new Object();

    /**
     * Shared buffer for getLocationOnScreen; every reader synchronizes on the array itself.
     */
    private final int[] mLocation = new int[2];

    /**
     * Returned directly by getMinSavedScrollViewPosition, so its value is overwritten by the next
     * call.
     */
    private final Point mScrollViewPosition = new Point();
    private final Rect mVisibleWindowRect = new Rect();
    private final Rect mKeyboardRect = new Rect();

    /**
     * Null until initializePxValues runs; holds 2 dp in pixels, the minimum scroll or offset
     * change that gets recorded.
     */
    private Integer mMinComponentDifferencePx;
    private Integer mKeyboardRectVerticalAdditionPx;

    /**
     * Null until the first keyboard check; afterwards it reflects the latest visible-frame
     * measurement.
     */
    private Boolean mIsKeyboardShown;
    /**
     * Written by the layout listener and read by updatePositionsIfNecessary to decide whether
     * positions need refreshing.
     */
    private long mOnLayoutCalledTimestamp = 0;

    /**
     * Time multi-window mode was last observed in getStartTimestamp; zero means never. It is read
     * and written only through the accessors that lock the object below.
     */
    private long mLastWasInMultiWindowMode;
    private final Object mLastWasInMultiWindowModeSyncObject = new Object();

    private JsNetworkListener mJsNetworkListener;

    /**
     * Null until the keyboard is first detected as shown; compared against window start times in
     * queries.
     */
    private Long mLastKeyboardShownTimestamp;
    /**
     * Declared as Object and cast at each use; it is assigned only when the support classes were
     * found, and stays null otherwise.
     */
    private Object mOffsetChangedListener;

    static {
        // Probes both classes by name; if either is absent, the Exception catch leaves the flag
        // false.
        try {
            // Check if support library is part of the client's application
            Class.forName("androidx.core.widget.NestedScrollView");
            Class.forName("com.google.android.material.appbar.AppBarLayout");
            sIsNestedScrollViewClassLoaded = true;
        } catch (Exception e) {
            sIsNestedScrollViewClassLoaded = false;
        }
    }

    /**
     * The app-bar offset listener is only built when both support classes exist; the dialog-closed
     * handler re-snapshots view states whenever that event fires.
     */
    public SecureViewsManager(JalvibexState JalvibexState) {
        if (sIsNestedScrollViewClassLoaded) {
            initializeOffsetChangedListener();
        }

        JalvibexState.setNotOnlyDialogClosedListener(mNotOnlyDialogClosedHandler);
    }

    /**
     * Attached to every secure view. It records the view's rectangle at once and again inside a
     * runnable posted to the UI thread, where the bounds are also forwarded to the ViewInfo. In
     * multi-window mode it also refreshes the root view's state.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            try {
                // Only a laid-out EditText (non-zero right and bottom) triggers a keyboard
                // visibility check.
                if (v instanceof EditText && right != 0 && bottom != 0) {
                    updateIsKeyboardShown(v);
                }

                mOnLayoutCalledTimestamp = System.currentTimeMillis();
                // addViewState only logs a warning when the view has no info, so a stale callback
                // on a removed view does nothing harmful.
                addViewState(v, mViewToInfoMap.get(v));

                ThreadUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The timestamp is set again so the posted sample counts as a recent
                            // layout for updatePositionsIfNecessary.
                            mOnLayoutCalledTimestamp = System.currentTimeMillis();
                            ViewInfo viewInfo = mViewToInfoMap.get(v);
                            addViewState(v, viewInfo);

                            if (viewInfo != null) {
                                viewInfo.onLayoutChange(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            LogWrapper.logException(sLogTag, "Failed to handle layout change event.", e, Scope.Generation);
                        }
                    }
                });

                // This does nothing unless the activity is in multi-window mode.
                updateDecorViewStateForView(v);
            } catch (Exception | OutOfMemoryError e) {
                LogWrapper.logException(sLogTag, "Failed to register touch event.", e, Scope.Fragment);
            }
        }
    };

    /**
     * Attached to scrollable ancestors; it defers to the UI thread and looks up the ScrollViewInfo
     * while holding mSyncObject.
     */
    private final View.OnLayoutChangeListener mScrollViewLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            ThreadUtils.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (mSyncObject) {
                            ScrollViewInfo scrollViewInfo = mScrollViewToInfoMap.get(v);

                            if (scrollViewInfo == null) {
                                LogWrapper.warn(sLogTag, "Didn't find scroll view in mScrollViewToInfoMap map in mScrollViewLayoutChangeListener.");
                            } else {
                                addViewState(v, mScrollViewToInfoMap.get(v));
                            }
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        LogWrapper.logException(sLogTag, "Failed to handle ScrollView layout change event.", e, Scope.Generation);
                    }
                }
            });
        }
    };

    /**
     * Attached to the view tree of each view whose handling type is not None, but it scans every
     * registered entry. Losing focus stamps LostFocusTimestamp with the event time, and gaining
     * focus clears it and sets HasFocus.
     */
    private final ViewTreeObserver.OnGlobalFocusChangeListener mGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            long timestamp = System.currentTimeMillis();

            synchronized (mSyncObject) {
                for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                    if (entry.getValue().FocusedStateHandlingType == FocusedStateHandlingType.None) {
                        continue;
                    }

                    if (entry.getKey() == oldFocus) {
                        entry.getValue().LostFocusTimestamp = timestamp;
                        entry.getValue().HasFocus = false;
                    } else if (entry.getKey() == newFocus) {
                        entry.getValue().LostFocusTimestamp = null;
                        entry.getValue().HasFocus = true;
                    }
                }
            }
        }
    };

    /**
     * First pass: a scroll view counts as changed only when its scroll moved at least the 2 dp
     * threshold in x or y since the last recorded position, and the first sighting always counts.
     * With density 2 the threshold is 4 px: y 100→103 is skipped and the stored position stays
     * 100, so the next move to 104 reaches 4 and is recorded.
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            try {
                mChangedScrollViews.clear();

                synchronized (mSyncObject) {
                    for (Map.Entry<View, ScrollViewInfo> entry : mScrollViewToInfoMap.entrySet()) {
                        Point lastScrollPos = entry.getValue().LastScrollPosition;
                        View scrollView = entry.getKey();

                        if (lastScrollPos != null) {
                            int difference = getMaxComponentDifference(scrollView.getScrollX(), scrollView.getScrollY(), lastScrollPos.x, lastScrollPos.y);

                            if (difference < getMinComponentDifferencePx()) {
                                // Too small changes
                                continue;
                            }
                        }

                        if (lastScrollPos == null) {
                            lastScrollPos = new Point();
                            entry.getValue().LastScrollPosition = lastScrollPos;
                        }

                        lastScrollPos.x = scrollView.getScrollX();
                        lastScrollPos.y = scrollView.getScrollY();
                        mChangedScrollViews.add(scrollView);
                    }

                    // Second pass: every ViewInfo is told that a scroll happened, and views whose
                    // scroll container moved in the first pass get a new state.
                    for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                        entry.getValue().onGlobalScrollChanged();

                        View scrollContainer = entry.getValue().getScrollContainer();

                        if (scrollContainer != null && mChangedScrollViews.contains(scrollContainer)) {
                            addViewState(entry.getKey(), entry.getValue());
                        }
                    }
                }

                mChangedScrollViews.clear();
            } catch (Exception | OutOfMemoryError e) {
                LogWrapper.logException(sLogTag, "Failed to register touch event.", e, Scope.Fragment);
            }
        }
    };

    private final NotOnlyDialogClosedListener mNotOnlyDialogClosedHandler = new NotOnlyDialogClosedListener() {
        @Override
        public void onNotOnlyDialogClosed() {
            updateViewsStates();
        }
    };

    public void addSecureView(View view) {
        addSecureViewInternal(view, false);
    }

    /**
     * Registers a view and returns its new ViewInfo, or null only when the view is null. Calling
     * it again for the same view replaces the earlier info and its recorded states. When
     * getContext yields null for a laid-out view, the method returns before attaching the layout
     * and scroll listeners.
     */
    private ViewInfo addSecureViewInternal(View view, boolean isSecureElementsContainer) {
        ViewInfo viewInfo = null;

        if (view != null) {
            synchronized (mSyncObject) {
                // Pixel thresholds are computed once, from the first registered view's context.
                if (mMinComponentDifferencePx == null) {
                    initializePxValues(view.getContext());
                }

                // Null when the view has no ScrollView or NestedScrollView ancestor; then no
                // scroll container is tracked for it.
                View firstScrollableAncestor = getScrollableAncestor(view);

                if (firstScrollableAncestor != null) {
                    addScrollableAncestorListeners(firstScrollableAncestor);
                }

                // The root view stands in for the window's decor; its previous container is
                // replaced by addDecorView.
                View decorView = view.getRootView();
                addDecorView(decorView);

                // WebViewInfo also receives the view itself, which web-specific queries later rely
                // on.
                if (isSecureElementsContainer) {
                    viewInfo = new WebViewInfo(firstScrollableAncestor, decorView, view);
                } else {
                    viewInfo = new ViewInfo(firstScrollableAncestor, decorView);
                }

                // The handling type decides whether focus is tracked and, in
                // getViewStatesForPeriod, whether keyboard and password-focus rules apply.
                viewInfo.FocusedStateHandlingType = FocusedStateHandlingType.get(view, isSecureElementsContainer);

                if (viewInfo.FocusedStateHandlingType != FocusedStateHandlingType.None) {
                    // Removing before adding keeps a single registration of the shared listener
                    // when several views share one view tree.
                    view.getViewTreeObserver().removeOnGlobalFocusChangeListener(mGlobalFocusChangeListener);
                    view.getViewTreeObserver().addOnGlobalFocusChangeListener(mGlobalFocusChangeListener);
                }

                mViewToInfoMap.put(view, viewInfo);

                // An initial state is recorded only for a view that is already laid out; otherwise
                // the first state comes from the layout listener.
                if (ViewUtils.isLaidOutSafe(view, false)) {
                    Context context = getContext(view);

                    if (context == null) {
                        return viewInfo;
                    }

                    int orientation = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getScreenOrientation(context);
                    viewInfo.addMainState(new ViewState(System.currentTimeMillis(), getRect(view), orientation));
                    viewInfo.HasFocus = view.hasFocus();
                }
            }

            // Remove-then-add keeps these shared listeners from being attached twice on
            // re-registration.
            view.removeOnLayoutChangeListener(mLayoutChangeListener);
            view.addOnLayoutChangeListener(mLayoutChangeListener);
            view.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
            view.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        }

        return viewInfo;
    }

    /**
     * A WebView already registered and not invalidated is ignored; otherwise it is registered as a
     * container and handed to the environment's web view helper.
     */
    public void addWebView(WebView webView) {
        if (webView != null && !hasSecureView(webView)) {
            ViewInfo viewInfo = addSecureViewInternal(webView, true);

            if (viewInfo != null) {
                JalvibexEnvironment.getInstance().getWebViewHelper().addWebView(webView, (WebViewInfo) viewInfo);
            }
        }
    }

    /**
     * Only the layout listener is detached; the focus and scroll listeners stay on the view tree
     * but no longer find this view in the map.
     */
    public void removeSecureView(View view) {
        if (view != null) {
            view.removeOnLayoutChangeListener(mLayoutChangeListener);

            synchronized (mSyncObject) {
                mViewToInfoMap.remove(view);
            }
        }
    }

    public boolean hasVisibleSecureView() {
        synchronized (mSyncObject) {
            for (View view : mViewToInfoMap.keySet()) {
                if (view.isShown()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Passing null disables the dialog filter, so every registered view is considered.
     */
    public boolean hadVisibleSecureViewInTimePeriod(long fromTimestamp) {
        return hadVisibleSecureViewInTimePeriod(fromTimestamp, null);
    }

    public boolean hadVisibleSecureWebViewInTimePeriod(long fromTimestamp) {
        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                // A web view counts if it is shown now or its LastShownTimestamp is strictly after
                // fromTimestamp.
                if (entry.getValue() instanceof WebViewInfo && (entry.getKey().isShown() || entry.getValue().LastShownTimestamp > fromTimestamp)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * isForDialogs null matches every view; true or false matches only views whose isInDialog
     * result is equal. A match must be shown now or have been shown strictly after fromTimestamp.
     */
    private boolean hadVisibleSecureViewInTimePeriod(long fromTimestamp, Boolean isForDialogs) {
        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                if (isForDialogs == null || isForDialogs == entry.getValue().isInDialog(entry.getKey())) {
                    if (entry.getKey().isShown() || entry.getValue().LastShownTimestamp > fromTimestamp) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasSecureViews() {
        synchronized (mSyncObject) {
            return !mViewToInfoMap.isEmpty();
        }
    }

    /**
     * Returns true as soon as one view's dialog membership equals the requested value; with no
     * views it returns false.
     */
    public boolean hasSecureViews(boolean isInDialog) {
        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                // Check if view belongs to the requested group (dialog or not)
                if (isInDialog == entry.getValue().isInDialog(entry.getKey())) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hadVisibleSecureViewsInDialog(long fromTimestamp) {
        return hadVisibleSecureViewInTimePeriod(fromTimestamp, true);
    }

    /**
     * True if any registered view's info reports a zoom change after the timestamp.
     */
    public boolean wasZoomChangedAfterTimestamp(long timestamp) {
        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                if (entry.getValue().wasZoomChangedAfterTimestamp(timestamp)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean wasScrollPositionChangedAfterTimestamp(long timestamp) {
        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                if (entry.getValue().wasScrollPositionChangedAfterTimestamp(timestamp)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only WebViewInfo entries are checked, and visibility is not considered here.
     */
    public boolean wasWebPageLoadedAfterTimestamp(long timestamp) {
        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                if (!(entry.getValue() instanceof WebViewInfo)) {
                    continue;
                }

                WebViewInfo webViewInfo = (WebViewInfo) entry.getValue();

                if (webViewInfo.wasPageLoadedAfterTimestamp(timestamp)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean wasWebPageLoadingAfterTimestamp(long timestamp) {
        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                if (!(entry.getValue() instanceof WebViewInfo)) {
                    continue;
                }

                // Web views that are hidden now and were last shown before the timestamp are
                // skipped, unlike wasWebPageLoadedAfterTimestamp.
                if (!entry.getKey().isShown() && entry.getValue().LastShownTimestamp < timestamp) {
                    continue;
                }

                WebViewInfo webViewInfo = (WebViewInfo) entry.getValue();

                if (webViewInfo.wasPageLoadingAfterTimestamp(timestamp)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the secure area for the window. For each view it narrows the start time and skips
     * views not shown recently or with no states. It adds keyboard rectangles for the first
     * focused input, then asks ViewState to pick the states in range, adjusted by scroll and root
     * positions. Any WholeScreen result ends the scan early; otherwise it returns Rects with the
     * collected states, which may be empty.
     */
    public SecureViewsArea getViewStatesForPeriod(long fromTimestamp, long toTimestamp, int orientation) {
        SecureViewsAreaType globalType = SecureViewsAreaType.None;

        // This may block the calling thread for up to 25 ms while the UI thread re-samples
        // positions.
        updatePositionsIfNecessary();

        List<ViewState> states = new ArrayList<>();

        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                ViewInfo viewInfo = entry.getValue();
                long fromTimestampAdjusted = getStartTimestamp(entry.getKey(), viewInfo, fromTimestamp, toTimestamp);

                // A hidden view is skipped when it was last shown longer ago than the window
                // length. Example: to=10000, adjusted from=9000 gives a 1000 ms window, so a view
                // last shown 1500 ms ago is dropped.
                if (entry.getKey().isShown()) {
                    viewInfo.LastShownTimestamp = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - viewInfo.LastShownTimestamp > toTimestamp - fromTimestampAdjusted) {
                    // Not visible since before the requested period.
                    continue;
                }

                if (viewInfo.getMainStates().size() == 0) {
                    // No states recorded yet.
                    continue;
                }

                // HasFocus is filled lazily for views the focus listener has not yet reported on.
                if (viewInfo.HasFocus == null) {
                    viewInfo.HasFocus = entry.getKey().hasFocus();
                }

                // Password fields contribute rectangles only if they held focus at some point in
                // the adjusted window.
                if (viewInfo.FocusedStateHandlingType == FocusedStateHandlingType.PasswordEdit) {
                    if (!viewInfo.wasFocusedAfterTimestamp(fromTimestampAdjusted)) {
                        continue;
                    }
                }

                // The keyboard area is added only once
                if (globalType == SecureViewsAreaType.None && viewInfo.FocusedStateHandlingType != FocusedStateHandlingType.None) {
                    // addKeyboardArea returns None for an unfocused input, which leaves globalType
                    // None so a later focusable view can still add the keyboard area.
                    globalType = addKeyboardArea(entry, fromTimestampAdjusted, toTimestamp, orientation, states);

                    if (globalType == SecureViewsAreaType.WholeScreen) {
                        return new SecureViewsArea(globalType, null);
                    }
                }

                // The scroll container's smallest recorded top-left and the root view's largest
                // rectangle in the window are both passed to ViewState to adjust this view's
                // rectangles.
                View scrollView = viewInfo.getScrollContainer();
                Point savedScrollViewPosition = getMinSavedScrollViewPosition(scrollView, fromTimestampAdjusted, toTimestamp);
                Rect maxDecorViewRect = getMaxDecorViewRect(viewInfo.getDecorView(), fromTimestampAdjusted, toTimestamp);

                List<ViewState> viewInfoStates = viewInfo.getStatesToProcess();

                if (ViewState.getActualViewStates(viewInfoStates, savedScrollViewPosition, maxDecorViewRect, fromTimestampAdjusted, toTimestamp, orientation, states) == SecureViewsAreaType.WholeScreen) {
                    return new SecureViewsArea(SecureViewsAreaType.WholeScreen, null);
                }
            }
        }

        return new SecureViewsArea(SecureViewsAreaType.Rects, states);
    }

    /**
     * Forwards JavaScript view updates to the first WebView found in map iteration order; other
     * registered WebViews do not receive them.
     */
    public void onWebViewViewsUpdated(String data) {
        Map.Entry<View, ViewInfo> webViewEntry = getWebViewEntry();

        if (webViewEntry != null && webViewEntry.getValue() instanceof WebViewInfo) {
            WebViewInfo webViewInfo = (WebViewInfo) webViewEntry.getValue();
            webViewInfo.getJavaScriptListener().onViewsUpdated(data);
        }
    }

    public void onWebViewFocusChanged(String data) {
        Map.Entry<View, ViewInfo> webViewEntry = getWebViewEntry();

        if (webViewEntry != null && webViewEntry.getValue() instanceof WebViewInfo) {
            WebViewInfo webViewInfo = (WebViewInfo) webViewEntry.getValue();
            webViewInfo.getJavaScriptListener().onFocusChanged(data);
        }
    }

    /**
     * The network listener is created on the first AJAX event and reused afterwards.
     */
    public void onWebViewAjaxNetworkEvent(String data) {
        if (mJsNetworkListener == null) {
            mJsNetworkListener = new JsNetworkListener();
        }

        mJsNetworkListener.onAjaxNetworkEvent(data);
    }

    /**
     * The returned entry is read by callers after the lock is released.
     */
    private Map.Entry<View, ViewInfo> getWebViewEntry() {
        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                if (entry.getKey() instanceof WebView) {
                    return entry;
                }
            }
        }

        return null;
    }

    /**
     * A stale info whose isInvalidated check is true counts as absent, so addWebView registers the
     * view again.
     */
    private boolean hasSecureView(View view) {
        synchronized (mSyncObject) {
            ViewInfo existingViewInfo = mViewToInfoMap.get(view);
            return existingViewInfo != null && !existingViewInfo.isInvalidated(view);
        }
    }

    private long getLastWasInMultiWindowMode() {
        synchronized (mLastWasInMultiWindowModeSyncObject) {
            return mLastWasInMultiWindowMode;
        }
    }

    private void setLastWasInMultiWindowMode(long lastWasInMultiWindowMode) {
        synchronized (mLastWasInMultiWindowModeSyncObject) {
            this.mLastWasInMultiWindowMode = lastWasInMultiWindowMode;
        }
    }

    /**
     * Within 200 ms of the last layout, it collects the shown views that have states and the shown
     * scroll views while holding the lock. It then re-records them on the UI thread. If that
     * runnable throws, the semaphore is never released and the wait simply times out.
     */
    private void updatePositionsIfNecessary() {
        long currentTimeStamp = System.currentTimeMillis();

        if (currentTimeStamp - mOnLayoutCalledTimestamp <= UPDATE_POSITION_AFTER_LAYOUT_TIME_MS) {
            // A layout happened recently, so refresh the positions of the visible views.

            final ArrayList<View> scrollViewsToUpdate = new ArrayList<>();
            final ArrayList<View> viewsToUpdate = new ArrayList<>();

            synchronized (mSyncObject) {
                for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                    if (!entry.getKey().isShown() || entry.getValue().getMainStates().size() == 0) {
                        continue;
                    }

                    viewsToUpdate.add(entry.getKey());
                }

                for (View scrollView : mScrollViewToInfoMap.keySet()) {
                    if (!scrollView.isShown()) {
                        continue;
                    }

                    scrollViewsToUpdate.add(scrollView);
                }
            }

            final Semaphore semaphore = new Semaphore(0);

            //noinspection Convert2streamapi
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (View view : viewsToUpdate) {
                            addViewState(view, mViewToInfoMap.get(view));
                        }

                        for (View scrollView : scrollViewsToUpdate) {
                            addViewState(scrollView, mScrollViewToInfoMap.get(scrollView));
                        }

                        semaphore.release();
                    } catch (Exception | OutOfMemoryError e) {
                        LogWrapper.logException(sLogTag, "Failed to add view state.", e, Scope.Generation);
                    }
                }
            });

            try {
                // The wait is at most 25 ms; on timeout, callers continue with the states already
                // stored while the runnable may still finish later.
                semaphore.tryAcquire(25, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                // No matter
            }
        }
    }

    /**
     * Falls back to the application context when no view has initialized the pixel values yet.
     */
    private int getMinComponentDifferencePx() {
        if (mMinComponentDifferencePx == null) {
            initializePxValues(JalvibexEnvironment.getInstance().getApplication());
        }

        return mMinComponentDifferencePx;
    }

    private int getKeyboardRectVerticalAdditionPx() {
        if (mKeyboardRectVerticalAdditionPx == null) {
            initializePxValues(JalvibexEnvironment.getInstance().getApplication());
        }

        return mKeyboardRectVerticalAdditionPx;
    }

    /**
     * The float density is scaled and rounded: density 2.0 gives 4 px and 170 px; density 1.5
     * gives round(3.0)=3 px and round(127.5)=128 px. A null context leaves both values unset.
     */
    private void initializePxValues(Context context) {
        if (context != null) {
            DisplayMetrics displayMetrics = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getDisplayMetrics(context);

            mMinComponentDifferencePx = Math.round(2 * displayMetrics.density);
            mKeyboardRectVerticalAdditionPx = Math.round(KEYBOARD_RECT_VERTICAL_ADDITION_DP * displayMetrics.density);
        }
    }

    /**
     * Uses the last keyboard-shown time, which is set only when updateIsKeyboardShown detects the
     * keyboard.
     */
    public boolean isKeyboardWasShownInPeriod(long fromTimestamp) {
        return mLastKeyboardShownTimestamp != null && mLastKeyboardShownTimestamp >= fromTimestamp;
    }

    /**
     * Each call installs a new container for the root view, so earlier root states are dropped; an
     * initial state is added only when the root is laid out.
     */
    private void addDecorView(View decorView) {
        ViewStatesContainer viewInfo = new ViewStatesContainer();
        mDecorViewToInfoMap.put(decorView, viewInfo);

        if (ViewUtils.isLaidOutSafe(decorView, false)) {
            Context context = getContext(decorView);

            if (context != null) {
                int orientation = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getScreenOrientation(context);
                viewInfo.addMainStateDistinctFromPrevious(System.currentTimeMillis(), getRect(decorView), orientation);
            }
        }
    }

    /**
     * Chooses how far back from toTimestamp a view's states count. Web views use 1000 ms, dialog
     * views 1300 ms, and other views 1000 ms if multi-window mode was seen within the last second;
     * otherwise the caller's fromTimestamp applies. Example: to=5000 for a dialog view yields
     * 3700.
     */
    private long getStartTimestamp(final View view, final ViewInfo viewInfo, final long fromTimestamp, final long toTimestamp) {
        if (viewInfo instanceof WebViewInfo) {
            return toTimestamp - KEEP_WEB_VIEW_POSITION_TIME_MS;
        } else if (viewInfo.isInDialog(view)) {
            // DO NOT include WebView here!!
            return toTimestamp - DIALOG_CHECK_PERIOD_MS;
        } else {
            long currentTimestamp = System.currentTimeMillis();
            ActivityLifecycleInfoProvider lifecycleHandler = JalvibexEnvironment.getInstance().getActivityLifecycleInfoProvider();

            if (lifecycleHandler.isInMultiWindowMode()) {
                // Recording the time here lets the shorter window persist for one second after
                // multi-window mode ends.
                setLastWasInMultiWindowMode(currentTimestamp);
            }

            if (currentTimestamp - getLastWasInMultiWindowMode() < MULTI_WINDOW_CHECK_PERIOD_MS) {
                return toTimestamp - WEB_VIEW_CHECK_PERIOD_MS;
            } else {
                return fromTimestamp;
            }
        }
    }

    /**
     * Returns None unless the view held focus in the window. A focused view in landscape or inside
     * a dialog makes the whole screen secure. Otherwise it adds the recorded keyboard rectangles,
     * or for an edit container an estimated keyboard rectangle, and returns Rects.
     */
    private SecureViewsAreaType addKeyboardArea(Map.Entry<View, ViewInfo> entry, long fromTimestamp, long toTimestamp, int orientation, List<ViewState> states) {
        if (!entry.getValue().wasFocusedAfterTimestamp(fromTimestamp)) {
            return SecureViewsAreaType.None;
        }

        // In landscape the whole screen is treated as secure.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return SecureViewsAreaType.WholeScreen;
        }

        // A focused input inside a dialog makes the whole screen secure, whatever the orientation.
        if (entry.getValue().isInDialog(entry.getKey())) {
            return SecureViewsAreaType.WholeScreen;
        }

        InputMethodManager inputManager = (InputMethodManager) JalvibexEnvironment.getInstance().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Edit containers count as active without asking the input method manager; other views
        // must be the IME's active target.
        boolean currentIsActive = entry.getValue().FocusedStateHandlingType == FocusedStateHandlingType.EditContainer || inputManager.isActive(entry.getKey());
        boolean timestampIsActive = mLastKeyboardShownTimestamp != null && mLastKeyboardShownTimestamp >= fromTimestamp;

        if (currentIsActive || timestampIsActive) {
            // The keyboard is re-measured when its state is unknown or last seen shown; once
            // recorded as hidden, only the layout listener can change it.
            if (mIsKeyboardShown == null || mIsKeyboardShown) {
                updateIsKeyboardShown(entry.getKey());
            }

            if (mIsKeyboardShown || timestampIsActive) {
                List<Rect> keyboardRects = getActualKeyboardRects(fromTimestamp, toTimestamp);

                for (Rect keyboardRect : keyboardRects) {
                    states.add(new ViewState(toTimestamp, keyboardRect, orientation));
                }

                return SecureViewsAreaType.Rects;
            } else if (entry.getValue().FocusedStateHandlingType == FocusedStateHandlingType.EditContainer) {
                DisplayMetrics displayMetrics = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getDisplayMetrics(getContext(entry.getKey()));

                List<ViewState> editTextStates = entry.getValue().getMainStates();

                if (editTextStates.isEmpty()) {
                    return SecureViewsAreaType.None;
                }

                int lastBottom = editTextStates.get(editTextStates.size() - 1).Coordinates.bottom;
                Rect approximateKeyboardRect = new Rect(0, lastBottom, displayMetrics.widthPixels, displayMetrics.heightPixels);
                states.add(new ViewState(toTimestamp, approximateKeyboardRect, orientation));

                return SecureViewsAreaType.Rects;
            }
        }

        return SecureViewsAreaType.None;
    }

    /**
     * Copies the keyboard rectangles within the window while holding the list's lock, then merges
     * overlapping ones outside it.
     */
    private List<Rect> getActualKeyboardRects(long fromTimestamp, long toTimestamp) {
        List<Rect> keyboardRects;

        synchronized (mKeyboardRectInfos) {
            keyboardRects = CoordinatesInfo.getActualCoordinates(mKeyboardRectInfos, fromTimestamp, toTimestamp);
        }

        return RectangleUtils.mergeRects(keyboardRects);
    }

    /**
     * Returns the top-left of the scroll view's in-window state with the smallest top, as the
     * shared mScrollViewPosition instance. It returns null when the view is null, untracked, has
     * no context or has no state in range.
     */
    private Point getMinSavedScrollViewPosition(View scrollView, long fromTimestamp, long toTimestamp) {
        if (scrollView != null) {
            ScrollViewInfo viewInfo = mScrollViewToInfoMap.get(scrollView);

            if (viewInfo != null) {
                Context context = getContext(scrollView);

                if (context == null) {
                    return null;
                }

                int orientation = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getScreenOrientation(context);
                mActualScrollViewStates.clear();
                ViewState.getActualViewStates(viewInfo.getMainStates(), null, null, fromTimestamp, toTimestamp, orientation, mActualScrollViewStates);

                if (mActualScrollViewStates.size() == 0) {
                    return null;
                }

                Rect rectWithMinTop = getRectWithMinTop(mActualScrollViewStates);
                mScrollViewPosition.y = rectWithMinTop.top;
                mScrollViewPosition.x = rectWithMinTop.left;

                return mScrollViewPosition;
            } else {
                LogWrapper.warn(sLogTag, "mScrollViewToInfoMap doesn't contain view in getViewStatesForPeriod()");
            }
        }

        return null;
    }

    /**
     * Returns the largest in-window rectangle recorded for the root view, or null when it is
     * untracked, has no context or has no state in range; it reuses the same scratch list as the
     * scroll-position lookup.
     */
    private Rect getMaxDecorViewRect(View decorView, long fromTimestamp, long toTimestamp) {
        if (decorView != null) {
            ViewStatesContainer viewInfo = mDecorViewToInfoMap.get(decorView);

            if (viewInfo != null) {
                Context context = getContext(decorView);

                if (context == null) {
                    return null;
                }

                int orientation = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getScreenOrientation(context);

                mActualScrollViewStates.clear();
                ViewState.getActualViewStates(viewInfo.getMainStates(), null, null, fromTimestamp, toTimestamp, orientation, mActualScrollViewStates);

                return mActualScrollViewStates.size() == 0 ? null : ViewState.getMaxRect(mActualScrollViewStates);
            } else {
                LogWrapper.warn(sLogTag, "mScrollViewToInfoMap doesn't contain view in getViewStatesForPeriod()");
            }
        }

        return null;
    }

    /**
     * The list must be non-empty; on equal tops the earliest state wins because only a strictly
     * smaller top replaces it.
     */
    private Rect getRectWithMinTop(List<ViewState> states) {
        Rect rect = states.get(0).Coordinates;

        for (int i = 1; i < states.size(); ++i) {
            Rect r = states.get(i).Coordinates;

            if (r.top < rect.top) {
                rect = r;
            }
        }

        return rect;
    }

    /**
     * Attaches the layout listener and, for a NestedScrollView, an app-bar offset listener. It
     * then replaces the ScrollViewInfo with a new one, seeded with the current rectangle when laid
     * out. A null context returns before the info is stored in the map.
     */
    private void addScrollableAncestorListeners(View scrollView) {
        scrollView.removeOnLayoutChangeListener(mScrollViewLayoutChangeListener);
        scrollView.addOnLayoutChangeListener(mScrollViewLayoutChangeListener);

        View appBarLayout = null;

        if (sIsNestedScrollViewClassLoaded) {
            appBarLayout = addSpecialNestedScrollViewListener(scrollView);
        }

        ScrollViewInfo scrollViewInfo = new ScrollViewInfo(new WeakReference<>(appBarLayout));

        if (ViewUtils.isLaidOutSafe(scrollView, false)) {
            Context context = getContext(scrollView);

            if (context == null) {
                return;
            }

            int orientation = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getScreenOrientation(context);
            scrollViewInfo.addMainStateDistinctFromPrevious(System.currentTimeMillis(), getRect(scrollView), orientation);
        }

        mScrollViewToInfoMap.put(scrollView, scrollViewInfo);
    }

    /**
     * Walks up the parents and stops at the first ScrollView, or NestedScrollView when available;
     * reaching a parent that is not a View returns null.
     */
    private View getScrollableAncestor(View view) {
        View parent = null;

        while (true) {
            ViewParent viewParent = view.getParent();

            if ((viewParent instanceof View)) {
                parent = (View) viewParent;

                if (parent instanceof ScrollView) {
                    break;
                }

                if (sIsNestedScrollViewClassLoaded && isNestedScrollView(parent)) {
                    break;
                }

                view = parent;
            } else {
                parent = null;
                break;
            }
        }

        return parent;
    }

    private boolean isNestedScrollView(View v) {
        return v instanceof NestedScrollView;
    }

    /**
     * Prunes keyboard rectangles older than 300 ms, measures the window's visible frame and
     * decides whether the soft keyboard is shown. When it is, the rectangle runs from the visible
     * bottom (minus 85 dp when useWorkaround) to the display bottom. Example: density 2, visible
     * bottom 1400 with useWorkaround gives top 1230, clamped at 0. A rectangle equal to the last
     * stored one is not appended.
     */
    private void updateIsKeyboardShown(View view) {
        // Computed before taking the keyboard lock, because it locks mSyncObject itself.
        boolean useWorkaround = shouldAddKeyboardRectVerticalAddition();

        synchronized (mKeyboardRectInfos) {
            HasTimestamp.Util.removeOldValues(mKeyboardRectInfos, KEEP_VIEW_POSITION_TIME_MS);

            Context context = getContext(view);

            if (context != null) {
                DisplayMetrics displayMetrics = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getDisplayMetrics(context);

                try {
                    view.getWindowVisibleDisplayFrame(mVisibleWindowRect);
                } catch (Exception ex) {
                    LogWrapper.logException(sLogTag, "getWindowVisibleDisplayFrame() method failed.", ex);
                    return;
                }

                mIsKeyboardShown = ViewUtils.isSoftKeyboardShown(displayMetrics, mVisibleWindowRect);
                long timestamp = System.currentTimeMillis();

                if (mIsKeyboardShown) {
                    mLastKeyboardShownTimestamp = timestamp;
                    int bottomRect = mVisibleWindowRect.bottom;

                    if (useWorkaround) {
                        bottomRect -= getKeyboardRectVerticalAdditionPx();
                    }

                    final int topRect = Math.max(0, bottomRect);

                    mKeyboardRect.set(0, topRect, displayMetrics.widthPixels, displayMetrics.heightPixels);

                    if (mKeyboardRectInfos.size() == 0 || !mKeyboardRect.equals(mKeyboardRectInfos.get(mKeyboardRectInfos.size() - 1).Coordinates)) {
                        mKeyboardRectInfos.add(new CoordinatesInfo<>(new Rect(mKeyboardRect), timestamp));
                    }
                }
            }
        }
    }

    /**
     * Outside multi-window mode the addition always applies. In multi-window mode the first root
     * container in map iteration order is checked: missing data means true, and only a last root
     * rectangle classified as the Top window returns false.
     */
    private boolean shouldAddKeyboardRectVerticalAddition() {
        if (JalvibexEnvironment.getInstance().getActivityLifecycleInfoProvider().isInMultiWindowMode()) {
            Collection<ViewStatesContainer> decorViews;

            synchronized (mSyncObject) {
                decorViews = mDecorViewToInfoMap.values();
            }

            if (decorViews.size() != 0) {
                ViewStatesContainer viewInfo = decorViews.iterator().next();

                if (viewInfo == null || viewInfo.getMainStates().size() == 0) {
                    return true;
                }

                final ViewState lastMainStates = viewInfo.getMainStates().get(viewInfo.getMainStates().size() - 1);

                if (lastMainStates == null || lastMainStates.Coordinates == null) {
                    return true;
                }

                Rect rootViewRect = lastMainStates.Coordinates;
                MultiWindowState multiWindowState = MultiWindowState.get(rootViewRect);

                return multiWindowState != MultiWindowState.Top;
            }
        }

        return true;
    }

    /**
     * Climbs from the NestedScrollView through its ancestors, scanning each ancestor's direct
     * children for an AppBarLayout. The first one found gets the shared offset listener,
     * remove-then-add, and is returned; reaching the top returns null.
     */
    private View addSpecialNestedScrollViewListener(View scrollView) {
        if (scrollView instanceof androidx.core.widget.NestedScrollView) {
            View view = scrollView;

            while (true) {
                ViewParent viewParent = view.getParent();

                if ((viewParent instanceof View)) {
                    view = (View) viewParent;
                    ViewGroup parent = (ViewGroup) viewParent;

                    for (int childIndex = 0; childIndex < parent.getChildCount(); ++childIndex) {
                        View child = parent.getChildAt(childIndex);
                        if (child instanceof com.google.android.material.appbar.AppBarLayout) {
                            com.google.android.material.appbar.AppBarLayout appBarLayout = (com.google.android.material.appbar.AppBarLayout) child;
                            appBarLayout.removeOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) mOffsetChangedListener);
                            appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) mOffsetChangedListener);

                            return appBarLayout;
                        }
                    }
                } else {
                    break;
                }
            }
        }

        return null;
    }

    /**
     * Re-records the state of every view that is shown or inside a dialog, and stamps
     * LastShownTimestamp only for shown ones; hidden views outside dialogs keep their old states.
     */
    private void updateViewsStates() {
        long currentTimestamp = System.currentTimeMillis();

        synchronized (mSyncObject) {
            for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                View secureView = entry.getKey();
                boolean isShown = secureView.isShown();

                if (!isShown && !entry.getValue().isInDialog(secureView)) {
                    continue;
                }

                if (isShown) {
                    entry.getValue().LastShownTimestamp = currentTimestamp;
                }

                addViewState(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Builds the listener attached to each app bar found above a NestedScrollView. Each offset
     * change is handled on the UI thread: it finds the scroll view linked to this app bar and
     * ignores changes below 2 dp. Example: last -50, new -52 at 4 px threshold is ignored.
     * Otherwise it records the scroll view and every secure view inside that container.
     */
    private void initializeOffsetChangedListener() {
        mOffsetChangedListener = new com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final com.google.android.material.appbar.AppBarLayout appBarLayout, final int verticalOffset) {
                ThreadUtils.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (mSyncObject) {
                                View scrollView = getScrollView(appBarLayout);

                                if (scrollView == null) {
                                    return;
                                }

                                ScrollViewInfo viewInfo = mScrollViewToInfoMap.get(scrollView);

                                if (viewInfo.LastAppBarLayoutOffset != null) {
                                    int difference = Math.abs(viewInfo.LastAppBarLayoutOffset - verticalOffset);

                                    if (difference < getMinComponentDifferencePx()) {
                                        return;
                                    }
                                }

                                viewInfo.LastAppBarLayoutOffset = verticalOffset;

                                addViewState(scrollView, viewInfo);

                                for (Map.Entry<View, ViewInfo> entry : mViewToInfoMap.entrySet()) {
                                    View scrollContainer = entry.getValue().getScrollContainer();

                                    if (scrollContainer == scrollView) {
                                        addViewState(entry.getKey(), entry.getValue());
                                    }
                                }
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            LogWrapper.logException(sLogTag, "Failed to handle offset changed event.", e, Scope.Fragment);
                        }
                    }
                });
            }
        };
    }

    /**
     * Matches the app bar by identity against each ScrollViewInfo; callers hold mSyncObject while
     * this iterates the map.
     */
    private View getScrollView(View appBarLayout) {
        for (Map.Entry<View, ScrollViewInfo> entry : mScrollViewToInfoMap.entrySet()) {
            if (entry.getValue().getAppBarLayout() == appBarLayout) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Screen-coordinate bounds from the view's on-screen location plus its current width and
     * height.
     */
    private Rect getRect(View view) {
        int left;
        int top;

        synchronized (mLocation) {
            view.getLocationOnScreen(mLocation);
            left = mLocation[0];
            top = mLocation[1];
        }

        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    /**
     * The application context is preferred; the view's own context is the fallback.
     */
    private Context getContext(View view) {
        Context context = JalvibexEnvironment.getInstance().getApplication();

        if (context == null) {
            context = view.getContext();
        }

        return context;
    }

    /**
     * Samples the view's screen rectangle before taking mSyncObject and skips degenerate
     * rectangles. It prunes states older than 1000 ms for web views or 300 ms for others, then
     * stores the new state unless it matches the previous one. Works for any ViewStatesContainer,
     * including scroll and root containers.
     */
    private void addViewState(View view, ViewStatesContainer viewInfo) {
        long currentTimestamp = System.currentTimeMillis();

        int left;
        int top;

        synchronized (mLocation) {
            view.getLocationOnScreen(mLocation);
            left = mLocation[0];
            top = mLocation[1];
        }

        final Rect rect = new Rect(left, top, left + view.getWidth(), top + view.getHeight());

        if (RectangleUtils.isLine(rect)) {
            // Degenerate rectangles are skipped.
            return;
        }

        synchronized (mSyncObject) {
            if (viewInfo == null) {
                LogWrapper.warn(sLogTag, "viewToInfoMap doesn't contain view");
                return;
            }

            HasTimestamp.Util.removeOldValues(viewInfo, viewInfo instanceof WebViewInfo ? KEEP_WEB_VIEW_POSITION_TIME_MS : KEEP_VIEW_POSITION_TIME_MS);

            final Context context = getContext(view);

            if (context != null) {
                int orientation = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getScreenOrientation(context);
                viewInfo.addMainStateDistinctFromPrevious(currentTimestamp, rect, orientation);
            }
        }
    }

    /**
     * Larger of the two axis changes: (10,20)→(13,15) gives max(3,5)=5.
     */
    private int getMaxComponentDifference(int oldX, int oldY, int newX, int newY) {
        int horizontalChange = Math.abs(oldX - newX);
        int verticalChange = Math.abs(oldY - newY);
        return Math.max(horizontalChange, verticalChange);
    }

    /**
     * Only in multi-window mode: finds the root view and its container under the lock, then
     * records the root's state after releasing it, since addViewState takes the lock itself.
     */
    private void updateDecorViewStateForView(View view) {
        ActivityLifecycleInfoProvider activityLifecycleInfoProvider = JalvibexEnvironment.getInstance().getActivityLifecycleInfoProvider();

        if (activityLifecycleInfoProvider != null && activityLifecycleInfoProvider.isInMultiWindowMode()) {
            View decorView;
            ViewStatesContainer decorViewInfo;

            synchronized (mSyncObject) {
                ViewInfo viewInfo = mViewToInfoMap.get(view);

                if (viewInfo == null) {
                    return;
                }

                decorView = viewInfo.getDecorView();

                if (decorView == null) {
                    return;
                }

                decorViewInfo = mDecorViewToInfoMap.get(decorView);

                if (decorViewInfo == null) {
                    return;
                }
            }

            addViewState(decorView, decorViewInfo);
        }
    }
}
