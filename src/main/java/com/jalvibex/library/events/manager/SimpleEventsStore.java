package com.jalvibex.library.events.manager;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.events.gatherer.EventUpdater;
import com.jalvibex.library.events.gatherer.EventsGatherer;
import com.jalvibex.library.events.gatherer.WriterEventsGatherer;
import com.jalvibex.library.serverapi.data.event.Event;
import com.jalvibex.library.util.FileUtils;
import com.jalvibex.library.util.LogWrapper;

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
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Base implementation of events storing ability used in event managers to perform basic actions like store
 * a list of any events to file and read it back. This implementation doesn't impose any constraint on
 * events that are being stored.
 *
 */
abstract class SimpleEventsStore<T extends Event> extends BaseEventsStore {

    private final ArrayList<T> mEvents = new ArrayList<T>();
    private final ArrayList<T> mInitialEvents = new ArrayList<T>();

    private ArrayList<T> mPreviousFragmentEvents;

    private String mLogTag;

    protected SimpleEventsStore(String logTag) {
        super();

        mLogTag = logTag;
    }

    @Override
    public void setEventsFilePath(String eventsFilePath, long fragmentStartTimestamp, boolean isFirstInGeneration) {
        mMaxTimestamp = null;

        synchronized (mEventsSyncObject) {
            // Close first so events buffered for the old path move to mPreviousFragmentEvents and
            // its close task is queued before the path changes.
            closeEventsFile();

            mEventsFilePath = eventsFilePath;

            if (!mInitialEvents.isEmpty()) {
                // Queued events are restamped to the fragment start so they belong to the new
                // fragment and pass getEvents' lower-bound filter.
                for(T event : mInitialEvents) {
                    event.timestamp = fragmentStartTimestamp;
                }

                // Drops duplicates by equals/hashCode but does not keep the queue's order.
                HashSet<T> initialEventsSet = new HashSet<T>(mInitialEvents);
                // This must run after mEventsFilePath is set, because addEvents drops everything
                // while the path is null. It passes false, so events rejected by isActual here are
                // dropped, not queued again.
                addEvents(new ArrayList<T>(initialEventsSet));
                mInitialEvents.clear();
            }
        }
    }

    @Override
    public void closeEventsFile() {
        synchronized (mEventsSyncObject) {
            if (mEventsFilePath != null) {
                if (mEvents.size() > 0) {
                    // A copy is taken so the pending write still has the old fragment's events
                    // while new ones collect in the emptied mEvents.
                    mPreviousFragmentEvents = new ArrayList<T>(mEvents);
                    mEvents.clear();
                }

                // The future is kept so readers can block on it through waitForCloseFileFuture.
                mCloseFileFuture = JalvibexEnvironment.getInstance().getStorageWorker().submit(new Runnable() {
                    @Override
                    public void run() {
                        closeFileInternal();
                    }
                });
                // While null, addEvents drops events, and addEvent queues them only when
                // planIfCannotAddNow is true.
                mEventsFilePath = null;
            }
        }
    }

    /**
     * Adds a list of events to this manager's internal buffer.
     *
     * @param events A list of events to add to a buffer. If current file is closed (after call
     *               to #closeEventsFile and before call to #setEventsFilePath), passed events would be lost.
     */
    public void addEvents(List<T> events) {
        synchronized (mEventsSyncObject) {
            // Don't accumulate event when events file is closed
            if (mEventsFilePath != null) {
                boolean shouldWriteToFile = false;
                for (T event : events) {
                    // Every event is offered; at most one write task is submitted for the batch,
                    // and only if something was accepted.
                    shouldWriteToFile |= addEventInternal(event, false);
                }
                if (shouldWriteToFile) {
                    submitWriteEventsTask();
                }
            }
        }
    }

