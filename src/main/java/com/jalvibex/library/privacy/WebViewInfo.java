/*
 * Turns element rectangles reported by a page script inside a WebView into on-screen rectangles,
 * and keeps timed flags for focus, zoom, scroll and page-load events. The JavaScript bridge and
 * the scroll, scale and layout callbacks each add snapshots to mElementsStates. A snapshot holds
 * the element list and the scroll and scale at capture time. getStatesToProcess maps every
 * snapshot onto the WebView's recent on-screen rectangle, using the main states kept by the base
 * class. It caches the result until a callback clears mAreStatesToProcessActual or that rectangle
 * changes. Each collection and flag is locked on its own monitor, because bridge methods run off
 * the UI thread.
 */
package com.jalvibex.library.privacy;

import android.app.Application;
import android.graphics.Rect;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.privacy.webview.ElementInfo;
import com.jalvibex.library.privacy.webview.JavaScriptListener;
import com.jalvibex.library.privacy.webview.OnScaleChangeListener;
import com.jalvibex.library.privacy.webview.WebViewHelper;
import com.jalvibex.library.privacy.webview.WebViewInnerState;
import com.jalvibex.library.privacy.webview.WebViewLifecycleListener;
import com.jalvibex.library.util.ObjectUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WebViewInfo extends ViewInfo {
    private static final boolean sIsVerbose = false;
    private static final String sLogTag = WebViewInfo.class.getSimpleName();
    /**
     * Age window shared by snapshot pruning and by the choice of which main states count as
     * current in getMaxWebViewRect.
     */
    private static final long KEEP_VIEW_POSITION_TIME_MS = 600;

    /**
     * Weak, so this object does not keep the WebView alive; every use checks for null and skips
     * the work once it is collected.
     */
    private final WeakReference<View> mWebView;
    /**
     * Lazily computed pixel thresholds; they stay null until an Application is available, see
     * initializePxValues.
     */
    private Integer mMinComponentDifferencePx;
    private Integer mMinComponentDifferenceForEventPx;
    /**
     * Snapshots ordered oldest to newest; every read and write synchronizes on this list.
     */
    private final List<CoordinatesInfo<WebViewInnerState>> mElementsStates = new ArrayList<>();
    /**
     * Cached output of getStatesToProcess, cleared and refilled in place on each rebuild.
     */
    private final List<ViewState> mStatesToProcess = new ArrayList<>();
    /**
     * Scratch list reused by getMaxWebViewRect so each call does not allocate.
     */
    private final ArrayList<ViewState> mActualWebViewStates = new ArrayList<>();
    private final BoolWithTimestamp mIsSecureEditFocused = new BoolWithTimestamp(BoolWithTimestamp.UpdateTimestampType.OnFalse);
    private final BoolWithTimestamp mIsZoomChanged = new BoolWithTimestamp(BoolWithTimestamp.UpdateTimestampType.OnTrue);
    private final BoolWithTimestamp mIsScrollPositionChanged = new BoolWithTimestamp(BoolWithTimestamp.UpdateTimestampType.OnTrue);
    private final BoolWithTimestamp mIsPageLoadedRecently = new BoolWithTimestamp(BoolWithTimestamp.UpdateTimestampType.OnTrue);
    private final BoolWithTimestamp mIsPageLoading = new BoolWithTimestamp(BoolWithTimestamp.UpdateTimestampType.OnFalse);
    private Rect mPreviousMaxWebViewRect;
    /**
     * Volatile because the bridge thread and the view callbacks clear it while getStatesToProcess
     * reads and sets it.
     */
    private volatile boolean mAreStatesToProcessActual;
    /**
     * Starts at the display density, so element coordinates are multiplied by it until a scale
     * change arrives; at density 2.75 a left edge of 100 maps to 275.
     */
    private volatile float mLastScale;

    private final JavaScriptListener mJavaScriptListener = new JavaScriptListener() {

        @Override
        @JavascriptInterface
        public void onFocusChanged(String focusType) {
            super.onFocusChanged(focusType);
            synchronized (mIsSecureEditFocused) {
                // Only the exact string "focus" sets the flag; any other value, including null,
                // clears it, and calling equals on the literal avoids a null dereference.
                mIsSecureEditFocused.setContinuousValue("focus".equals(focusType));
            }
        }

        @Override
        @JavascriptInterface
        public void onViewsUpdated(String elementsJson) {
            super.onViewsUpdated(elementsJson);
            synchronized (mElementsStates) {
                // Pruned before the add, so the new snapshot is never dropped in the same call.
                HasTimestamp.Util.removeOldValues(mElementsStates, KEEP_VIEW_POSITION_TIME_MS);
                ElementInfo[] elements = ElementInfo.fromJsonStringToArray(elementsJson);
                WebViewInnerState currentState = new WebViewInnerState(elements);
                final View webView = mWebView.get();
                // If the WebView has been collected, the scroll fields keep whatever
                // WebViewInnerState gives them.
                if (webView != null) {
                    currentState.ScrollX = webView.getScrollX();
                    currentState.ScrollY = webView.getScrollY();
                }
                currentState.Scale = mLastScale;
                mElementsStates.add(new CoordinatesInfo<>(currentState, System.currentTimeMillis()));
            }
            // Cleared after the lock is released, so the next getStatesToProcess rebuilds with the
            // new snapshot.
            mAreStatesToProcessActual = false;
        }
    };

    private final OnScaleChangeListener mScaleChangeListener = new OnScaleChangeListener() {
        @Override
        public void onScaleChanged(float beforeScale, float afterScale) {
            final View webView = mWebView.get();
            if (webView != null) {
                // Only afterScale is used, because handleWebViewStateChanged compares against
                // mLastScale rather than beforeScale.
                handleWebViewStateChanged(webView.getScrollX(), webView.getScrollY(), afterScale);
            }
        }
    };

    private final WebViewLifecycleListener mWebViewLifecycleListener = new WebViewLifecycleListener() {
        @Override
        public void onPageLoadingStarted() {
            synchronized (mIsPageLoading) {
                // Raised when a load starts; onError and onPageLoaded lower it.
                mIsPageLoading.setContinuousValue(true);
            }
        }

        @Override
        public void onError() {
            synchronized (mIsPageLoading) {
                mIsPageLoading.setContinuousValue(false);
            }
        }

        @Override
        public void onPageLoaded() {
            synchronized (mIsPageLoadedRecently) {
                // A one-off event, unlike the loading flag, which keeps its value until changed.
                mIsPageLoadedRecently.setMomentaryValue(true);
            }
            synchronized (mIsPageLoading) {
                mIsPageLoading.setContinuousValue(false);
            }
        }
    };

    WebViewInfo(View scrollContainer,
                View decorView,
                View webView) {
        super(scrollContainer, decorView);

        mWebView = new WeakReference<>(webView);
        DisplayMetrics displayMetrics = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getDisplayMetrics(JalvibexEnvironment.getInstance().getApplication());
        mLastScale = displayMetrics.density;

        // On API 23 and later a scroll listener is attached; older versions rely on
        // onGlobalScrollChanged polling the scroll.
        addScrollChangeListener(webView);
    }

    public JavaScriptListener getJavaScriptListener() {
        return mJavaScriptListener;
    }

    public OnScaleChangeListener getScaleChangeListener() {
        return mScaleChangeListener;
    }

    public WebViewLifecycleListener getWebViewLifecycleListener() {
        return mWebViewLifecycleListener;
    }

    @Override
    public boolean wasFocusedAfterTimestamp(long timestamp) {
        synchronized (mIsSecureEditFocused) {
            return mIsSecureEditFocused.isActual(timestamp);
        }
    }

    @Override
    public List<ViewState> getStatesToProcess() {
        // Computed on every call, even with a fresh cache, because main states age out of the 600
        // ms window and the rectangle can change without any callback.
        Rect maxWebViewRect = getMaxWebViewRect();
        if (!mAreStatesToProcessActual || !ObjectUtils.equals(mPreviousMaxWebViewRect, maxWebViewRect)) {
            mStatesToProcess.clear();

            // With no main states the list stays empty; fillStatesToProcess needs at least one,
            // since getMainStateIndex reads index 0.
            if (getMainStates().size() > 0) {
                fillStatesToProcess(maxWebViewRect);
            }

            // Marked actual even when the rectangle is null, so repeated calls return the same
            // empty list until something changes.
            mAreStatesToProcessActual = true;
            mPreviousMaxWebViewRect = maxWebViewRect;
        }


        // Callers get the internal list, which the next rebuild clears and refills.
        return mStatesToProcess;
    }

    @Override
    void addMainState(ViewState state) {
        super.addMainState(state);
        // A changed main state changes which orientation and rectangle snapshots map to, so the
        // cache is invalidated.
        mAreStatesToProcessActual = false;
    }

    @Override
    void removeMainState(int index) {
        super.removeMainState(index);
        mAreStatesToProcessActual = false;
    }

    @Override
    public void onGlobalScrollChanged() {
        if (Build.VERSION.SDK_INT < 23) {
            // when API >= 23 we use special OnScrollChangeListener to track WebView scroll changes
            final View webView = mWebView.get();
            if (webView != null) {
                // Scroll alone does not change the scale, so the last known scale is passed
                // through.
                handleWebViewStateChanged(webView.getScrollX(), webView.getScrollY(), mLastScale);
            }
        }
    }

    @Override
    public boolean wasZoomChangedAfterTimestamp(long timestamp) {
        synchronized (mIsZoomChanged) {
            return mIsZoomChanged.isActual(timestamp);
        }
    }

    @Override
    public boolean wasScrollPositionChangedAfterTimestamp(long timestamp) {
        synchronized (mIsScrollPositionChanged) {
            return mIsScrollPositionChanged.isActual(timestamp);
        }
    }

    @Override
    public boolean isInvalidated(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView)view;
            // A WebView whose client is no longer the Jalvibex client needs a new info object. Any
            // non-WebView view always does.
            return !WebViewHelper.hasJalvibexWebViewClient(webView);
        }

        return true;
    }

    public boolean wasPageLoadedAfterTimestamp(long timestamp) {
        synchronized (mIsPageLoadedRecently) {
            return mIsPageLoadedRecently.isActual(timestamp);
        }
    }

    public boolean wasPageLoadingAfterTimestamp(long timestamp) {
        synchronized (mIsPageLoading) {
            return mIsPageLoading.isActual(timestamp);
        }
    }

    @Override
    public void onLayoutChange(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        WebView webView = (WebView)mWebView.get();
        if (webView != null) {
            int oldWidth = oldRight - oldLeft;
            int oldHeight = oldBottom - oldTop;
            int newWidth = right - left;
            int newHeight = bottom - top;

            // A zero side on either size means a first layout or a hidden view and does not count;
            // 1080x1920 becoming 1920x1080 does.
            boolean changed = !(oldWidth == 0 || oldHeight == 0 || newWidth == 0 || newHeight == 0) && (oldWidth != newWidth || oldHeight != newHeight);
            // evaluateJavascript needs API 19, so older devices skip the refresh.
            if (changed && Build.VERSION.SDK_INT >= 19) {
                // The window.jalvibex guard keeps this a no-op on pages where the Jalvibex script is
                // not present.
                String jsPath = "(function() { if (window.jalvibex) { window.jalvibex.updateCurrentHiddenViews(); } })()";
                // The null callback discards the script's result.
                webView.evaluateJavascript(jsPath, null);
            }
        }
    }

    private void addScrollChangeListener(View webView) {
        if (Build.VERSION.SDK_INT >= 23) {
            addScrollChangeListenerForNewApis(webView);
        } // else for old APIs we manually check WebView state in onGlobalScrollChanged
    }

    private int getMinComponentDifferencePx() {
        // If the Application is still missing the field stays null, initialization is retried on
        // the next call, and 0 is returned, so any difference counts.
        if (mMinComponentDifferencePx == null) {
            initializePxValues();
        }

        return mMinComponentDifferencePx == null ? 0 : mMinComponentDifferencePx;
    }

    private int getMinComponentDifferenceForEventPx() {
        if (mMinComponentDifferenceForEventPx == null) {
            initializePxValues();
        }

        return mMinComponentDifferenceForEventPx == null ? 0 : mMinComponentDifferenceForEventPx;
    }

    private void initializePxValues() {
        final Application application = JalvibexEnvironment.getInstance().getApplication();

        if (application != null) {
            DisplayMetrics displayMetrics = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getDisplayMetrics(JalvibexEnvironment.getInstance().getApplication());
            // Rounded to whole pixels: at density 2.625, 2dp gives 5 px and 15dp gives 39 px.
            mMinComponentDifferencePx = Math.round(2f * displayMetrics.density);                  // 2dp
            mMinComponentDifferenceForEventPx = Math.round(15f * displayMetrics.density);         // 15dp
        }
    }

    private void fillStatesToProcess(Rect maxWebViewRect) {
        // A null rectangle means the WebView is gone or no main state is recent, so nothing is
        // added.
        if (maxWebViewRect != null) {
            synchronized (mElementsStates) {
                for (int i = 0; i < mElementsStates.size(); ++i) {
                    final CoordinatesInfo<WebViewInnerState> coordinatesInfos = mElementsStates.get(i);

                    // Snapshots with no elements add nothing and need no main state.
                    if (coordinatesInfos.Coordinates.ElementInfos.length == 0)
                        continue;

                    // The main state whose time range covers the snapshot supplies the screen
                    // orientation for its rectangles.
                    final int index = getMainStateIndex(coordinatesInfos);
                    final ViewState mainState = getMainStates().get(index);

                    // Scroll is subtracted after scaling because it is in view pixels: with
                    // maxRect.left 100 and ScrollX 40 the offset is 60, so a left edge of 50 at
                    // scale 2 becomes 100 + 60 = 160.
                    final int offsetX = maxWebViewRect.left - coordinatesInfos.Coordinates.ScrollX;
                    final int offsetY = maxWebViewRect.top - coordinatesInfos.Coordinates.ScrollY;
                    // Only rectangles from the newest snapshot are flagged as the last group.
                    final boolean isNewest = i == mElementsStates.size() - 1;
                    final float webViewScale = coordinatesInfos.Coordinates.Scale;

                    for (int j = 0; j < coordinatesInfos.Coordinates.ElementInfos.length; ++j) {
                        Rect rect = coordinatesInfos.Coordinates.ElementInfos[j].rect;

                        Rect rect2 = new Rect();
                        // Left and top are floored and right and bottom ceiled, so partial pixels
                        // widen the rectangle outward before each side is clamped to the WebView
                        // rectangle.
                        rect2.left = (int)Math.round(Math.floor(rect.left * webViewScale)) + offsetX;
                        rect2.left = Math.max(maxWebViewRect.left, rect2.left);
                        rect2.top = (int)Math.round(Math.floor(rect.top * webViewScale)) + offsetY;
                        rect2.top = Math.max(maxWebViewRect.top, rect2.top);
                        rect2.right = (int)Math.round(Math.ceil(rect.right * webViewScale)) + offsetX;
                        rect2.right = Math.min(maxWebViewRect.right, rect2.right);
                        rect2.bottom = (int)Math.round(Math.ceil(rect.bottom * webViewScale)) + offsetY;
                        rect2.bottom = Math.min(maxWebViewRect.bottom, rect2.bottom);

                        ViewState newState = new ViewState(coordinatesInfos.Timestamp, rect2, mainState.ScreenOrientation);
                        newState.IsFromLastGroup = isNewest;
                        mStatesToProcess.add(newState);
                    }
                }
            }
        }
    }


    /**
     * Relies on main states ordered by timestamp: with states at 100, 200 and 300, a snapshot at
     * 50 maps to 0, one at 250 to 1, and one at 300 or later to 2.
     */
    private int getMainStateIndex(CoordinatesInfo<WebViewInnerState> coordinates) {
        if (coordinates.Timestamp < getMainStates().get(0).Timestamp) {
            // if element's timestamp is before first main state, we use first main state
            return 0;
        } else if (coordinates.Timestamp >= getMainStates().get(getMainStates().size() - 1).Timestamp) {
            // for timestamp bigger or equal than last state's one we use last index
            return getMainStates().size() - 1;
        } else {
            for (int i = 0; i < getMainStates().size() - 1; ++i) {
                if (coordinates.Timestamp >= getMainStates().get(i).Timestamp &&
                        coordinates.Timestamp < getMainStates().get(i + 1).Timestamp) {
                    return i;
                }
            }
        }

        // Reached only if no interval matches, which the ordering above rules out.
        return 0;
    }


    private Rect getMaxWebViewRect() {
        Rect rect = null;
        final View webView = mWebView.get();

        // A WebView without a context gives a null rectangle, so no states are produced.
        if (webView != null && webView.getContext() != null) {
            long currentTimeMs = System.currentTimeMillis();
            int screenOrientation = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getScreenOrientation(webView.getContext());
            mActualWebViewStates.clear();
            // Main states current in the window from now minus 600 ms to now at the present
            // orientation are gathered, then ViewState.getMaxRect derives the rectangle from them.
            ViewState.getActualViewStates(getMainStates(), null, null, currentTimeMs - KEEP_VIEW_POSITION_TIME_MS, currentTimeMs, screenOrientation, mActualWebViewStates);
            rect = mActualWebViewStates.size() == 0 ? null : ViewState.getMaxRect(mActualWebViewStates);
        }

        return rect;
    }

    /**
     * Shared by the API 23 scroll listener, the scale listener and the older global scroll path.
     */
    private void handleWebViewStateChanged(int scrollX, int scrollY, float scale) {
        boolean hasNoticeableZoomChange;
        boolean hasNoticeableScrollChange;
        synchronized (mElementsStates) {
            // Without a snapshot there is no element list to copy, so the change is ignored and
            // mLastScale stays unchanged.
            if (mElementsStates.size() == 0 ) {
                return;
            }

            final int minDifferencePx = getMinComponentDifferencePx();
            final WebViewInnerState currentState = mElementsStates.get(mElementsStates.size() - 1).Coordinates;

            // Scale changes below 0.01 are treated as noise.
            hasNoticeableZoomChange = Math.abs(mLastScale - scale) >= 0.01;

            // At density 3 the thresholds are 6 px and 45 px: scrolling 5 px does nothing, 20 px
            // records a snapshot without a scroll event, and 50 px does both.
            boolean isScrollChanged = Math.abs(currentState.ScrollX - scrollX) >= minDifferencePx ||
                    Math.abs(currentState.ScrollY - scrollY) >= minDifferencePx;

            if (!isScrollChanged && !hasNoticeableZoomChange) {
                // smaller changes in scroll position or scale are ignored
                return;
            }

            // scroll position changes smaller than mMinComponentDifferenceForEventPx are not reported as events
            final int minDifferenceForEvent = getMinComponentDifferenceForEventPx();
            hasNoticeableScrollChange = Math.abs(currentState.ScrollX - scrollX) >= minDifferenceForEvent ||
                    Math.abs(currentState.ScrollY - scrollY) >= minDifferenceForEvent;

            HasTimestamp.Util.removeOldValues(mElementsStates, KEEP_VIEW_POSITION_TIME_MS);
            // Reuses the newest element array with the new scroll and scale, so rectangles follow
            // scrolling and zooming before the page script reports again.
            final WebViewInnerState newState = new WebViewInnerState(currentState.ElementInfos);
            newState.ScrollX = scrollX;
            newState.ScrollY = scrollY;
            newState.Scale = scale;
            mElementsStates.add(new CoordinatesInfo<>(newState, System.currentTimeMillis()));
        }

        // Updated only after a snapshot is stored, so ignored small changes do not move the
        // reference scale.
        mLastScale = scale;
        mAreStatesToProcessActual = false;

        synchronized (mIsZoomChanged) {
            // false is also written, so a scroll-only change still sets the zoom flag with false,
            // and the reverse.
            mIsZoomChanged.setMomentaryValue(hasNoticeableZoomChange);
        }

        synchronized (mIsScrollPositionChanged) {
            mIsScrollPositionChanged.setMomentaryValue(hasNoticeableScrollChange);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addScrollChangeListenerForNewApis(View webView) {
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll listener carries no scale, so the last known one is reused.
                handleWebViewStateChanged(scrollX, scrollY, mLastScale);
            }
        });
    }
}
