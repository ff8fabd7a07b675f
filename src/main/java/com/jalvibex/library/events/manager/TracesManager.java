/*
 * Records named trace values, skips a value that repeats the previous one, and stores the traces
 * as length-prefixed blocks of serialized trace maps that are later read back and rendered as
 * JSON. addTrace and setEventsFilePath append events to the pending map mKeyToTraceMap while
 * holding mEventsSyncObject. writeEventsToFiles takes a snapshot of that map, clears it and
 * appends one 4-byte length plus one serialized HashMap per call. closeEventsFile moves pending
 * events to mPreviousKeyToTraceMap, so the next write serializes them instead of the live map.
 * getEvents merges every block of the given files by trace name, then trims old events, collapses
 * repeats and drops single-value special traces.
 */
package com.jalvibex.library.events.manager;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.events.TracesListener;
import com.jalvibex.library.events.TracesProvider;
import com.jalvibex.library.events.gatherer.WriterEventsGatherer;
import com.jalvibex.library.json.JsonUtils;
import com.jalvibex.library.serverapi.data.event.Event;
import com.jalvibex.library.serverapi.data.event.Trace;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.serverapi.data.event.TraceFile;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.FileUtils;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.NumberUtils;
import com.jalvibex.library.util.ObjectUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.SerializationUtils;

class TracesManager extends BaseEventsStore {
    /**
     * Written as the "version" field by both getEventsJson and writeEventsToFile.
     */
    private static final int EVENTS_FILE_VERSION = 1;
    private static final String sLogTag = TracesManager.class.getSimpleName();
    /**
     * Only changes to these trace names reach mListener.onTrace.
     */
    private static final Set<String> sTraceKeysToNotify =
            new HashSet<String>(Arrays.asList("network", "app_state"));
    /**
     * A trace named here is dropped from read-back results when it holds exactly one event.
     */
    private static final Set<String> sTraceKeysToSkipSingleValue =
            new HashSet<String>(Arrays.asList("scaled_density"));

    /**
     * Holds the latest event per name, even while no file is open. It is concurrent because
     * getLastTraceValue reads it without taking mEventsSyncObject.
     */
    private final ConcurrentHashMap<String, TraceEvent> mKeyToLastTraceMap =
            new ConcurrentHashMap<String, TraceEvent>();
    /**
     * Pending traces for the open file, each with its type and the events not yet serialized.
     */
    private final HashMap<String, Trace> mKeyToTraceMap = new HashMap<String, Trace>();
    private TracesProvider mTracesProvider;
    private TracesListener mListener;

    /**
     * Pending traces left over from the file just closed. getEventsToWrite prefers this map until
     * a write clears it.
     */
    private HashMap<String, Trace> mPreviousKeyToTraceMap;

    /**
     * Orders events by ascending timestamp so removeOldEvents can scan from the oldest event.
     */
    private final Comparator<Event> mEventsComparator = new Comparator<Event>() {
        @Override
        public int compare(Event lhs, Event rhs) {
            return NumberUtils.compare(lhs.timestamp, rhs.timestamp);
        }
    };

    public TracesManager() {
    }

    public void setTracesProvider(TracesProvider tracesProvider) {
        mTracesProvider = tracesProvider;
    }

    public void setListener(TracesListener listener) {
        mListener = listener;
    }

    /**
     * Pre-registering a trace keeps its own type, because addTraceInternal infers a type only for
     * unknown names. closeEventsFile clears registered entries along with the rest, and later
     * events then have their types inferred again.
     */
    public void registerTrace(Trace trace) {
        mKeyToTraceMap.put(trace.name, trace);
    }