    /**
     * Adds single event to this manager's internal buffer.
     *
     * @param event                 An event to add to a buffer. If current file is closed (after call
     *                              to #closeEventsFile and before call to #setEventsFilePath), event
     *                              would be lost or set to initial events queue depended in planIfCannotAddNow parameter.
     * @param planIfCannotAddNow    When file is closed (after call to #closeEventsFile and before call to #setEventsFilePath)
     *                              event can be lost or added to initial events queue that will be added later when events
     *                              file would be set using #setEventsFilePath.
     */
    public void addEvent(T event, boolean planIfCannotAddNow) {
        synchronized (mEventsSyncObject) {
            if (mEventsFilePath == null) {
                if (planIfCannotAddNow) {
                    mInitialEvents.add(event);
                }
            } else {
                // Passing the flag on lets an event rejected by isActual be queued for the next
                // file.
                if (addEventInternal(event, planIfCannotAddNow)) {
                    submitWriteEventsTask();
                }
            }
        }
    }

    /**
     * Event can be added to this manager if it passes the {@link #isActual} check.
     */
    protected boolean addEventInternal(T event, boolean planIfCannotAddNow) {
        boolean isEventAdded;
        if (!isActual(event)) {
            if (planIfCannotAddNow) {
                mInitialEvents.add(event);
            }

            isEventAdded = false;
        } else {
            mEvents.add(event);
            isEventAdded = true;
        }

        return isEventAdded;
    }

    @Override
    protected void writeEventsToFiles(String eventsFile) {
        Throwable lastException;
        try {
            if (mOutputStream == null) {
                final File outputFileObj = new File(eventsFile);
                // Returning here leaves the buffered events in place for a later attempt.
                if (!FileUtils.createNewFileSilently(outputFileObj, true)) {
                    return;
                }

                mOutputStream = new BufferedOutputStream(new FileOutputStream(outputFileObj));
            }

            // Initialize variables in synchronized section
            ArrayList<T> currentEvents;
            // The snapshot is taken under the lock; serialization and file I/O run outside it so
            // adders are not blocked. Must stay paired with clearing the source list, or events
            // would be written twice.
            synchronized (mEventsSyncObject) {
                ArrayList<T> eventsToWrite = getEventsToWrite();
                currentEvents = new ArrayList<T>(eventsToWrite);
                eventsToWrite.clear();
                // From now on getEventsToWrite returns mEvents again.
                mPreviousFragmentEvents = null;

                mAreEventsCopied = true;
            }

            byte[] eventsBytes = SerializationUtils.serialize(currentEvents);

            ((Buffer) mWorkerThreadBuffer).reset();
            mWorkerThreadBuffer.putInt(eventsBytes.length);

            // The whole backing array is written as the length prefix, so it must be exactly the 4
            // bytes getEvents reads.
            mOutputStream.write(mWorkerThreadBuffer.array());
            mOutputStream.write(eventsBytes);

            mOutputStream.flush();
            return;
        } catch (Exception e) {
            lastException = e;
        } catch (OutOfMemoryError e) {
            lastException = e;
        }

        LogWrapper.logException(mLogTag, "Couldn't write events to file [" + eventsFile + "]", lastException);
    }

