/*
 * Tracks the host app's activity lifecycle for the library. It keeps per-class counts of started
 * and resumed activities, forwards each callback to an optional delegate, and records lifecycle
 * events plus "app_state", "view" and "capture" traces through the shared EventsManager.
 * Foreground and background are inferred from the started count: a stop that empties it schedules
 * a delayed task on the timer worker, and a later start cancels or waits for that task before
 * deciding whether to emit a foreground event. The inner SecurityHelper combines FLAG_SECURE on
 * the resumed window with registered class names to answer whether secure content is showing.
 */
package com.jalvibex.library.events;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.jalvibex.library.ActivityLifecycleInfoProvider;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.activity.EditScreenshotActivity;
import com.jalvibex.library.events.manager.EventsManager;
import com.jalvibex.library.send.SendBundleActivity;
import com.jalvibex.library.serverapi.data.event.GeneralEvent;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.util.LogWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ActivityLifecycleHandler
		implements Application.ActivityLifecycleCallbacks, EventsCollector, ActivityLifecycleInfoProvider
{
	private static final String sLogTag = ActivityLifecycleHandler.class.getSimpleName();
	private static final boolean sIsVerbose = false;

	/**
	 * Delay between the started count reaching zero and the background check; the background event
	 * is also backdated by this amount.
	 */
	private static final int APP_IN_BACKGROUND_TIMEOUT_MS = 1000;

	/**
	 * Lock shared by the delayed background task and the foreground check in onActivityStarted, so
	 * the two decisions never interleave.
	 */
	private final Object mInBackgroundSyncObject = new Object();
	/**
	 * Latest "app_state" and "view" traces, updated even when mIsActive is false or no foreground
	 * event is emitted; getEventsState copies them.
	 */
	private final ConcurrentHashMap<String, TraceEvent> mLastEventsMap = new ConcurrentHashMap<>();
	/**
	 * Keyed by fully qualified class name, so two live instances of one class give one entry with
	 * count 2; entries are removed instead of reaching 0, so an empty map means no started
	 * activity.
	 */
	private final ConcurrentHashMap<String, Integer> mStartedActivitiesToInstanceCountMap = new ConcurrentHashMap<>();
	/**
	 * Same scheme for resumed activities; hasResumedActivities relies on entries never being kept
	 * at 0.
	 */
	private final ConcurrentHashMap<String, Integer> mResumedActivitiesToInstanceCountMap = new ConcurrentHashMap<>();
	private final SecurityHelper mSecurityHelper = new SecurityHelper();
	private final Object mResumedActivitySyncObject = new Object();

	private final EventsManager mEventsManager;

	/**
	 * Never reset to null, so once any stop has emptied the started map, every later start runs
	 * the foreground check.
	 */
	private ScheduledFuture mAppInBackgroundFuture;
	/**
	 * It is not cleared on pause, so it points at the most recently resumed activity until that
	 * activity is collected.
	 */
	private WeakReference<Activity> mResumedActivity;
	private Application.ActivityLifecycleCallbacks mCallbacks;
	private int mLastActivityRotationAnimationType;
	/**
	 * When false, only the per-activity lifecycle events and the "view" system trace are
	 * suppressed; counting, foreground, background and capture traces continue.
	 */
	private boolean mIsActive = true;

	public ActivityLifecycleHandler()
	{
		mEventsManager = JalvibexEnvironment.getInstance().getEventsManager();
	}

	public void setCallbacks(Application.ActivityLifecycleCallbacks callbacks)
	{
		mCallbacks = callbacks;
	}

	public Application.ActivityLifecycleCallbacks getCallbacks()
	{
		return mCallbacks;
	}

	/**
	 * Invalidates the cached started-check and immediately records a fresh capture trace.
	 */
	public void addSecureActivity(String className)
	{
		mSecurityHelper.addSecureActivity(className);
		mEventsManager.addSystemTrace("capture", getCaptureTraceEvent());
	}

	public void removeSecureActivity(String className)
	{
		mSecurityHelper.removeSecureActivity(className);
		mEventsManager.addSystemTrace("capture", getCaptureTraceEvent());
	}

	public boolean isSecureActivity(String className)
	{
		return mSecurityHelper.isSecureActivity(className);
	}

	@Override
	public int getStartedActivitiesCount()
	{
		// Sums instance counts across classes; two instances of one class and one of another give
		// 3.
		int result = 0;
		Collection<Integer> list = mStartedActivitiesToInstanceCountMap.values();

		for(Integer value : list)
			if(value != null)
				result += value;

		return result;
	}

	@Override
	public boolean hasResumedActivities()
	{
		return !mResumedActivitiesToInstanceCountMap.isEmpty();
	}

	@Override
	public boolean isSecureActivityResumed()
	{
		return mSecurityHelper.isSecureActivityShown();
	}

	@Override
	public int getLastActivityRotationAnimationType()
	{
		return mLastActivityRotationAnimationType;
	}

	@Override
	public boolean isInMultiWindowMode()
	{
		// Activity.isInMultiWindowMode needs API 24; the result is false if no activity was
		// resumed yet or the weak reference has been cleared.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			Activity activity = getResumedActivity();
			return (activity != null) && activity.isInMultiWindowMode();
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean areSendBundleActivitiesStarted()
	{
		// True while either of these two library screens has at least one started instance.
		return mStartedActivitiesToInstanceCountMap.containsKey(SendBundleActivity.class.getName()) ||
				mStartedActivitiesToInstanceCountMap.containsKey(EditScreenshotActivity.class.getName());
	}

	@Override
	public <T extends Activity> boolean isActivityStarted(Class<T> activityClass) {
		return mStartedActivitiesToInstanceCountMap.containsKey(activityClass.getName());
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle)
	{
		// Each callback catches Exception and OutOfMemoryError, so a failure is logged and never
		// propagates into the app's lifecycle dispatch.
		try
		{
			if(mCallbacks != null)
			{
				mCallbacks.onActivityCreated(activity, bundle);
			}

			if(mIsActive)
			{
				mEventsManager.addSystemEvent(SystemEvents.
						ActivityCreated.createActivityLifecycleEvent(activity.getLocalClassName(), System.currentTimeMillis()),
						false);
			}
		}
		catch (Exception | OutOfMemoryError ex)
		{
			LogWrapper.logException(
					sLogTag,
					"Failed to handle activity created event.",
					ex, Scope.Generation
			);
		}
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		try
		{
			// Counts first, so SecurityHelper and the capture trace already include this activity
			// when the delegate runs.
			addActivityToStarted(activity);

			if(mCallbacks != null)
			{
				mCallbacks.onActivityStarted(activity);
			}

			TraceEvent goToForegroundEvent = new TraceEvent(System.currentTimeMillis());
			goToForegroundEvent.value = EventsManager.AppState.Foreground.toString();
			// The local app_state becomes Foreground on every start, even when no foreground event
			// is emitted below.
			mLastEventsMap.put("app_state", goToForegroundEvent);

			// Null only until the first stop empties the started map, so the first start of the
			// process emits no foreground event.
			if(mAppInBackgroundFuture != null)
			{
				// cancel(false) does not interrupt a task already running. Taking its lock below waits
				// until that task finishes, so a background event it records is seen by the check.
				// If the task was cancelled, get() throws and the exception is ignored.
				mAppInBackgroundFuture.cancel(false);

				try
				{
					mAppInBackgroundFuture.get();
				}
				catch (Exception ex)
				{
					// ignore
				}

				synchronized (mInBackgroundSyncObject)
				{
					Object lastAppStateValue = mEventsManager.getLastSystemTraceValue("app_state");
					// Emits only if no app_state trace exists yet or the last one is Background; a
					// start while already Foreground, such as moving between activities before the
					// background check fired, adds nothing.
					if((lastAppStateValue == null) || lastAppStateValue.toString().equals(EventsManager.AppState.Background.toString()))
					{
						LogWrapper.debug(sLogTag, "onGoToForeground");
						mEventsManager.addSystemTrace("app_state", goToForegroundEvent);

						GeneralEvent event = new GeneralEvent().withName(
								SystemEvents.UIApplicationDidBecomeActiveNotification.toString()
						);
						mEventsManager.addSystemEvent(event, true);
						JalvibexEnvironment.getInstance().State.setLastAppGoToForegroundTimestamp(event.timestamp);
					}
				}
			}

			if(mIsActive)
			{
				mEventsManager.addSystemEvent(SystemEvents.
						ActivityStarted.createActivityLifecycleEvent(activity.getLocalClassName(), System.currentTimeMillis()),
						false);
			}
		}
		catch (Exception | OutOfMemoryError ex)
		{
			LogWrapper.logException(
					sLogTag,
					"Failed to handle activity started event.",
					ex, Scope.Generation
			);
		}
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		try
		{
			synchronized (mResumedActivitySyncObject)
			{
				mResumedActivity = new WeakReference<>(activity);
			}

			// Treat an activity resumed without a prior start callback as started
			if(!mapContainsActivity(activity, mStartedActivitiesToInstanceCountMap))
			{
				// Runs the full start path, including the foreground check, so the later stop's
				// decrement stays balanced.
				onActivityStarted(activity);
			}

			if(Build.VERSION.SDK_INT >= 18)
			{
				// LayoutParams.rotationAnimation exists from API 18; the stored value backs
				// getLastActivityRotationAnimationType.
				mLastActivityRotationAnimationType = activity.getWindow().getAttributes().rotationAnimation;
			}

			// Runs before the delegate, so isSecureActivityResumed already reflects this window's
			// FLAG_SECURE.
			updateSecurityActivityResumed(activity);
			addActivityToMap(activity, mResumedActivitiesToInstanceCountMap);

			if(mCallbacks != null)
			{
				mCallbacks.onActivityResumed(activity);
			}

			TraceEvent event = new TraceEvent(System.currentTimeMillis());
			event.value = activity.getLocalClassName();
			// The local view trace is always updated; the events manager receives it only while
			// active.
			mLastEventsMap.put("view", event);

			if(mIsActive)
			{
				mEventsManager.addSystemTrace("view", event);
				mEventsManager.addSystemEvent(SystemEvents.
								ActivityResumed.createActivityLifecycleEvent(activity.getLocalClassName(), System.currentTimeMillis()),
						false);
			}
		}
		catch (Exception | OutOfMemoryError ex)
		{
			LogWrapper.logException(
					sLogTag,
					"Failed to handle activity resumed event.",
					ex, Scope.Generation
			);
		}
	}


	@Override
	public void onActivityPaused(Activity activity)
	{
		try
		{
			// Only the resumed count drops; mResumedActivity keeps pointing at this activity.
			removeActivityFromMap(activity, mResumedActivitiesToInstanceCountMap);

			if(mCallbacks != null)
			{
				mCallbacks.onActivityPaused(activity);
			}

			if(mIsActive)
			{
				mEventsManager.addSystemEvent(
						SystemEvents.ActivityPaused.createActivityLifecycleEvent(activity.getLocalClassName(), System.currentTimeMillis()),
						false);
			}
		}
		catch (Exception | OutOfMemoryError ex)
		{
			LogWrapper.logException(
					sLogTag,
					"Failed to handle activity paused event.",
					ex, Scope.Generation
			);
		}
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		try
		{
			// Decrementing before the emptiness check lets the last stop schedule the background
			// check.
			removeActivityFromStarted(activity);

			if(mCallbacks != null)
			{
				mCallbacks.onActivityStopped(activity);
			}

			if(mStartedActivitiesToInstanceCountMap.isEmpty())
			{
				// Example: the last activity stops at t=5000 ms; near t=6000 the task records
				// Background stamped 5000 if nothing started, while a start at t=5500 cancels it
				// or waits for it to finish.
				mAppInBackgroundFuture = JalvibexEnvironment.getInstance().getTimerWorker().schedule(new Runnable() {
					@Override
					public void run() {
						try {
							// Shares its lock with onActivityStarted. Emptiness is rechecked here
							// because an activity may have started during the delay.
							synchronized (mInBackgroundSyncObject) {
								LogWrapper.debug(sLogTag, "onGoToBackground");

								if (!mStartedActivitiesToInstanceCountMap.isEmpty())
									return;

								// Backdates the event to about when the last activity stopped,
								// rather than when the delay ended.
								long appInBackgroundTimestamp = System.currentTimeMillis() - APP_IN_BACKGROUND_TIMEOUT_MS;
								TraceEvent goToBackgroundEvent = new TraceEvent(appInBackgroundTimestamp);
								goToBackgroundEvent.value = EventsManager.AppState.Background.toString();
								mLastEventsMap.put("app_state", goToBackgroundEvent);
								mEventsManager.addSystemTrace("app_state", goToBackgroundEvent);
								mEventsManager.addSystemEvent(new GeneralEvent(appInBackgroundTimestamp).withName(
										SystemEvents.UIApplicationDidEnterBackgroundNotification.toString()
								), false);
							}
						} catch (Exception | OutOfMemoryError ex) {
							LogWrapper.logException(
									sLogTag,
									"Failed to execute mAppInBackgroundFuture.",
									ex, Scope.Generation
							);
						}
					}
				}, APP_IN_BACKGROUND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			}

			if(mIsActive)
			{
				mEventsManager.addSystemEvent(SystemEvents.
								ActivityStopped.createActivityLifecycleEvent(activity.getLocalClassName(), System.currentTimeMillis()),
						false);
			}
		}
		catch (Exception | OutOfMemoryError ex)
		{
			LogWrapper.logException(
					sLogTag,
					"Failed to handle activity stopped event.",
					ex, Scope.Generation
			);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
	{
		try
		{
			if(mCallbacks != null)
			{
				mCallbacks.onActivitySaveInstanceState(activity, bundle);
			}

			if(mIsActive)
			{
				mEventsManager.addSystemEvent(SystemEvents.
								ActivitySaveInstanceState.createActivityLifecycleEvent(activity.getLocalClassName(), System.currentTimeMillis()),
						false);
			}
		}
		catch (Exception | OutOfMemoryError ex)
		{
			LogWrapper.logException(
					sLogTag,
					"Failed to handle activity save instance state event.",
					ex, Scope.Generation
			);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		try
		{
			if(mCallbacks != null)
			{
				mCallbacks.onActivityDestroyed(activity);
			}

			if(mIsActive)
			{
				mEventsManager.addSystemEvent(SystemEvents.
								ActivityDestroyed.createActivityLifecycleEvent(activity.getLocalClassName(), System.currentTimeMillis()),
						false);
			}
		}
		catch (Exception | OutOfMemoryError ex)
		{
			LogWrapper.logException(
					sLogTag,
					"Failed to handle activity destroyed event.",
					ex, Scope.Generation
			);
		}
	}

	@Override
	public void pause()
	{
		mIsActive = false;
	}

	@Override
	public void resume()
	{
		mIsActive = true;
	}

	@Override
	public HashMap<String, TraceEvent> getEventsState()
	{
		// Returns a snapshot copy; the "capture" entry is computed fresh on each call rather than
		// stored, so the result holds at most "app_state", "view" and "capture".
		HashMap<String, TraceEvent> result = new HashMap<>(mLastEventsMap.size());

		for(Map.Entry<String, TraceEvent> entry : mLastEventsMap.entrySet())
		{
			result.put(entry.getKey(), entry.getValue());
		}

		result.put("capture", getCaptureTraceEvent());

		return result;
	}

	private void addActivityToStarted(Activity activity)
	{
		addActivityToMap(activity, mStartedActivitiesToInstanceCountMap);
		// The started set changed, so the cached secure-activity check is recomputed on its next
		// query.
		mSecurityHelper.invalidate();
		mEventsManager.addSystemTrace("capture", getCaptureTraceEvent());
	}

	private boolean mapContainsActivity(Activity activity, Map<String, Integer> map)
	{
		String key = activity.getClass().getName();
		return map.containsKey(key);
	}

	/**
	 * Starts a class at 1 or increments it; a second instance of the same class turns 1 into 2.
	 */
	private void addActivityToMap(Activity activity, Map<String, Integer> map)
	{
		String key = activity.getClass().getName();

		if(!map.containsKey(key))
		{
			map.put(key, 1);
		}
		else
		{
			Integer oldValue = map.get(key);
			map.put(key, oldValue + 1);
		}
	}

	private void removeActivityFromStarted(Activity activity)
	{
		removeActivityFromMap(activity, mStartedActivitiesToInstanceCountMap);
		mSecurityHelper.invalidate();
		// This capture trace is stamped one millisecond before the current time.
		mEventsManager.addSystemTrace("capture", getCaptureTraceEvent(System.currentTimeMillis() - 1));
	}

	/**
	 * Unknown keys are ignored, so a stop or pause without a matching start or resume leaves
	 * counts unchanged; a count of 1 removes the key rather than storing 0.
	 */
	private void removeActivityFromMap(Activity activity, Map<String, Integer> map)
	{
		String key = activity.getClass().getName();

		if(map.containsKey(key))
		{
			Integer oldValue = map.get(key);

			if(oldValue == 1)
			{
				map.remove(key);
			}
			else
			{
				map.put(key, oldValue - 1);
			}
		}
	}

	private void updateSecurityActivityResumed(Activity activity)
	{
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		int flags = layoutParams.flags;

		// Only the FLAG_SECURE bit decides this; other window flags are ignored.
		boolean isSecurityActivityResumed = (flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
		mSecurityHelper.setSecureByFlagActivityResumed(isSecurityActivityResumed);
		mEventsManager.addSystemTrace("capture", getCaptureTraceEvent());
	}

	private TraceEvent getCaptureTraceEvent()
	{
		return getCaptureTraceEvent(System.currentTimeMillis());
	}

	/**
	 * The value, Paused or Active, depends on the environment's secure mode, not directly on
	 * SecurityHelper.
	 */
	private TraceEvent getCaptureTraceEvent(long timestamp)
	{
		return new TraceEvent(timestamp).withValue(JalvibexEnvironment.getInstance().isSecureMode() ?
				EventsManager.Capture.Paused.toString() :
				EventsManager.Capture.Active.toString());
	}

	private Activity getResumedActivity()
	{
		WeakReference<Activity> activityWeakReference = null;

		synchronized (mResumedActivitySyncObject)
		{
			activityWeakReference = mResumedActivity;
		}

		return (activityWeakReference == null) ? null : activityWeakReference.get();
	}

	/**
	 * Guarded by its own monitor; isSecureActivityStarted is called only from the synchronized
	 * isSecureActivityShown and caches its result until invalidate runs.
	 */
	private class SecurityHelper
	{
		private final List<String> mSecureActivityClassNameList = new ArrayList<String>();
		private boolean mIsResultValid;
		private boolean mIsSecureActivityStarted;
		private boolean mIsSecureByFlagActivityResumed;

		synchronized void invalidate()
		{
			mIsResultValid = false;
		}

		synchronized void setSecureByFlagActivityResumed(boolean isSecure)
		{
			mIsSecureByFlagActivityResumed = isSecure;
		}

		synchronized boolean isSecureActivityShown()
		{
			// A window without FLAG_SECURE still counts as secure if a registered class has a
			// started instance.
			return (mIsSecureByFlagActivityResumed || isSecureActivityStarted());
		}

		synchronized void addSecureActivity(String className)
		{
			mSecureActivityClassNameList.add(className);
			invalidate();
		}

		synchronized void removeSecureActivity(String className)
		{
			// List.remove drops only the first match, so a name added twice needs two removals.
			mSecureActivityClassNameList.remove(className);
			invalidate();
		}

		synchronized boolean isSecureActivity(String className)
		{
			return mSecureActivityClassNameList.contains(className);
		}

		private boolean isSecureActivityStarted()
		{
			if(!mIsResultValid)
			{
				// Compares against a copy of the started keys; a match requires registered names
				// equal to fully qualified class names.
				mIsSecureActivityStarted = !Collections.disjoint(mSecureActivityClassNameList,
						new ArrayList<>(mStartedActivitiesToInstanceCountMap.keySet()));
				mIsResultValid = true;
			}

			return mIsSecureActivityStarted;
		}
	}
}