    @Override
    public void setEventsFilePath(String filePath, long startTimestamp, boolean isFirstInGeneration) {
        // Reset outside the lock, before the new file is opened.
        mMaxTimestamp = null;

        synchronized (mEventsSyncObject) {
            // Queues the old file's pending events and its close before the path is switched, so
            // seeded events for the new file are never mixed into the old one.
            closeEventsFile();
            mEventsFilePath = filePath;

            if (mTracesProvider != null) {
                // Provider state is stamped with startTimestamp so each new file begins with the
                // current value of every trace. The stamp mutates the provider's own event
                // objects.
                HashMap<String, TraceEvent> mTracesState = mTracesProvider.getTracesState();
                if (mTracesState.size() != 0) {
                    // we need to set timestamps only if there are any events
                    for(Map.Entry<String, TraceEvent> entry : mTracesState.entrySet()) {
                        entry.getValue().timestamp = startTimestamp;
                        // removeIfSame is false, so a value equal to the last known one is still
                        // written as the opening event of the new file.
                        addTraceInternal(entry.getKey(), entry.getValue(), false/*removeIfSame*/, false/*notifyListener*/, true /*addToTraceMap*/);
                    }

                    submitWriteEventsTask();
                }
            } else {
                // Without a provider, the last known value of each trace is re-seeded into the new
                // file at startTimestamp.
                for(Map.Entry<String, TraceEvent> entry : mKeyToLastTraceMap.entrySet()) {
                    entry.getValue().timestamp = startTimestamp;
                    addTraceInternal(entry.getKey(), entry.getValue(), false/*removeIfSame*/, false/*notifyListener*/, true /*addToTraceMap*/);
                }

                submitWriteEventsTask();
            }
        }
    }

    @Override
    public void closeEventsFile() {
        synchronized (mEventsSyncObject) {
            // Does nothing when no file is open, so repeated calls are harmless.
            if (mEventsFilePath != null) {
                // If nothing is pending, mPreviousKeyToTraceMap is left as it was.
                if (mKeyToTraceMap.size() > 0) {
                    mPreviousKeyToTraceMap = new HashMap<String, Trace>(mKeyToTraceMap);
                    mKeyToTraceMap.clear();
                }
                // The close runs on the storage worker. The future is kept so readers can wait on
                // it through waitForCloseFileFuture.
                mCloseFileFuture = JalvibexEnvironment.getInstance().getStorageWorker().submit(new Runnable() {
                    @Override
                    public void run() {
                        closeFileInternal();
                    }
                });
                // With the path null, addTrace stops queuing events and returns false, though the
                // last values and listener notifications are still updated.
                mEventsFilePath = null;
            }
        }
    }

    /**
     * Returns null both for an unknown name and for a trace whose last value was null.
     */
    public Object getLastTraceValue(String traceName) {
        if (!mKeyToLastTraceMap.containsKey(traceName)) {
            return null;
        } else {
            return mKeyToLastTraceMap.get(traceName).value;
        }
    }

