/*
 * Records touch gestures on the app's own windows as begin, move and end events and hands each one
 * to the events manager. On each activity start, a full-size transparent overlay is added to the
 * decor view. For activities that are not excluded, the overlay is a FrameLayout that records each
 * touch and then re-dispatches it to its siblings. While resumed, a 100 ms timer reads the global
 * window list on the UI thread. A longer list means a new window, which gets a touch interceptor
 * if it belongs to a PopupWindow, or a root touch listener if it is an application-type dialog
 * window. The mIsActive flag, set by resume() and cleared by pause(), gates recording in every
 * listener and helper.
 */
package com.jalvibex.library.events.touches;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.R;
import com.jalvibex.library.RequestPermissionsActivity;
import com.jalvibex.library.activity.EditScreenshotActivity;
import com.jalvibex.library.events.ActivityLifecycleAdapter;
import com.jalvibex.library.events.EventsCollector;
import com.jalvibex.library.events.manager.EventsManager;
import com.jalvibex.library.send.SendBundleActivity;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.serverapi.data.event.TouchEvent;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.ReflectionUtils;
import com.jalvibex.library.util.ThreadUtils;
import com.jalvibex.library.util.gui.ViewUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TouchesCollector extends ActivityLifecycleAdapter implements EventsCollector {
    private static final boolean sIsVerbose = false;
    private static final String sLogTag = TouchesCollector.class.getSimpleName();

    /**
     * Activities listed here get a plain View as overlay, so no touches are recorded in them.
     */
    private static final List<String> sExcludedActivities = new ArrayList<>(Arrays.asList(
            RequestPermissionsActivity.class.getName(),
            SendBundleActivity.class.getName(),
            EditScreenshotActivity.class.getName()
    ));
    /**
     * Shared by all instances and persisted on each increment, so touch ids keep rising across
     * collector instances and across process restarts.
     */
    private static int sTouchCounter = 0;

    private WeakReference<Activity> mActivity;
    private ScheduledFuture mCurrentFuture;
    private boolean mIsActive;

    private int mLastDialogsCount;
    private Integer mPreviousWindowCount;

    public TouchesCollector() {
        // Zero means either nothing has been loaded yet or the counter wrapped to 0, which is also
        // what was saved to preferences, so reloading is harmless in both cases.
        if (sTouchCounter == 0) {
            sTouchCounter = JalvibexEnvironment.getInstance().getPreferences().getTouchCounter();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Held weakly so the collector does not keep a destroyed activity alive; updateDialog()
        // checks the activity through getActivity() before each scan.
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Runs on every start, so setTouchListener must tolerate being called again for the same
        // decor view.
        setTouchListener(decorView, isExcluded(activity), false);
    }

    @Override
    public void pause() {
        mIsActive = false;
        if (mCurrentFuture != null) {
            // cancel(false) lets a tick that is already running finish; clearing the field lets
            // the next resume() schedule a new timer.
            mCurrentFuture.cancel(false);
            mCurrentFuture = null;
        }
    }

    @Override
    public void resume() {
        mIsActive = true;
        // Guards against starting a second timer when resume() is called twice without a pause().
        if (mCurrentFuture == null) {
            // Ticks start immediately and repeat every 100 ms, but each tick only posts
            // updateDialog() to the UI thread, where the window and view state is read.
            mCurrentFuture = JalvibexEnvironment.getInstance().getTimerWorker().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDialog();
                        }
                    });
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public HashMap<String, TraceEvent> getEventsState() {
        return null;
    }

    /**
     * The overlay is found by its id, so each decor view gets at most one overlay and one dialog
     * root listener, however often this is called.
     */
    private void setTouchListener(ViewGroup decorView, boolean isActivityExcluded, boolean isDialog) {
        View view = decorView.findViewById(R.id.jalvibex_invisible_view);
        if (view == null) {
            if (isActivityExcluded) {
                view = new View(decorView.getContext());
            } else {
                view = new ViewSubclass(decorView.getContext());
            }

            view.setId(R.id.jalvibex_invisible_view);
            // MATCH_PARENT over the whole window, and it is added as the last child, so it is
            // topmost and is offered each touch before the window's other children.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(JalvibexEnvironment.getInstance().getApplication().getResources().getColor(android.R.color.transparent));

            decorView.addView(view);

            if (isDialog) {
                decorView.setOnTouchListener(new DialogRootViewTouchListener(decorView));
            }
        }

        // Remove then add keeps exactly one layout listener attached even though onActivityStarted
        // repeats for the same activity.
        if (!isDialog) {
            view.removeOnLayoutChangeListener(mLayoutChangeListener);
            view.addOnLayoutChangeListener(mLayoutChangeListener);
        }
    }

    private boolean isExcluded(Activity activity) {
        boolean excluded;
        if (activity == null) {
            excluded = false;
        } else {
            String activityKey = activity.getClass().getName();
            excluded = sExcludedActivities.contains(activityKey);
        }
        return excluded;
    }

    final private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Skips zero-sized layouts and passes the right and bottom edges on to the rotation
            // update.
            if (right != 0 && bottom != 0) {
                try {
                    if (JalvibexEnvironment.getInstance().getSystemTracesGenerator() == null) {
                        LogWrapper.warn(sLogTag, "System generator is null in mLayoutChangeListener.onLayoutChange()", Scope.Generation);
                    } else {
                        JalvibexEnvironment.getInstance().getSystemTracesGenerator().updateRotationAngle(right, bottom);
                    }
                } catch (Exception | OutOfMemoryError e) {
                    LogWrapper.logException(sLogTag, "Failed to handle onLayoutChange event.", e);
                }
            }
        }
    };

    /**
     * Overlay that, while active, records the event and then dispatches the same event to each
     * sibling in child order, stopping at the first one that consumes it. It reports the event as
     * handled even if no sibling took it. For example, with decor children [content, overlay], the
     * overlay records the touch and then calls content.dispatchTouchEvent.
     */
    private class ViewSubclass extends FrameLayout {
        private final GenerateTouchEventHelper mHelper;

        public ViewSubclass(Context context) {
            this(context, null);
        }

        public ViewSubclass(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ViewSubclass(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            mHelper = new GenerateTouchEventHelper(this);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (mIsActive) {
                try {
                    mHelper.registerTouchEvent(ev, this);
                } catch (Exception | OutOfMemoryError e) {
                    LogWrapper.logException(sLogTag, "Failed to register touch event.", e);
                    // Returning false lets the framework continue its normal dispatch to the views
                    // beneath.
                    return false;
                }

                if (getParent() instanceof ViewGroup) {
                    ViewGroup parent = ((ViewGroup) getParent());

                    for (int i = 0; i < parent.getChildCount(); ++i) {
                        View current = parent.getChildAt(i);
                        if (current != this) {
                            if (current.dispatchTouchEvent(ev)) {
                                //we clicked here and some overlay view received this -> pass it
                                return true;
                            }
                        }
                    }
                    return true;
                }
            }

            // When inactive, or when detached from a ViewGroup parent, it does nothing and
            // declines the event, so normal dispatch proceeds.
            return false;
        }
    }

    /**
     * Records only ACTION_DOWN. It then fakes the matching release 100 ms later from a copy of the
     * down event, because the root listener may not see the rest of the gesture. Returning false
     * leaves the dialog's own handling untouched.
     */
    private class DialogRootViewTouchListener implements View.OnTouchListener {
        private GenerateTouchEventHelper mHelper;

        DialogRootViewTouchListener(View rootView) {
            mHelper = new GenerateTouchEventHelper(rootView);
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            try {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mHelper.registerTouchEvent(event, view);
                    final MotionEvent upEvent = MotionEvent.obtain(event);
                    // ACTION_UP carries the pointer index in its high bits; for the first pointer
                    // the index is 0 and the result is plain ACTION_UP.
                    upEvent.setAction(MotionEvent.ACTION_UP | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mHelper.registerTouchEvent(upEvent, view);
                            } catch (Exception | OutOfMemoryError e) {
                                LogWrapper.logException(sLogTag, "Failed to register touch event.", e);
                            }
                        }
                    }, 100);
                }
            } catch (Exception | OutOfMemoryError e) {
                LogWrapper.logException(sLogTag, "Failed to register touch event.", e);
            }
            return false;
        }
    }

    /**
     * Records every event it sees and returns false, so the popup still processes the touch as
     * usual.
     */
    private class PopupWindowTouchListener implements View.OnTouchListener {

        private final GenerateTouchEventHelper mHelper;

        PopupWindowTouchListener(View rootView) {
            mHelper = new GenerateTouchEventHelper(rootView);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                mHelper.registerTouchEvent(event, view);
            } catch (Exception | OutOfMemoryError e) {
                LogWrapper.logException(sLogTag, "Failed to register touch event.", e);
            }
            return false;
        }
    }

    /**
     * Turns raw MotionEvents into TouchEvents for one root view. Open gestures are kept by pointer
     * id, and the view's screen position is cached until it lays out again.
     */
    private class GenerateTouchEventHelper {
        private final int[] mLocationOnScreen = new int[2];
        private final SparseArray<TouchEvent> mCurrentTouches = new SparseArray<>();
        private boolean mIsLocationInitialized;
        private final View.OnLayoutChangeListener mHelperLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Forces the next registerTouchEvent to re-read the screen position, because a
                // layout may have moved the view.
                mIsLocationInitialized = false;
            }
        };

        GenerateTouchEventHelper(View view) {
            view.removeOnLayoutChangeListener(mHelperLayoutChangeListener);
            view.addOnLayoutChangeListener(mHelperLayoutChangeListener);
        }

        void registerTouchEvent(MotionEvent event, View view) {
            if (mIsActive) {
                EventsManager eventsManager = JalvibexEnvironment.getInstance().getEventsManager();
                updateLocationOnScreen(view);

                int action = event.getActionMasked();
                float density = JalvibexEnvironment.getInstance().getDeviceInfoProvider().getNormalizedDisplayDensity(JalvibexEnvironment.getInstance().getApplication());
                boolean isSecureMode = JalvibexEnvironment.getInstance().isSecureMode();

                // In secure mode down events are dropped. No begin is then stored, so later up and
                // move events for that pointer find nothing and are ignored too, which means no
                // touches are recorded at all.
                if (!(isSecureMode && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN))) {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_POINTER_DOWN: {
                            int index = event.getActionIndex();
                            int id = event.getPointerId(index);
                            // A repeated down for the same pointer overwrites the open entry, and
                            // the earlier begin never gets an end.
                            if (mCurrentTouches.get(id) != null) {
                                LogWrapper.warn(sLogTag, "mCurrentTouches already contains key = " + id);
                            }

                            TouchEvent serverApiEvent = new TouchEvent(System.currentTimeMillis());
                            serverApiEvent.type = TouchEvent.Type.Begin.toString();
                            // The reported id comes from the global counter; the pointer id serves
                            // only as the key in mCurrentTouches.
                            serverApiEvent.id = Integer.toString(nextTouchId());
                            serverApiEvent.x = getServerApiEventX(event.getX(index), density);
                            serverApiEvent.y = getServerApiEventY(event.getY(index), density);

                            eventsManager.addTouchEvent(serverApiEvent);

                            mCurrentTouches.put(id, serverApiEvent);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            int index = event.getActionIndex();
                            int id = event.getPointerId(index);

                            TouchEvent oldApiEvent = mCurrentTouches.get(id);
                            if (oldApiEvent != null) {
                                // Removed before the end is built, so a second up or cancel for
                                // the same pointer finds nothing and adds no event.
                                mCurrentTouches.remove(id);
                                TouchEvent serverApiEvent = new TouchEvent(System.currentTimeMillis());
                                serverApiEvent.type = TouchEvent.Type.End.toString();
                                serverApiEvent.id = oldApiEvent.id;
                                serverApiEvent.x = getServerApiEventX(event.getX(index), density);
                                serverApiEvent.y = getServerApiEventY(event.getY(index), density);

                                eventsManager.addTouchEvent(serverApiEvent);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // A move event carries every active pointer, so each open gesture is
                            // checked.
                            int count = event.getPointerCount();
                            for (int i = 0; i < count; ++i) {
                                int id = event.getPointerId(i);
                                TouchEvent oldApiEvent = mCurrentTouches.get(id);
                                if (oldApiEvent == null) {
                                    if (!isSecureMode) {
                                        LogWrapper.warn(sLogTag, "Didn't find ACTION_DOWN event for ACTION_MOVE event");
                                    }
                                } else {
                                    int x = getServerApiEventX(event.getX(i), density);
                                    int y = getServerApiEventY(event.getY(i), density);

                                    //do not overload timeline with duplicates
                                    if (oldApiEvent.x != x || oldApiEvent.y != y) {

                                        TouchEvent serverApiEvent = new TouchEvent(System.currentTimeMillis());
                                        serverApiEvent.type = TouchEvent.Type.Move.toString();
                                        serverApiEvent.id = oldApiEvent.id;
                                        // The stored begin event now holds the last reported
                                        // position, so the next move is compared against that
                                        // position and not the original down point.
                                        oldApiEvent.x = x;
                                        serverApiEvent.x = x;
                                        oldApiEvent.y = y;
                                        serverApiEvent.y = y;
                                        eventsManager.addTouchEvent(serverApiEvent);
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

        private void updateLocationOnScreen(View view) {
            // A null view leaves the cache uninitialized, and offsets stay at their last values,
            // initially 0.
            if (!mIsLocationInitialized && view != null) {
                view.getLocationOnScreen(mLocationOnScreen);
                mIsLocationInitialized = true;
            }
        }

        private int getServerApiEventX(float sourceX, float density) {
            // Converts view-local pixels to screen units scaled by density. For example, view at
            // x=100, event x=50, density 2 gives round(150/2)=75.
            return Math.round((mLocationOnScreen[0] + sourceX) / density);
        }

        private int getServerApiEventY(float sourceY, float density) {
            return Math.round((mLocationOnScreen[1] + sourceY) / density);
        }
    }

    /**
     * Each tick reads the process-wide window list. On the first tick mPreviousWindowCount is
     * null, so the size is only recorded as a baseline. Afterwards, any growth is treated as a new
     * window, and only the last entry in the list is instrumented. So if two windows appear within
     * one 100 ms period, only the later one gets a listener.
     */
    private void updateDialog() {
        try {
            if (ViewUtils.canBeUsed(getActivity())) {

                WindowManager windowManager = (WindowManager) JalvibexEnvironment.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);

                Object globalWindowManager;
                Field field = TouchesReflectionHelper.getGlobalField();

                globalWindowManager = field.get(windowManager);
                if (globalWindowManager == null) {
                    return;
                }

                List<?> views = TouchesReflectionHelper.getViews(globalWindowManager);
                if (views == null) {
                    return;
                }

                updateLastDialogsCount(views);

                if (mPreviousWindowCount != null && views.size() > mPreviousWindowCount) {
                    updateDialog((View) views.get(views.size() - 1));
                }

                mPreviousWindowCount = views.size();
            }
        } catch (Exception | OutOfMemoryError e) {
            LogWrapper.logException(sLogTag, "Failed to update touches overlay.", e);
        }
    }

    /**
     * Counts windows of type TYPE_APPLICATION. A drop in that count updates the close-dialog
     * timestamp, and a drop that still leaves some open also updates the close-not-only timestamp.
     * For example, 2→1 updates both, while 1→0 updates only the first. App focus is true if any
     * listed window has window focus.
     */
    private void updateLastDialogsCount(List<?> views) {
        if (views != null) {
            int dialogsCount = 0;
            boolean appWindowHasFocus = false;
            for (Object view : views) {
                if (view instanceof View) {
                    View castedView = ((View) view);
                    if (castedView.getLayoutParams() instanceof WindowManager.LayoutParams) {
                        appWindowHasFocus |= castedView.hasWindowFocus();
                        WindowManager.LayoutParams castedParams = ((WindowManager.LayoutParams) castedView.getLayoutParams());
                        if (castedParams.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                            ++dialogsCount;
                        }
                    }
                }
            }

            if (mLastDialogsCount > dialogsCount) {
                JalvibexEnvironment.getInstance().State.updateCloseDialogTimestamp();
            }

            if (dialogsCount > 0 && mLastDialogsCount > dialogsCount) {
                JalvibexEnvironment.getInstance().State.updateCloseNotOnlyDialogTimestamp();
            }

            JalvibexEnvironment.getInstance().State.setAppWindowHasFocus(appWindowHasFocus);

            mLastDialogsCount = dialogsCount;
        }
    }

    private void updateDialog(View newWindowDecorView) {
        if (newWindowDecorView.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams castedParams = (WindowManager.LayoutParams) newWindowDecorView.getLayoutParams();
            // Popup windows are handled first. Only a non-popup window of type TYPE_APPLICATION
            // whose root is a ViewGroup gets the dialog overlay and root listener.
            if (!handleNewPopupWindow(newWindowDecorView) && castedParams.type == WindowManager.LayoutParams.TYPE_APPLICATION && newWindowDecorView instanceof ViewGroup) {
                setTouchListener((ViewGroup) newWindowDecorView, false, true);
            }
        }
    }

    /**
     * Returns true for any window whose outer instance is a PopupWindow, whether or not a new
     * interceptor was installed; returns false otherwise or when the reflective lookup fails.
     */
    private boolean handleNewPopupWindow(View newWindowDecorView) {
        final String className = newWindowDecorView.getClass().getName();
        //this may be an inner class of a popup window
        if (className.contains("$")) {
            try {
                Field field = ReflectionUtils.getOuterClassInstanceField(newWindowDecorView);
                Object possibleOuterInstance = field.get(newWindowDecorView);
                if (possibleOuterInstance instanceof PopupWindow) {
                    PopupWindow castedOuterInstance = (PopupWindow) possibleOuterInstance;

                    Field touchInterceptorField = TouchesReflectionHelper.getTouchInterceptorField();
                    Object touchInterceptor = touchInterceptorField.get(castedOuterInstance);
                    // Installs a PopupWindowTouchListener in place of the current interceptor
                    // unless one is already there, so repeated detection does not stack listeners.
                    if (!(touchInterceptor instanceof PopupWindowTouchListener)) {
                        //spy
                        castedOuterInstance.setTouchInterceptor(new PopupWindowTouchListener(newWindowDecorView));
                    }

                    return true;
                }
            } catch (Exception e) {
                LogWrapper.logException(sLogTag, "Failed to get this$0 field for " + newWindowDecorView.getClass().getSimpleName(), e, Scope.Generation);
            }
        }

        return false;
    }

    private static int nextTouchId() {
        // Wraps from Integer.MAX_VALUE to 0 instead of overflowing to a negative value; the ids
        // after the wrap are 0, then 1, and so on.
        if (sTouchCounter == Integer.MAX_VALUE) {
            sTouchCounter = 0;
        } else {
            ++sTouchCounter;
        }

        // Saved on every call, so the constructor can resume from the last issued id.
        JalvibexEnvironment.getInstance().getPreferences().putKeyTouchCounter(sTouchCounter);
        return sTouchCounter;
    }

    private Activity getActivity() {
        // Null if no activity has resumed yet or the last one has been collected.
        return mActivity == null ? null : mActivity.get();
    }
}