    protected void writeEventsToFile(List<String> eventsFiles, long filterTimestamp, String outputFile, String eventsField,
                                           int version, EventUpdater<T> eventUpdater) throws IOException {
        // Quoted '{' and '}' are literal braces: "events" gives {"events":[ and version 1 gives
        // ],"version":1}. {0} formats numbers with the locale, so a version of 1000 or more would
        // get a grouping separator.
        String startTag = MessageFormat.format("'{'\"{0}\":[", eventsField);
        String endTag = MessageFormat.format("],\"version\":{0}'}'", version);

        FileUtils.deleteFile(outputFile);
        Writer archiveWriter = null;
        try {
            archiveWriter = new BufferedWriter(new FileWriter(outputFile));
            archiveWriter.append(startTag);
            // As in the managers' getEventsJson, the closed file's final records are on disk first.
            waitForCloseFileFuture(mLogTag);
            WriterEventsGatherer<T> writerGatherer = new WriterEventsGatherer<T>(archiveWriter);
            writerGatherer.setEventUpdater(eventUpdater);
            getEvents(eventsFiles, filterTimestamp, writerGatherer);
            archiveWriter.append(endTag);
            archiveWriter.close();
        } finally {
            // flush and close errors are swallowed, so an exception from the body is the one that
            // propagates.
            if (archiveWriter != null) {
                try {
                    archiveWriter.flush();
                } catch (IOException e) {
                    // Do nothing
                }
                try {
                    archiveWriter.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
    }

    protected void writeEventsToFile(List<String> eventsFiles, long filterTimestamp, String outputFile, String eventsField,
                                     int version) throws IOException {
        writeEventsToFile(eventsFiles, filterTimestamp, outputFile, eventsField, version, null);
    }

    /**
     * Retrieves events from specified events files using filterTimestamp as lower bound.
     *
     * @param eventsFiles     List of events file to gather events from.
     * @param filterTimestamp Lower bound for timestamps of gathered events.
     * @param eventsGatherer  A implementation of gatherer to store results.
     * @throws IOException    If an events file can't be read.
     */
    protected void getEvents(List<String> eventsFiles, long filterTimestamp,
                             EventsGatherer<T> eventsGatherer) throws IOException {
        byte[] byteBuffer = null;
        // A 4-byte int in ByteBuffer's default big-endian order.
        ByteBuffer intBuffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        for (int i = 0; i < eventsFiles.size(); i++) {
            boolean isFileExist = (new File(eventsFiles.get(i))).exists();
            // A missing file is skipped without a warning.
            if (!isFileExist) {
                continue;
            }

            BufferedInputStream eventsFileStream = null;
            try {
                eventsFileStream = new BufferedInputStream(new FileInputStream(eventsFiles.get(i)));

                // Read length of each serialized data chunk...
                while (eventsFileStream.read(intBuffer.array()) == Integer.SIZE / Byte.SIZE) {
                    final int bytesCount = intBuffer.asIntBuffer().get(0);

                    // A non-positive length stops this file only. Events gathered so far are kept,
                    // and the next file is still read.
                    if (bytesCount <= 0) {
                        LogWrapper.warn(mLogTag, "Broken events file: [" + eventsFiles.get(i) + "]. Part bytes count is " + bytesCount);
                        break;
                    }

                    // ...resize reuse byte buffer to avoid allocations
                    if (byteBuffer == null || byteBuffer.length < bytesCount) {
                        // The buffer grows to 1.5 times the need (1000 gives 1500), so slightly
                        // larger later chunks reuse it.
                        byteBuffer = new byte[bytesCount * 3 / 2];
                    }

                    // ...and read whole chunk.
                    int readBytesCount = eventsFileStream.read(byteBuffer, 0, bytesCount);
                    if (readBytesCount < bytesCount) {
                        LogWrapper.warn(mLogTag, "Broken events file: [" + eventsFiles.get(i) + "]");
                        break;
                    }

                    // Read and add events one by one to external storage.
                    // This way we should have biggest subset of events in memory (one chunk size)
                    ArrayList<T> events = (ArrayList<T>)SerializationUtils.deserialize(byteBuffer);
                    for (T event : events) {
                        // The lower bound is inclusive.
                        if (event.timestamp >= filterTimestamp) {
                            eventsGatherer.add(event);
                        }
                    }
                }
            } finally {
                if (eventsFileStream != null) {
                    try {
                        eventsFileStream.close();
                    } catch (IOException e) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Must be called while holding mEventsSyncObject.
     */
    private ArrayList<T> getEventsToWrite() {
        // mPreviousFragmentEvents != null means that file is currently closed so all new events added after
        // call of closeEventsFile should be lost so we should write only events from the previous session.
        return mPreviousFragmentEvents != null ? mPreviousFragmentEvents : mEvents;
    }

}