    /**
     * Adds new trace to traces list
     * @param traceName - trace key
     * @param event - trace event
     * @return true if the trace was added and a write to the events file was scheduled
     */
    public boolean addTrace(String traceName, TraceEvent event) {
        synchronized (mEventsSyncObject) {
            // removeIfSame drops an event whose value equals the previous one. Example: adding
            // "wifi" twice in a row returns false the second time. The event joins the pending map
            // only when a file is open and isActual accepts it.
            if (addTraceInternal(traceName, event, true /*removeIfSame*/, true/*notifyListener*/, mEventsFilePath != null && isActual(event))) {
                if (mEventsFilePath != null) {
                    submitWriteEventsTask();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false only when removeIfSame is set and the value is unchanged. Otherwise it updates
     * the last-value map and returns true.
     */
    private boolean addTraceInternal(String traceName, TraceEvent event, boolean removeIfSame, boolean notifyListener, boolean addToTraceMap) {
        // A trace's type is fixed by the first event seen for a name. Examples: null gives String,
        // true gives Bool, 3.5 gives Number because its text parses as a number, and an enum value
        // gives String.
        if (!mKeyToTraceMap.containsKey(traceName)) {
            Trace keyTrace = new Trace().withName(traceName);
            if (event.value == null) {
                keyTrace.type = Trace.Type.String.toString();
            } else if (event.value instanceof Boolean) {
                keyTrace.type = Trace.Type.Bool.toString();
            } else if (org.apache.commons.lang3.math.NumberUtils.isNumber(event.value.toString())) {
                keyTrace.type = Trace.Type.Number.toString();
            } else {
                keyTrace.type = Trace.Type.String.toString();
                // Non-numeric values are stored as their text, so the serialized value matches the
                // String type.
                event.value = event.value.toString();
            }
            mKeyToTraceMap.put(traceName, keyTrace);
        }

        boolean isTraceChanged = true;
        // The first event of a name always counts as changed.
        if (mKeyToLastTraceMap.containsKey(traceName)) {
            TraceEvent lastEvent = mKeyToLastTraceMap.get(traceName);
            if (!ObjectUtils.equals(lastEvent.value, event.value)) {
                isTraceChanged = true;
            } else {
                isTraceChanged = false;
            }
        }

        if (removeIfSame && !isTraceChanged) {
            return false;
        }

        // The listener sees only real changes. Seeding from setEventsFilePath passes false, so
        // re-seeded values are never reported.
        if (notifyListener) {
            if (isTraceChanged) {
                if (sTraceKeysToNotify.contains(traceName) && mListener != null) {
                    mListener.onTrace(traceName, event.value);
                }
            }
        }

        if (addToTraceMap) {
            Trace keyTrace = mKeyToTraceMap.get(traceName);
            if (keyTrace.events == null) {
                keyTrace.events = new ArrayList<TraceEvent>();
            }
            keyTrace.events.add(event);
        }

        // Updated even when the event is not queued for writing, so later duplicate checks compare
        // against it.
        mKeyToLastTraceMap.put(traceName, event);

        return true;
    }

    @Override
    public String getEventsJson(List<String> traceFiles, long minTimestamp) throws IOException {
        final TraceFile traceFile = new TraceFile();

        traceFile.version = EVENTS_FILE_VERSION;

        // Waits before reading, so the closed file's final records are on disk.
        waitForCloseFileFuture(sLogTag);

        traceFile.traces = getEvents(traceFiles, minTimestamp);
        return JsonUtils.convertToString(traceFile.toJsonObject());
    }

    @Override
    public void writeEventsToFile(List<String> traceFiles, long minTimestamp, String outputFile) throws IOException {
        // The quoted braces are MessageFormat escapes. The result is {"traces":[ and the ending
        // becomes ],"version":1}, which matches the TraceFile JSON envelope.
        final String fileBeginning = MessageFormat.format("'{'\"{0}\":[", "traces");
        final String fileEnding = MessageFormat.format("],\"version\":{0}'}'", EVENTS_FILE_VERSION);
        // The output file is rebuilt from scratch on every call.
        FileUtils.deleteFile(outputFile);
        final Writer writer = new BufferedWriter(new FileWriter(outputFile));
        try {
            writer.append(fileBeginning);

            // As in getEventsJson, the closed file's final records are on disk before they are read.
            waitForCloseFileFuture(sLogTag);

            Trace[] traces = getEvents(traceFiles, minTimestamp);

            final WriterEventsGatherer<Trace> eventsGatherer = new WriterEventsGatherer<Trace>(writer);

            for (final Trace trace : traces) {
                eventsGatherer.add(trace);
            }

            writer.append(fileEnding);
            // The finally block flushes and closes again and ignores any IOException from that
            // second attempt.
            writer.close();
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Each file is a sequence of records: a 4-byte int length n, then n bytes of a serialized
     * HashMap of name to Trace. Reading a file stops at the first short length, non-positive
     * length or short body, and earlier records are kept.
     */
    private Trace[] getEvents(List<String> traceFiles, long minTimestamp) throws IOException {
        final HashMap<String, Trace> keyToTraceMap = new HashMap<String, Trace>();
        byte[] serializedTraces = null;

        // The four-byte array is reused for every length prefix and read as an int through
        // asIntBuffer.
        ByteBuffer bytesBuffer = ByteBuffer.allocate(4);

        for (int i = 0; i < traceFiles.size(); i++) {
            if (new File(traceFiles.get(i)).exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(traceFiles.get(i));
                    BufferedInputStream inputStream = new BufferedInputStream(fileInputStream);

                    while (true) {
                        if(inputStream.read(bytesBuffer.array()) != 4) {
                            break;
                        }

                        int bytesCount = bytesBuffer.asIntBuffer().get(0);
                        if (bytesCount <= 0) {
                            LogWrapper.warn(sLogTag, "Broken touches file: [" + traceFiles.get(i) + "]. Part bytes count is " + bytesCount);
                            break;
                        }

                        if (serializedTraces == null || serializedTraces.length < bytesCount) {
                            // Grows with 50% slack to limit reallocation. Example: a 1000-byte
                            // record allocates 1500. The buffer is reused across records, and
                            // deserialize reads a single object from the start, so bytes left over
                            // from a longer earlier record are not read.
                            serializedTraces = new byte[bytesCount * 3 / 2];
                        }

                        if (inputStream.read(serializedTraces, 0, bytesCount) < bytesCount) {
                            LogWrapper.warn(sLogTag, "Broken touches file: [" + traceFiles.get(i) + "]");
                            break;
                        }

                        final HashMap<String, Trace> currentKeyToTraceMap = (HashMap<String, Trace>) SerializationUtils.deserialize(serializedTraces);
                        for (Map.Entry<String, Trace> entry : currentKeyToTraceMap.entrySet()) {
                            // The first block for a name supplies the Trace and its type. Later
                            // blocks only append events, so events across files end up in file
                            // order and then block order.
                            if (!keyToTraceMap.containsKey(entry.getKey())) {
                                keyToTraceMap.put(entry.getKey(), entry.getValue());
                            } else {
                                if (entry.getValue().events != null) {
                                    Trace mapTrace = keyToTraceMap.get(entry.getKey());
                                    if (mapTrace.events == null) {
                                        mapTrace.events = new ArrayList<TraceEvent>(entry.getValue().events.size());
                                    }
                                    mapTrace.events.addAll(entry.getValue().events);
                                }
                            }
                        }
                    }
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException ex) {
                        };
                    }
                }
            }
        }

        // The order matters: trimming by time first sorts each list, so that collapsing repeats
        // compares neighbours in time order, and the single-value check runs on the final lists.
        removeOldEvents(keyToTraceMap, minTimestamp);
        removeRepeatedEvents(keyToTraceMap);
        removeSpecialTracesWithSingleValue(keyToTraceMap);
        return keyToTraceMap.values().toArray(new Trace[keyToTraceMap.values().size()]);
    }

    private void removeSpecialTracesWithSingleValue(HashMap<String, Trace> keyToTraceMap) {
        // Example: a "scaled_density" trace whose list holds one event is removed, while one with
        // two distinct values is kept.
        for (String traceName : sTraceKeysToSkipSingleValue) {
            if (keyToTraceMap.containsKey(traceName)) {
                Trace trace = keyToTraceMap.get(traceName);
                if (trace.events != null && trace.events.size() == 1) {
                    keyToTraceMap.remove(traceName);
                }
            }
        }
    }

    /**
     * Removes subsequent repeated events
     * @param keyToTraceMap - key to trace map
     */
    private void removeRepeatedEvents(HashMap<String, Trace> keyToTraceMap) {
        for (Trace trace : keyToTraceMap.values()) {
            // Lists with fewer than two events can have no repeats. This check also keeps the
            // do-while from reading index 1 of a shorter list.
            if (trace.events == null || trace.events.size() < 2) {
                continue;
            }

            // Only consecutive repeats go. Example: values a, a, b, b, a become a, b, a. The index
            // advances only when a value is kept, because remove shifts the next event into
            // position i.
            Object lastValue = trace.events.get(0).value;
            int i = 1;
            do {
                if (ObjectUtils.equals(trace.events.get(i).value, lastValue)) {
                    trace.events.remove(i);
                } else {
                    lastValue = trace.events.get(i).value;
                    i++;
                }
            } while (i < trace.events.size());
        }
    }

    private void removeOldEvents(HashMap<String, Trace> keyToTraceMap, long minTimestamp) {
        for (Trace trace : keyToTraceMap.values()) {
            removeOldEvents(trace.events, minTimestamp);
        }
    }

    private void removeOldEvents(List<? extends Event> events, long minTimestamp) {
        if (CollectionUtils.isNullOrEmpty(events)) {
            return;
        }

        // Sorting in place also leaves the returned lists ordered by timestamp.
        Collections.sort(events, mEventsComparator);

        int eventToRemoveIndex = -1;
        int i = 0;
        // Finds the last event older than minTimestamp, which is the value in effect when the
        // window starts.
        while (i < events.size() && events.get(i).timestamp < minTimestamp) {
            eventToRemoveIndex = i;
            i++;
        }

        if (eventToRemoveIndex >= 0) {
            // That event is kept and moved to the window start, and only the older events are
            // removed. Example: timestamps 10, 20, 30 with a minimum of 25 become 25, 30.
            events.get(eventToRemoveIndex).timestamp = minTimestamp;

            eventToRemoveIndex--;
        } else if (hasInitialValues()) {
            events.get(0).timestamp = minTimestamp;
        }

        if (eventToRemoveIndex >= 0) {
            for (int j = 0; j <= eventToRemoveIndex; j++) {
                events.remove(0);
            }
        }
    }

    @Override
    protected void writeEventsToFiles(String filePath) {
        try {
            // The stream opens lazily on the first write to a path. If the file cannot be created,
            // the method returns and the pending events stay queued.
            if (mOutputStream == null) {
                File eventsFile = new File(filePath);
                if (!FileUtils.createNewFileSilently(eventsFile, true)) {
                    return;
                }

                mOutputStream = new BufferedOutputStream(new FileOutputStream(eventsFile));
            }

            final HashMap<String, Trace> mapToSerialize;
            // Copying and clearing under the lock lets addTrace continue while the slower
            // serialization and I/O run outside the lock.
            synchronized (mEventsSyncObject) {
                HashMap<String, Trace> eventsToWrite = getEventsToWrite();
                mapToSerialize = new HashMap<String, Trace>(eventsToWrite);
                eventsToWrite.clear();
                // Once the leftover map from a closed file has been drained, later writes return
                // to the live map.
                mPreviousKeyToTraceMap = null;
                mAreEventsCopied = true;
            }

            byte[] bytes = SerializationUtils.serialize(mapToSerialize);

            ((Buffer) mWorkerThreadBuffer).reset();
            // The length prefix is written before the body, which is the record layout getEvents
            // expects when reading.
            mWorkerThreadBuffer.putInt(bytes.length);
            mOutputStream.write(mWorkerThreadBuffer.array());
            mOutputStream.write(bytes);
            mOutputStream.flush();
        } catch (Exception e) {
            LogWrapper.logException(sLogTag, "Couldn't write events to file [" + filePath + "]", e);
        } catch (OutOfMemoryError e) {
            LogWrapper.logException(sLogTag, "Couldn't write events to file [" + filePath + "]", e);
        }
    }

    private HashMap<String, Trace> getEventsToWrite() {
        return mPreviousKeyToTraceMap != null ? mPreviousKeyToTraceMap : mKeyToTraceMap;
    }


    /**
     * A provider means every file starts with seeded state, which removeOldEvents relies on when
     * it moves the first event's timestamp.
     */
    private boolean hasInitialValues() {
        return mTracesProvider != null;
    }
}
